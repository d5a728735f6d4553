/*
 * Callbacks Online_Store_Adapter calls with a row's position for a row tap and each popup choice.
 */
package com.calnevia.islamlibkh.ultils;

public interface ViewHolderClickListener {

    public void onViewsClick(int position);

    public void onDownloadClick(int position);

    public void onOpenClick(int position);

    public void onAddFavorite(int position);

    public void onDetail(int position);
}
