/*
 * Shows a non-cancelable dialog that offers one login channel: a message, a channel button drawn
 * from a ButtonSpec and LoginType, and a close button. The channel button calls the ok listener
 * and the close button calls the cancel listener; each then sends an optional tracker event and
 * dismisses the dialog. The click handlers read the tracking fields only when clicked, so
 * setTrackInfo takes effect for any click that follows it.
 */
package com.netease.mpay.oversea.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.skin.SkinManager;
import com.netease.mpay.oversea.trackers.Tracker;
import com.netease.mpay.oversea.ui.ChannelItem;
import com.netease.mpay.oversea.widget.log.Logger;

public class LoginGuideDialog {

	private String trackCategory;
	private String confirmAction;
	private String closeAction;

	/**
	 * Returns this for chaining; a null or empty category turns off tracking for both buttons.
	 */
	public LoginGuideDialog setTrackInfo(String trackCategory, String confirmAction, String closeAction) {
		this.trackCategory = trackCategory;
		this.confirmAction = confirmAction;
		this.closeAction = closeAction;
		return this;
	}

	public void showGuideDialog(final Activity activity, final String message, final LoginType type, ChannelItem.ButtonSpec spec, final DialogInterface.OnClickListener okListener, final DialogInterface.OnClickListener cancelListener) {
		// Without a usable activity or spec, no dialog is built and the cancel listener runs at
		// once with a null dialog, so listeners must accept null.
		if (null == activity || activity.isFinishing() || null == spec) {
			if (null != cancelListener) {
				cancelListener.onClick(null, DialogInterface.BUTTON_NEGATIVE);
			}
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setCancelable(false);
		final AlertDialog dialog = builder.create();
		DrawableUtils.prepareWindow(dialog.getWindow());
		try {
			// Shown before setContentView so the guide layout replaces the one AlertDialog
			// installs on first show. A BadTokenException ends the method without logging and
			// without calling any listener.
			dialog.show();
		} catch (WindowManager.BadTokenException e) {
			return;
		} catch (Exception e) {
			Logger.logError(e);
			return;
		}
		View v = SkinManager.getInstance().inflate(activity,
				R.layout.netease_mpay_oversea__guide_dialog, null, false);
		int width = SkinManager.getInstance().getDimensionPixelOffset(
				R.dimen.netease_mpay_oversea__login_alert_dialog_with_colse_width);
		dialog.setContentView(v, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		if (window != null) {
			window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
			window.setGravity(Gravity.CENTER);
			DrawableUtils.applyWindowStyle(window);
			DrawableUtils.applyWindowDecor(window);
		}
		// Views are found through skin-mapped ids only, with no fallback to plain ids.
		TextView messageText = (TextView) dialog.findViewById(SkinManager.getInstance().mapResourceId(
				R.id.netease_mpay_oversea__alert_message));
		messageText.setText(message);

		final View type_layout = dialog.findViewById(SkinManager.getInstance()
				.mapResourceId(R.id.netease_mpay_oversea__type));
		ImageView iconView = (ImageView) dialog.findViewById(SkinManager.getInstance().mapResourceId(
				R.id.netease_mpay_oversea__icon));
		TextView titleView = (TextView) dialog.findViewById(SkinManager.getInstance().mapResourceId(
				R.id.netease_mpay_oversea__title));

		// Any exception while styling the channel button makes it invisible, so it keeps its space
		// in the layout but receives no clicks; the close button is still wired below.
		try {
			titleView.setText(spec.getText());
			TextFitUtil.autoFitChannelText(spec.getText(), titleView);
			titleView.setTextColor(spec.getTextColor());
			// Clears the existing background before applyChannelStyle sets the channel icon.
			iconView.setBackgroundResource(0);
			DrawableUtils.applyChannelStyle(type, spec.getIcon(), iconView);
			type_layout.setOnClickListener(new SafeClickListener() {
				@Override
				public void onSafeClick(View v) {
					if (okListener != null) {
						okListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
					}

					// The tracking event is sent after the listener runs and before dismiss, using
					// the category and action stored by setTrackInfo.
					if (!TextUtils.isEmpty(trackCategory)) {
						Tracker.getInstance().trackEvent(activity, trackCategory, confirmAction);
					}
					dialog.dismiss();
				}
			});
		} catch (Exception e) {
			type_layout.setVisibility(View.INVISIBLE);
		}

		dialog.findViewById(SkinManager.getInstance().mapResourceId(
				R.id.netease_mpay_oversea__close_button))
				.setOnClickListener(new SafeClickListener() {
					@Override
					public void onSafeClick(View v) {
						if (cancelListener != null) {
							cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
						}
						if (!TextUtils.isEmpty(trackCategory)) {
							Tracker.getInstance().trackEvent(activity, trackCategory, closeAction);
						}
						dialog.dismiss();
					}
				});
	}
}
