/*
 * On click, collapses the floating panel back to the icon, then pushes the current layout params
 * to the window.
 */
package com.renbezo;

import android.view.View;

class CollapseClickListener implements View.OnClickListener {

	final FloatService service;

	CollapseClickListener(FloatService service) {
		super();
		this.service = service;
	}

	@Override
	public void onClick(View v) {
		service.collapse();
		service.updateLayout();
	}
}
