/*
 * Callback receiving a chosen item's string and its position.
 */
package com.bralatro.user.listener;

public interface PopItemClickListener {
    void onPopItemClick(String item, int position);
}
