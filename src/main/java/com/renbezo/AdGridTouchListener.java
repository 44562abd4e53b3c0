/*
 * Forwards each touch on the ad grid to the service's gesture detector, which buildPanel creates
 * before attaching this listener.
 */
package com.renbezo;

import android.view.MotionEvent;
import android.view.View;

class AdGridTouchListener implements View.OnTouchListener {

	final FloatService service;

	AdGridTouchListener(FloatService service) {
		super();
		this.service = service;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return service.gestureDetector.onTouchEvent(event);
	}
}
