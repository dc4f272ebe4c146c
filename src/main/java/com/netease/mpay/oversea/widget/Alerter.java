/*
 * Shows a user message as a custom dialog, a scrolling dialog, a MessageBar toast, or nothing,
 * chosen by ErrorDisplayMode. DialogBuilder collects text, listeners and the cancelable flag.
 * create() passes them to chooseStrategy, which wraps the chosen display in an AlertStrategy
 * closure, so nothing appears until show() runs it. Static factories fill the builder for common
 * shapes, and fromConfig builds one from an ErrorInfo. Both dialog paths inflate a skinned layout
 * after the dialog is shown, then wire the positive and negative buttons so each runs its listener
 * before dismissing.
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
import android.widget.TextView;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.error.ErrorDisplayMode;
import com.netease.mpay.oversea.error.ErrorInfo;
import com.netease.mpay.oversea.skin.SkinManager;
import com.netease.mpay.oversea.widget.log.Logger;

public class Alerter {
	/**
	 * Deferred display action; create() picks one implementation and show() runs it.
	 */
	public static interface AlertStrategy {
		void execute();
	}

	/**
	 * Fluent collector of dialog settings. Setters only store values and create() reads them all
	 * at once, so call order matters only where two setters write the same field.
	 */
	public static class DialogBuilder {
		private Activity activity;
		/**
		 * With this default, create() returns an Alerter whose show() does nothing, unless setType
		 * picks another mode.
		 */
		private ErrorDisplayMode type = ErrorDisplayMode.NO_ALERTER;
		private String positiveText;
		private String negativeText;
		private CharSequence message;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;
		/**
		 * Not cancelable by default, so the back key leaves the dialog open unless this is set to
		 * true.
		 */
		private boolean cancelable = false;

		public DialogBuilder(Activity activity) {
			this.activity = activity;
		}

		public DialogBuilder setPositiveText(String txt) {
			this.positiveText = txt;
			return this;
		}

		public DialogBuilder setPositiveListener(DialogInterface.OnClickListener listener) {
			this.positiveListener = listener;
			return this;
		}

		public DialogBuilder setMessage(CharSequence message) {
			this.message = message;
			return this;
		}

		public DialogBuilder setNegativeText(String txt) {
			this.negativeText = txt;
			return this;
		}

		public DialogBuilder setType(ErrorDisplayMode type) {
			this.type = type;
			return this;
		}

		public DialogBuilder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		/**
		 * Wraps the callback as the positive listener, replacing any listener set earlier by
		 * setPositiveListener; a later setPositiveListener replaces the callback in turn. A null
		 * callback gives a listener that does nothing.
		 */
		public DialogBuilder setCallback(final DialogCallback callback) {
			setPositiveListener(new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (callback != null) {
						callback.onConfirm();
					}
				}
			});
			return this;
		}

		public DialogBuilder setNegativeListener(DialogInterface.OnClickListener listener) {
			this.negativeListener = listener;
			return this;
		}

		/**
		 * Copies the builder's current values into a new Alerter; setter calls made afterwards do
		 * not change an Alerter already created.
		 */
		public Alerter create() {
			Alerter alerter = new Alerter(activity);
			alerter.chooseStrategy(type, message, positiveText, positiveListener, negativeText,
					negativeListener, cancelable);
			return alerter;
		}

		/**
		 * Toast mode ignores button texts and listeners; only the message and a live activity
		 * matter.
		 */
		public static Alerter toast(Activity host, CharSequence msg) {
			DialogBuilder builder = new DialogBuilder(host);
			builder.setMessage(msg);
			builder.setType(ErrorDisplayMode.TOAST);
			return builder.create();
		}

		/**
		 * No negative text, so the negative button is hidden, and the dialog is not cancelable, so
		 * only the positive button closes it.
		 */
		public static Alerter singleButtonDialog(Activity host, CharSequence msg, String positive,
				DialogInterface.OnClickListener listener) {
			return buildDialog(host, msg, positive, listener, null, null, false);
		}

		/**
		 * Cancelable with no negative text, so back press runs the positive listener with
		 * BUTTON_POSITIVE through the fallback in showDialog's cancel handler.
		 */
		public static Alerter cancelableSingleButtonDialog(Activity host, CharSequence msg,
				String positive, DialogInterface.OnClickListener listener) {
			return buildDialog(host, msg, positive, listener, null, null, true);
		}

		/**
		 * The left listener is bound to the positive button and the right listener to the negative
		 * button.
		 */
		public static Alerter dialog(Activity host, CharSequence msg, String positive,
				DialogInterface.OnClickListener leftListener, String negative,
				DialogInterface.OnClickListener rightListener) {
			return buildDialog(host, msg, positive, leftListener, negative, rightListener, false);
		}

		/**
		 * Not cancelable, so the scroll dialog's cancel handler, which calls only the negative
		 * listener, never runs for dialogs made here.
		 */
		public static Alerter scrollDialog(Activity host, CharSequence msg, String positive,
				DialogInterface.OnClickListener listener) {
			DialogBuilder builder = new DialogBuilder(host);
			builder.setMessage(msg);
			builder.setPositiveText(positive);
			builder.setPositiveListener(listener);
			builder.setType(ErrorDisplayMode.SCROLL_DIALOG);
			builder.setCancelable(false);
			return builder.create();
		}

		public static Alerter cancelableDialog(Activity host, CharSequence msg, String positive,
				DialogInterface.OnClickListener leftListener, String negative,
				DialogInterface.OnClickListener rightListener) {
			return buildDialog(host, msg, positive, leftListener, negative, rightListener, true);
		}

		/**
		 * Shared body of the DIALOG-mode factories, which differ only in the texts, listeners and
		 * cancelable flag passed in.
		 */
		private static Alerter buildDialog(Activity host, CharSequence msg, String positive,
				DialogInterface.OnClickListener leftListener, String negative,
				DialogInterface.OnClickListener rightListener, boolean cancelable) {
			DialogBuilder builder = new DialogBuilder(host);
			builder.setMessage(msg);
			builder.setPositiveText(positive);
			builder.setPositiveListener(leftListener);
			builder.setNegativeText(negative);
			builder.setNegativeListener(rightListener);
			builder.setType(ErrorDisplayMode.DIALOG);
			builder.setCancelable(cancelable);
			return builder.create();
		}

		/**
		 * Builds a cancelable dialog with a single confirm button from an ErrorInfo, with the
		 * callback attached to that button.
		 */
		public static Alerter fromConfig(Activity host, ErrorInfo errorInfo, DialogCallback callback) {
			// A missing ErrorInfo is replaced by a default one so the field reads below do not
			// fail.
			if (errorInfo == null) {
				errorInfo = new ErrorInfo();
			}
			// For modes that show no button, or for an empty message that both dialog paths refuse
			// to show, the callback fires here at once. The Alerter built below then shows at most
			// a toast, so no confirm button appears and the callback does not run a second time.
			if (ErrorDisplayMode.NO_ALERTER == errorInfo.displayMode
					|| ErrorDisplayMode.TOAST == errorInfo.displayMode || TextUtils.isEmpty(errorInfo.message)) {
				if (callback != null) {
					callback.onConfirm();
				}
			}
			Alerter.DialogBuilder builder = new Alerter.DialogBuilder(host);
			builder.setPositiveText(host.getString(R.string.netease_mpay_oversea__confirm_sure));
			builder.setCallback(callback);
			// In DIALOG mode, back press also confirms: with no negative text, the cancel handler
			// runs the positive listener, which is the callback.
			builder.setCancelable(true);
			builder.setMessage((CharSequence) errorInfo.message);
			builder.setType(errorInfo.displayMode);
			return builder.create();
		}
	}

	/**
	 * Single confirm hook used by setCallback and fromConfig.
	 */
	public static interface DialogCallback {
		void onConfirm();
	}

	private Activity activity;
	/**
	 * Set by chooseStrategy when DialogBuilder.create() builds this Alerter.
	 */
	private AlertStrategy strategy;

	public Alerter(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Catches every Throwable from the strategy, so a display failure never reaches the caller;
	 * the error is dropped without logging.
	 */
	public void show() {
		try {
			strategy.execute();
		} catch (Throwable ignored) {
		}
	}

	private void chooseStrategy(ErrorDisplayMode type, final CharSequence message,
			final String positiveText,
			final DialogInterface.OnClickListener leftListener,
			final String negativeText,
			final DialogInterface.OnClickListener rightListener,
			final boolean cancelable) {
		// Any mode other than the three named here, including NO_ALERTER, falls to the no-op
		// default.
		switch (type) {
		case DIALOG:
			strategy = new AlertStrategy() {
				public void execute() {
					showDialog(message, positiveText, leftListener,
							negativeText, rightListener, cancelable);
				}
			};
			break;
		case SCROLL_DIALOG:
			strategy = new AlertStrategy() {
				public void execute() {
					showScrollDialog(message, positiveText, leftListener,
							negativeText, rightListener, cancelable);
				}
			};
			break;
		case TOAST:
			strategy = new AlertStrategy() {
				public void execute() {
					// A toast needs non-empty text and an activity that is not finishing;
					// otherwise nothing is shown and no error is raised.
					if ((message != null)
							&& (!message.equals(""))
							&& (activity != null)
							&& (!activity.isFinishing())) {
						MessageBar.getInstance(activity).show(message);
					}
				}
			};
			break;
		default:
			strategy = new AlertStrategy() {
				public void execute() {
				}
			};
			break;
		}
	}

	/**
	 * Builds a custom-layout AlertDialog in this order: show it, swap in the skinned view, size
	 * the window, then wire both buttons.
	 */
	private void showDialog(final CharSequence message, final String positiveText,
			final DialogInterface.OnClickListener leftListener,
			final String negativeText, final DialogInterface.OnClickListener rightListener,
			final boolean cancelable) {
		// An empty or null message shows no dialog and runs no listener.
		if (TextUtils.isEmpty(message)) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setCancelable(cancelable);
		if (cancelable) {
			// Routes a back-press cancel to a button listener: the negative one when negative text
			// is set, otherwise the positive one when positive text is set. Example: positive text
			// "OK" with no negative text runs leftListener with BUTTON_POSITIVE.
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(android.content.DialogInterface dialog) {
					if (!TextUtils.isEmpty(negativeText)) {
						if (rightListener != null) {
							rightListener.onClick(
									dialog, DialogInterface.BUTTON_NEGATIVE);
						}
					} else if (TextUtils.isEmpty(negativeText) && !TextUtils.isEmpty(positiveText)) {
						if (leftListener != null) {
							leftListener.onClick(
									dialog, DialogInterface.BUTTON_POSITIVE);
						}
					}
				}
			});
		}
		final AlertDialog dialog = builder.create();
		// Touches outside never close it, so only the buttons, or back press when cancelable, end
		// the dialog.
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow();
		DrawableUtils.prepareWindow(window);
		try {
			// Shown before the content view is set because AlertDialog installs its own layout on
			// first show, which would replace a view set earlier. A BadTokenException arrives when
			// the activity's window token is no longer valid. Either failure is logged, and the
			// method returns without wiring anything.
			dialog.show();
			SoundBox.getInstance().playSound(2);
		} catch (WindowManager.BadTokenException e) {
			Logger.logError(e);
			return;
		} catch (Throwable e) {
			Logger.logError(e);
			return;
		}
		// Skin-aware inflate; the content view takes a fixed dimension width and wraps its height.
		View v = SkinManager.getInstance().inflate(activity,
				R.layout.netease_mpay_oversea__dialog, null, false);
		int width = SkinManager.getInstance().getDimensionPixelOffset(
				R.dimen.netease_mpay_oversea__login_alert_dialog_width);
		dialog.setContentView(v, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));

		// getWindow may return null; in that case only the DrawableUtils styling below runs.
		if (window != null) {
			window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
			window.setGravity(Gravity.CENTER);
		}
		DrawableUtils.applyWindowStyle(window);
		DrawableUtils.applyWindowDecor(window);

		// Looks the id up through the skin's mapping first and falls back to the plain resource id
		// when the skinned layout has no view under the mapped id; the same pattern finds both
		// buttons.
		TextView messageText = (TextView) v.findViewById(SkinManager.getInstance().mapResourceId(
				R.id.netease_mpay_oversea__alert_message));
		if (messageText == null) {
			messageText = (TextView) v.findViewById(R.id.netease_mpay_oversea__alert_message);
		}
		messageText.setText(message);

		TextView positiveButton = (TextView) v.findViewById(SkinManager.getInstance().mapResourceId(
				R.id.netease_mpay_oversea__positive_button));
		if (positiveButton == null) {
			positiveButton = (TextView) v.findViewById(R.id.netease_mpay_oversea__positive_button);
		}
		DrawableUtils.applyButtonBackground(positiveButton.getBackground(), positiveButton);
		// A null text hides the button, while an empty string still shows an empty button.
		if (positiveText != null) {
			int textViewWidth = SkinManager.getInstance().getDimensionPixelOffset(R.dimen.netease_mpay_oversea__text_view_width_120);
			int height_37 = SkinManager.getInstance().getDimensionPixelOffset(R.dimen.netease_mpay_oversea__button_height_37);
			// Fits the label into the given width dimension, then the height is set to a fixed
			// dimension.
			TextFitUtil.autoFitText(positiveText,positiveButton,textViewWidth,12,1.5f);
			positiveButton.setHeight(height_37);
			positiveButton.setText(positiveText);
			positiveButton.setOnClickListener(new View.OnClickListener() {

				// The listener runs before dismiss, so it still receives the open dialog as its
				// DialogInterface argument.
				public void onClick(View v) {
					if (leftListener != null) {
						leftListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
					}
					dialog.dismiss();
					SoundBox.getInstance().playSound(1);
				}
			});
			positiveButton.setVisibility(View.VISIBLE);
		} else {
			positiveButton.setVisibility(View.GONE);
		}
		TextView negativeButton = (TextView) v.findViewById(SkinManager.getInstance().mapResourceId(
				R.id.netease_mpay_oversea__negative_button));
		if (negativeButton == null) {
			negativeButton = (TextView) v.findViewById(R.id.netease_mpay_oversea__negative_button);
		}
		DrawableUtils.applyButtonBackground(negativeButton.getBackground(), negativeButton);
		if (negativeText != null) {
			negativeButton.setText(negativeText);
			negativeButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					if (rightListener != null) {
						rightListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
					}
					dialog.dismiss();
					SoundBox.getInstance().playSound(1);
				}
			});
			negativeButton.setVisibility(View.VISIBLE);
		} else {
			negativeButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Follows the same show-then-replace sequence as showDialog, using the scrolling layout. Views
	 * are found by plain resource ids only, without skin mapping, and the positive label is not
	 * auto-fitted.
	 */
	private void showScrollDialog(final CharSequence message, final String positiveText,
			final DialogInterface.OnClickListener leftListener,
			final String negativeText, final DialogInterface.OnClickListener rightListener,
			final boolean cancelable) {
		if (TextUtils.isEmpty(message)) {
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setCancelable(cancelable);
		if (cancelable) {
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				// Cancel always maps to the negative listener, whatever texts are set.
				@Override
				public void onCancel(android.content.DialogInterface dialog) {
					if (rightListener != null) {
						rightListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
					}
				}
			});
		}
		final AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow();
		DrawableUtils.prepareWindow(window);
		try {
			dialog.show();
			SoundBox.getInstance().playSound(2);
		} catch (WindowManager.BadTokenException e) {
			Logger.logError(e);
			return;
		} catch (Exception e) {
			Logger.logError(e);
			return;
		}
		View v = SkinManager.getInstance().inflate(activity,
				R.layout.netease_mpay_oversea__scroll_dialog, null, false);
		int width = SkinManager.getInstance().getDimensionPixelOffset(
				R.dimen.netease_mpay_oversea__login_alert_dialog_width);
		dialog.setContentView(v, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));

		if (window != null) {
			window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
			window.setGravity(Gravity.CENTER);
		}
		DrawableUtils.applyWindowStyle(window);
		DrawableUtils.applyWindowDecor(window);

		((TextView) v.findViewById(R.id.netease_mpay_oversea__alert_message)).setText(message);

		{
			TextView positiveButton = (TextView) v.findViewById(R.id.netease_mpay_oversea__positive_button);
			DrawableUtils.applyButtonBackground(positiveButton.getBackground(), positiveButton);
			if (positiveText != null) {
				positiveButton.setText(positiveText);
				positiveButton.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						if (leftListener != null) {
							leftListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						}
						dialog.dismiss();
						SoundBox.getInstance().playSound(1);
					}
				});
				positiveButton.setVisibility(View.VISIBLE);
			} else {
				positiveButton.setVisibility(View.GONE);
			}
		}
		{
			TextView negativeButton = (TextView) v.findViewById(R.id.netease_mpay_oversea__negative_button);
			DrawableUtils.applyButtonBackground(negativeButton.getBackground(), negativeButton);
			if (negativeText != null) {
				negativeButton.setText(negativeText);
				negativeButton.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						if (rightListener != null) {
							rightListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
						}
						dialog.dismiss();
						SoundBox.getInstance().playSound(1);
					}
				});
				negativeButton.setVisibility(View.VISIBLE);
			} else {
				negativeButton.setVisibility(View.GONE);
			}
		}
	}
}
