/*
 * Callback receiving the position of the item to be deleted.
 */
package com.bralatro.user.listener;

public interface OnItemDeleteListener {
	void onItemDelete(int position);
}
