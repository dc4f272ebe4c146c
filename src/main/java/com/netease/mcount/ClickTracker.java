package com.netease.mcount;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.mcount.listener.ITrackerHelper;
import com.netease.mcount.listener.PageHooker;
import com.netease.mcount.util.ViewUtils;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Turns the clicks that the hooked listeners report into the listener's onViewClicked calls. A
 * click counts only on a page of an Activity that is an ITrackerHelper with this pair's appKey and
 * appSecret as lib tag, and not ignored. The element's name is the description given to
 * trackView, the item's description given to trackAdapterView or trackRecyclerView, or else the
 * view's id name; a view with none of them is not reported. An EditText reports gaining focus,
 * since its first tap focuses it without a click.
 */
public class ClickTracker implements PageHooker {
    private final String appKey;
    private final String appSecret;
    private ViewClickListener clickListener;

    /**
     * Weak keys mean tracking a view does not keep it alive; its name goes when the view is
     * collected.
     */
    private final Map<View, String> viewNames = new WeakHashMap<View, String>();
    private final Map<View, List<String>> itemNames = new WeakHashMap<View, List<String>>();

    public ClickTracker(String appKey, String appSecret) {
        this.appKey = appKey;
        this.appSecret = appSecret;
    }

    public void setClickListener(ViewClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public synchronized void trackView(View view, String description) {
        viewNames.put(view, description);
    }

    /**
     * The descriptions name the items by position.
     */
    public synchronized void trackAdapterView(AdapterView adapterView, List<String> elementDescription) {
        itemNames.put(adapterView, elementDescription);
    }

    public synchronized void trackRecyclerView(RecyclerView recyclerView, List<String> elementDescription) {
        itemNames.put(recyclerView, elementDescription);
    }

    @Override
    public void onClick(View view) {
        report(view, elementName(view));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position) {
        // The AdapterView is reported, not the row, so the page is looked up from the list's
        // context.
        report(parent, itemName(parent, position));
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            report(view, elementName(view));
        }
    }

    private synchronized String itemName(View list, int position) {
        List<String> names = itemNames.get(list);

        // An unknown list, or a position outside the descriptions (such as -1), gives no name, so
        // the click is not reported.
        return names != null && position >= 0 && position < names.size() ? names.get(position) : null;
    }

    /**
     * A view inside a tracked RecyclerView's item takes the item's description.
     */
    private synchronized String elementName(View view) {
        // A description given to trackView wins over both an item's description and the id name.
        String name = viewNames.get(view);
        if (name != null) {
            return name;
        }

        View child = view;
        // The innermost tracked RecyclerView wins. `child` is then its direct child, the item
        // whose adapter position is asked.
        for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
            if (ViewUtils.isRecyclerView((View) parent) && itemNames.containsKey(parent)) {
                // There is no fallback to the id name here: an item with no adapter position, or
                // one beyond the descriptions, is not reported.
                return itemName((View) parent, ((RecyclerView) parent).getChildAdapterPosition(child));
            }
            child = (View) parent;
        }

        if (view.getId() == View.NO_ID) {
            return null;
        }

        // An id without a resource entry, such as one made at run time, gives no name.
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    private void report(View view, String elementName) {
        Activity activity = findActivity(view.getContext());

        // A view whose context never reaches an Activity, such as one holding the Application
        // context, is never reported.
        if (elementName == null || clickListener == null || !(activity instanceof ITrackerHelper)) {
            return;
        }

        ITrackerHelper helper = (ITrackerHelper) activity;
        // A null appKey or appSecret matches no page. The lib tag is compared with appSecret.
        if (appKey == null || !appKey.equals(helper.getAppKey()) || appSecret == null || !appSecret.equals(helper.getLibTag())
                || helper.isIgnored()) {
            return;
        }

        clickListener.onViewClicked(helper.getTrackName(activity), elementName, helper.getTrackProperties(activity));
    }

    private static Activity findActivity(Context context) {
        // Unwraps wrappers such as a ContextThemeWrapper until it reaches an Activity or a context
        // that is not a wrapper.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }

        return context instanceof Activity ? (Activity) context : null;
    }
}
