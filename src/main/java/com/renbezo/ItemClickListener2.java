/*
 * Handles a tap on an ad in the grid or the gallery. It wraps the position into range, records a
 * click for that ad's id, and starts the download. The download type is 5 in grid mode and 1 in
 * gallery mode.
 */
package com.renbezo;

import android.view.View;
import android.widget.AdapterView;

import com.insertad.adapter.AdPageAdapter;
import com.insertad.net.AdItem;

class ItemClickListener2 implements AdapterView.OnItemClickListener {
    final StartPopupAd owner;
    ItemClickListener2(StartPopupAd owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Grid mode wraps by the adapter count and gallery mode by the page count; for example,
        // gallery position 5 with 3 pages becomes 2.
        position %= owner.displayMode == 0 ? owner.adapter.getCount() : AdPageAdapter.pageCount;
        owner.incrementShowRecord("clikc", StartPopupAd.adData.items[position].id);
        if (owner.displayMode == 0)
            owner.startDown((AdItem)parent.getAdapter().getItem(position), 5);
        else
            owner.startDown((AdItem)parent.getAdapter().getItem(position), 1);
    }
}
