/*
 * Redraws the page-indicator dots on a new thread whenever the gallery selection changes; the raw
 * position is passed and DotImageThread reduces it modulo the page count.
 */
package com.renbezo;

import android.view.View;
import android.widget.AdapterView;

import com.insertad.adapter.AdPageAdapter;

class ItemSelectedListener implements AdapterView.OnItemSelectedListener {
	final InsertAd owner;

	ItemSelectedListener(InsertAd insertAd) {
		owner = insertAd;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		owner.loadDotImage(AdPageAdapter.pageCount, position, owner.context, owner.dotImage);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
