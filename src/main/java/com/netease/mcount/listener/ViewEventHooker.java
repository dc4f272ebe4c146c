/*
 * Wraps the click, item-click and focus listeners of views so that a registered PageHooker sees
 * those events, walking a view tree from a given root. hookView looks up the hooker for the appKey
 * and libTag pair and makes sure the reflective handles on View's private listener store are
 * ready. It then descends through the visible views. List containers get their item listener
 * wrapped, plus a scroll or child-attach listener that hooks rows created later; other views get
 * their click listener wrapped, and editors their focus listener too. Listeners that are already
 * wrappers are recognised by type and left as they are, so the walk can be repeated on every
 * layout pass.
 */
package com.netease.mcount.listener;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;

import com.netease.mcount.util.CommonUtils2;
import com.netease.mcount.util.ViewUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public class ViewEventHooker {

    /**
     * Hookers keyed by the string CommonUtils2.buildKey makes from appKey and libTag; registering
     * the same pair again replaces the earlier hooker.
     */
    private Map<String, PageHooker> hookers = new ConcurrentHashMap<>();

    /**
     * Reflection handles, filled in by initReflection and kept once found.
     */
    private Method getListenerInfoMethod;
    private Field onClickListenerField;
    private Field onFocusChangeListenerField;

    /**
     * Containers that already carry a scroll or attach listener, per appKey and libTag.
     */
    private final Map<View, Set<String>> listenedContainers = new WeakHashMap<>();

    private ViewEventHooker() {
    }

    /**
     * Records that a container has been given its listener for one key, returning true only the
     * first time. For example, two setups with different keys on the same list each get true once
     * and false afterwards. The weak map lets discarded views be collected, and the method is
     * synchronized because the per-view sets are plain HashSets.
     */
    private synchronized boolean markContainer(View view, String key) {
        Set<String> keys = listenedContainers.get(view);
        if (keys == null) {
            keys = new HashSet<>();
            listenedContainers.put(view, keys);
        }
        return keys.add(key);
    }

    public static ViewEventHooker getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Holder idiom: the instance is built on the first getInstance call, and class initialisation
     * makes that thread-safe.
     */
    private static class InstanceHolder {
        private static final ViewEventHooker INSTANCE = new ViewEventHooker();
    }

    private void hookFocusChangeListener(View view, PageHooker hooker) {
        try {
            // View has no public getter for its listeners, so the current one is read from the
            // private ListenerInfo.
            Object listenerInfo = getListenerInfoMethod.invoke(view);

            View.OnFocusChangeListener focusChangeListener = null;
            if (listenerInfo != null) {
                focusChangeListener = (View.OnFocusChangeListener) onFocusChangeListenerField.get(listenerInfo);
            }

            // With no listener yet the public setter is used, and the wrapper gets a null
            // delegate.
            if (focusChangeListener == null) {
                view.setOnFocusChangeListener(new FocusEventHooker.FocusListenerWrapper(focusChangeListener, hooker));
            } else if (focusChangeListener instanceof FocusEventHooker.FocusListenerWrapper) {
                // 已经被hook过
            } else {
                // Writing the field puts the wrapper around the existing listener without going
                // through the setter.
                onFocusChangeListenerField.set(listenerInfo, new FocusEventHooker.FocusListenerWrapper(focusChangeListener, hooker));
            }
        } catch (Exception e) {
            CommonUtils2.logException(e);
        }
    }

    private void hookItemClickListener(AdapterView view, PageHooker hooker) {
        AdapterView.OnItemClickListener originalItemClickListener = view.getOnItemClickListener();

        // Only an existing item listener that is not yet wrapped gets wrapped; a list without one
        // stays without.
        if (originalItemClickListener != null && !(originalItemClickListener instanceof ClickEventHooker.ItemClickListenerWrapper)) {
            view.setOnItemClickListener(new ClickEventHooker.ItemClickListenerWrapper(originalItemClickListener, hooker));
        }
    }

    private void hookChildViews(String appKey, String libTag, ViewGroup parent) {
        // The count is read once, so children added during the walk wait for a later pass.
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            hookView(appKey, libTag, parent.getChildAt(i));
        }
    }

    private void hookClickListener(View view, PageHooker hooker) {
        // setOnClickListener would make a view clickable, so only views that are already clickable
        // are touched.
        if (!view.isClickable()) {
            return;
        }

        try {
            Object listenerInfo = getListenerInfoMethod.invoke(view);

            View.OnClickListener onClickListener = null;
            if (listenerInfo != null) {
                onClickListener = (View.OnClickListener) onClickListenerField.get(listenerInfo);
            }

            // With no click listener, only an EditText gets a wrapper, with a null delegate; other
            // clickable views without a listener stay as they are.
            if (onClickListener == null) {
                if (view instanceof EditText) {
                    view.setOnClickListener(new ClickEventHooker.ClickListenerWrapper(onClickListener, hooker));
                }
            } else if (onClickListener instanceof ClickEventHooker.ClickListenerWrapper) {
                // 已经被hook过
            } else {
                // Setting the field directly replaces the listener without calling
                // setOnClickListener.
                onClickListenerField.set(listenerInfo, new ClickEventHooker.ClickListenerWrapper(onClickListener, hooker));
            }
        } catch (Exception e) {
            CommonUtils2.logException(e);
        }
    }

    /**
     * Loads View.getListenerInfo and the click and focus fields of View$ListenerInfo, skipping any
     * handle already cached. It returns false at the first lookup that fails, so hookView tries
     * again on its next call; true means all three handles are usable.
     */
    private boolean initReflection() {
        // 获取getListenerInfo函数
        if (getListenerInfoMethod == null) {
            try {
                getListenerInfoMethod = Class.forName("android.view.View").getDeclaredMethod("getListenerInfo");
                getListenerInfoMethod.setAccessible(true);
            } catch (Exception e) {
                CommonUtils2.logException(e);
                return false;
            }
        }

        // 获取Field
        if (onClickListenerField == null || onFocusChangeListenerField == null) {
            try {
                Class listenerInfoClazz = Class.forName("android.view.View$ListenerInfo");

                if (onClickListenerField == null) {
                    onClickListenerField = listenerInfoClazz.getDeclaredField("mOnClickListener");
                    onClickListenerField.setAccessible(true);
                }

                if (onFocusChangeListenerField == null) {
                    onFocusChangeListenerField = listenerInfoClazz.getDeclaredField("mOnFocusChangeListener");
                    onFocusChangeListenerField.setAccessible(true);
                }
            } catch (Exception e) {
                CommonUtils2.logException(e);
                return false;
            }
        }

        return true;
    }

    public void hookView(final String appKey, final String libTag, View view) {
        // Nothing happens until registerHooker has stored a hooker for this exact appKey and
        // libTag.
        PageHooker hooker = hookers.get(CommonUtils2.buildKey(appKey, libTag));

        if (hooker == null) {
            CommonUtils2.log(appKey, libTag, "ViewEventsTriggeredHooker尚未进行初始化");
            return;
        }

        if (!initReflection()) {
            CommonUtils2.log(appKey, libTag, "mHookMethod或mHookField初始化失败");
            return;
        }

        // Views that are not VISIBLE are skipped together with their whole subtree; a later layout
        // pass reaches them once they are shown.
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof ViewGroup) {
                final ViewGroup group = (ViewGroup) view;

                // AdapterView rows are covered by the item listener, and the scroll listener
                // re-walks all current children whenever the view tree scrolls.
                if (group instanceof AdapterView) {
                    // 子View点击事件
                    hookItemClickListener((AdapterView) view, hooker);

                    // 挂载一个滚动事件回调，用于hook尚未创建的ItemView
                    ViewTreeObserver.OnScrollChangedListener onScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
                        @Override
                        public void onScrollChanged() {
                            hookChildViews(appKey, libTag, group);
                        }
                    };
                    // The scroll listener is added only once for the same AdapterView, so
                    // repeated layout passes do not pile up listeners.
                    if (markContainer(group, CommonUtils2.buildKey(appKey, libTag))) {
                        group.getViewTreeObserver().addOnScrollChangedListener(onScrollChangedListener);
                    }
                } else if (ViewUtils.isRecyclerView(group)) {
                    // For a RecyclerView, each child that attaches later is hooked as it arrives;
                    // the attach listener is added only when markContainer reports the first time
                    // for this key.
                    RecyclerView recyclerView = (RecyclerView) group;
                    // The attach listener is also added only once for the same RecyclerView.
                    if (markContainer(recyclerView, CommonUtils2.buildKey(appKey, libTag)))
                    recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
                        @Override
                        public void onChildViewAttachedToWindow(@NonNull View view) {
                            hookView(appKey, libTag, view);
                        }

                        @Override
                        public void onChildViewDetachedFromWindow(@NonNull View view) {
                        }
                    });
                } else {
                    // Any other group is handled like a plain view for its own click listener.
                    hookClickListener(view, hooker);
                }

                // Children are walked for every kind of group, lists included, so rows already on
                // screen are hooked right away.
                hookChildViews(appKey, libTag, group);
            } else {
                hookClickListener(view, hooker);

                // Only EditText gets its focus listener wrapped.
                if (view instanceof EditText) {
                    hookFocusChangeListener(view, hooker);
                }
            }
        }
    }

    public void registerHooker(String appKey, String libTag, PageHooker hooker) {
        // Reflection is prepared eagerly; if it fails here, hookView retries on its own first
        // call.
        hookers.put(CommonUtils2.buildKey(appKey, libTag), hooker);

        initReflection();
    }
}
