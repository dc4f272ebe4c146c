/*
 * Base click listener that plays a sound and then calls onSafeClick. build() switches routing to a
 * DrawableUtils.ClickHandler, whose handleClick returns to dispatchClick.
 */
package com.netease.mpay.oversea.widget;

import android.view.View;

import com.netease.mpay.oversea.widget.log.Logger;

/**
 * Plays sound trackId before onSafeClick. After build, clicks pass through a
 * DrawableUtils.ClickHandler, which calls dispatchClick.
 */
public abstract class SafeClickListener implements View.OnClickListener {
	private boolean customEnabled = false;
	private int trackId = 1;

	public void onClick(View v) {
		// Before build() is called, clicks go straight to dispatchClick.
		if (customEnabled && customHandler != null) {
			customHandler.onClick(v);
		} else {
			dispatchClick(v);
		}
	}

	private DrawableUtils.ClickHandler customHandler;

	private void dispatchClick(View v) {
		// trackId starts at 1, and nothing here changes it.
		if (trackId > 0) {
			SoundBox.getInstance().playSound(trackId);
		}

		onSafeClick(v);
		Logger.log("CustomClickListener innerCustomClick() is called!");
	}

	protected abstract void onSafeClick(View v);

	public SafeClickListener build() {
		customEnabled = true;
		customHandler = new DrawableUtils.ClickHandler() {
			@Override
			protected void handleClick(View v) {
				dispatchClick(v);
			}
		};
		return this;
	}
}
