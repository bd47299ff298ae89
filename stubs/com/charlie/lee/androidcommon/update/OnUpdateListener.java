/*
 * Stand-in for the update listener of com.charlie.lee.androidcommon, a library that can't be had.
 */
package com.charlie.lee.androidcommon.update;

public interface OnUpdateListener {
	void onStart();

	void onError(UpdateError error);

	void onCompleted(String result);
}
