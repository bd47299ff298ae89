/*
 * Package-private contract for a password input widget: change listener, reading, setting and
 * clearing text, visibility and input mode.
 */
package com.bralatro.user.gridpasswordview;

interface PasswordView {

	void setOnPasswordChangedListener(GridPasswordView.OnPasswordChangedListener onPasswordChangedListener);

	String getPassWord();

	void togglePasswordVisibility();

	void setPasswordType(PasswordType passwordType);

	void setPasswordVisibility(boolean visible);

	void setPassword(String password);

	void clearPassword();
}
