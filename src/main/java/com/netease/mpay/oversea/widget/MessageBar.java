/*
 * Shows short text messages one after another in a view added to an activity's content area,
 * fading each in and out over 600 ms. getInstance keeps one bar per activity hash code in soft
 * references. show queues a message while another is on screen. Each message fades in and stays
 * until a delayed hideRunnable starts the fade-out after its duration; the fade-out's end listener
 * then either shows the next queued message or hides the view.
 */
package com.netease.mpay.oversea.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.skin.SkinManager;

import java.lang.ref.SoftReference;
import java.util.LinkedList;

public class MessageBar {

	/**
	 * Only starts the fade-out; the rest of the hide work happens in the fade-out's end listener.
	 */
	private final Runnable hideRunnable = new Runnable() {

		public void run() {
			toastView.startAnimation(fadeOutAnimation);
		}
	};

	/**
	 * Queued message. Only text, tag and duration affect the display; style and extra are only
	 * carried along.
	 */
	private static class Message implements Parcelable {
		final String tag;
		final CharSequence text;
		final int style;
		final Parcelable extra;
		int duration = 2000;

		public Message(CharSequence text, int duration, String tag, int style, Parcelable extra) {
			this.text = text;
			this.tag = tag;
			this.style = style;
			this.extra = extra;
			this.duration = duration;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Writes the text as a plain string, so any spans are lost across parcelling; the
			// constructor below must read the fields back in this same order.
			dest.writeString(text.toString());
			dest.writeString(tag);
			dest.writeInt(style);
			dest.writeParcelable(extra, 0);
			dest.writeInt(duration);
		}

		public Message(Parcel in) {
			this.text = in.readString();
			this.tag = in.readString();
			this.style = in.readInt();
			this.extra = in.readParcelable(Message.class.getClassLoader());
			this.duration = in.readInt();
		}

		public static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator<Message>() {
			public Message createFromParcel(Parcel in) {
				return new Message(in);
			}

			public Message[] newArray(int size) {
				return new Message[size];
			}
		};

	}

	/**
	 * Keyed by activity hashCode. Soft references let an unused bar be reclaimed, after which
	 * getInstance builds a new one.
	 */
	private static SparseArray<SoftReference<MessageBar>> instances = new SparseArray<SoftReference<MessageBar>>();

	private View toastView;
	private TextView messageText;
	private Handler handler;
	private LinkedList<Message> pendingMessages = new LinkedList<Message>();
	private Message currentMessage;
	private AlphaAnimation fadeInAnimation;
	private AlphaAnimation fadeOutAnimation;
	private boolean showing;

	/**
	 * Inflates the toast layout into the activity's content view. If inflating or adding fails,
	 * toastView stays null and every show call returns early.
	 */
	private MessageBar(Activity activity) {
		ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
		try {
			View v = SkinManager.getInstance().inflate(activity,
					R.layout.netease_mpay_oversea__toast, parent, false);
			if (v == null) {
				return;
			}

			int width = SkinManager.getInstance().getDimensionPixelOffset(
					R.dimen.netease_mpay_oversea__widget_alerter_window_min_width);
			parent.addView(v, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
			setupViews(v);
		} catch (Exception ignored) {
		}
	}

	public static synchronized MessageBar getInstance(Activity activity) {
		SoftReference<MessageBar> ref = instances.get(activity.hashCode());
		MessageBar instance = ref != null ? ref.get() : null;
		// Recreate when the cached bar was collected or its view has no size yet
		if ((instance == null) || ((instance.toastView != null) && ((instance.toastView.getWidth() == 0)
				|| (instance.toastView.getHeight() == 0)))) {
			instance = new MessageBar(activity);
			instances.put(activity.hashCode(), new SoftReference<MessageBar>(instance));
		}
		return instance;
	}

	private void setupViews(View root) {
		if (root == null) {
			return;
		}

		if (toastView == null) {
			toastView = root.findViewById(SkinManager.getInstance().mapResourceId(
					R.id.netease_mpay_oversea__toast_root));
		}
		// Hidden until the first message; each displayed message makes it visible again.
		toastView.setVisibility(View.GONE);
		messageText = (TextView) root.findViewById(SkinManager.getInstance().mapResourceId(
				R.id.netease_mpay_oversea__toast_text));

		fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
		fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
		// Fade-in duration is set per message in displayMessage; only the fade-out duration is
		// fixed here.
		fadeOutAnimation.setDuration(600);
		fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			// Chains the queue: the end of each fade-out starts the next message. Three messages
			// queued back to back therefore take about 3 × (2000 + 600) = 7800 ms.
			public void onAnimationEnd(Animation animation) {
				Message next = pendingMessages.poll();
				if (next != null)
					showMessage(next);
				else {
					currentMessage = null;
					toastView.setVisibility(View.GONE);
					showing = false;
				}
			}
		});
		// Binds to the looper of the thread that builds the bar, so the delayed hide runs on that
		// thread.
		handler = new Handler();
	}

	public void show(CharSequence text) {
		show(text, null);
	}

	public void show(CharSequence text, String tag) {
		show(text, tag, 0);
	}

	public void show(CharSequence text, String tag, int style) {
		show(text, tag, style, null);
	}

	public void show(CharSequence text, String tag, int style, Parcelable extra) {
		if (toastView == null)
			return;
		// The cast expects FrameLayout params on toastView. Margin and gravity are reset on every
		// call so the bar is centred.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) toastView.getLayoutParams();
		params.topMargin = 0;
		params.gravity = Gravity.CENTER;
		toastView.setLayoutParams(params);

		Message msg = new Message(text, 2000, tag, style, extra);
		// While a message is on screen, new ones wait in FIFO order; showing is cleared only when
		// the queue is empty at the end of a fade-out.
		if (this.showing)
			this.pendingMessages.add(msg);
		else
			showMessage(msg);
	}

	private void showMessage(Message msg) {
		displayMessage(msg, false);
	}

	private void displayMessage(Message msg, boolean immediate) {
		this.showing = true;
		toastView.setVisibility(View.VISIBLE);
		messageText.setText(msg.text);
		if (msg.tag != null) {
			// A tagged message is left-aligned; an untagged one is centred.
			messageText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		} else {
			messageText.setGravity(Gravity.CENTER);
		}
		// showMessage always passes false, so the fade-in lasts 600 ms.
		if (immediate)
			fadeInAnimation.setDuration(0);
		else
			fadeInAnimation.setDuration(600);
		toastView.startAnimation(fadeInAnimation);
		handler.postDelayed(hideRunnable, msg.duration);
	}
}
