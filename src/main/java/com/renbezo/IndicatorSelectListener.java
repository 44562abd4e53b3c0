/*
 * When the gallery selection changes, redraws the page-dot strip into the owner's pointView for
 * the current page count and position. Clearing the selection does nothing.
 */
package com.renbezo;

import android.view.View;
import android.widget.AdapterView;

import com.insertad.adapter.AdPageAdapter;

class IndicatorSelectListener implements AdapterView.OnItemSelectedListener {
    final StartPopupAd owner;
    IndicatorSelectListener(StartPopupAd owner) {
        this.owner = owner;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The position may exceed the page count; IndicatorThread wraps it.
        owner.loadIndicator(AdPageAdapter.pageCount, position, owner.context, owner.pointView);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
