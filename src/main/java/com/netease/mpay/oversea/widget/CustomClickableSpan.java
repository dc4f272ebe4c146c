/*
 * Makes a text span clickable through a SafeClickListener, so each span click plays its sound
 * before calling onSpanClick.
 */
package com.netease.mpay.oversea.widget;

import android.text.style.ClickableSpan;
import android.view.View;

public abstract class CustomClickableSpan extends ClickableSpan {
	private final View.OnClickListener clickListener = new SafeClickListener() {
		@Override
		protected void onSafeClick(View v) {
			onSpanClick(v);
		}
	};

	@Override
	public void onClick(View view) {
		clickListener.onClick(view);
	}

	protected abstract void onSpanClick(View v);
}
