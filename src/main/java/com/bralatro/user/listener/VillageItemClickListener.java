/*
 * Callback receiving a chosen village item's string and its position.
 */
package com.bralatro.user.listener;

public interface VillageItemClickListener {
    void onVillageItemClick(String item, int position);
}
