/*
 * Four input modes a password view can be switched between.
 */
package com.bralatro.user.gridpasswordview;

public enum PasswordType {
	NUMBER, 
	TEXT, 
	TEXTVISIBLE, 
	TEXTWEB,
}
