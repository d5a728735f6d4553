/*
 * Callbacks that Search_Adapter calls with a row's position on a tap or a long press.
 */
package com.calnevia.islamlibkh.ultils;

public interface AdapterItemClickListener {
    public void onItemClick(int position);
    public void onItemLongClick(int position);
}
