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
    public void onItemSelected(AdapterView paramAnonymousAdapterView, View paramAnonymousView, int paramAnonymousInt, long paramAnonymousLong) {
        owner.loadIndicator(AdPageAdapter.pageCount, paramAnonymousInt, owner.context, owner.pointView);
    }

    @Override
    public void onNothingSelected(AdapterView paramAnonymousAdapterView) {
    }
}
