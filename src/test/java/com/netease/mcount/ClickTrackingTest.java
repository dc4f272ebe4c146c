/*
 * Robolectric tests that start an agent through AgentTestBase, open a Page activity, mark views
 * with the agent's track and hook calls, click them, and read back what EventStore holds. open
 * must run before any tracking call, because it starts the agent and sets Page's appKey and
 * libTag, which Page hands out through ITrackerHelper. clicks settles the worker first so the
 * stored events are complete. Each test expects a "page/button" list, or an empty one when the lib
 * tag does not match.
 */
package com.netease.mcount;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mcount.event.Event;
import com.netease.mcount.listener.ITrackerHelper;
import com.netease.mcount.storage.EventStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Click tracking: clicks on the page of a tracked Activity, and in its dialogs and popups, become
 * "click" events with the page's and the element's names.
 */
public class ClickTrackingTest extends AgentTestBase {

    /** The game's page: an ITrackerHelper with a button, an input, a list and a recycler. */
    public static class Page extends Activity implements ITrackerHelper {
        /**
         * Static because Robolectric creates the activity itself; open sets both fields before
         * building it.
         */
        static String appKey;
        static String libTag;
        Button button;
        EditText input;
        ListView list;
        RecyclerView recycler;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LinearLayout root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            button = new Button(this);
            // The listeners do nothing, so every stored click comes from the agent's tracking.
            button.setOnClickListener(v -> { });
            input = new EditText(this);
            list = new ListView(this);
            // Two rows so that position 1 exists.
            list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, List.of("a", "b")));
            list.setOnItemClickListener((parent, view, position, id) -> { });
            recycler = new RecyclerView(this);
            recycler.setLayoutManager(new LinearLayoutManager(this));
            recycler.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                @NonNull
                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                    TextView item = new TextView(parent.getContext());
                    item.setOnClickListener(v -> { });
                    return new RecyclerView.ViewHolder(item) { };
                }

                @Override
                public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                    ((TextView) holder.itemView).setText("item " + position);
                }

                @Override
                public int getItemCount() {
                    return 2;
                }
            });
            root.addView(button);
            root.addView(input);
            // A fixed height of 150 lets the rows be laid out as children, so getChildAt(1) finds
            // the second one; the recycler below gets the same height for the same reason.
            root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 150));
            root.addView(recycler, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 150));
            setContentView(root);
        }

        @Override
        public String getAppKey() {
            return appKey;
        }

        @Override
        public String getLibTag() {
            return libTag;
        }

        @Override
        public boolean isIgnored() {
            // False so that the page's views are tracked.
            return false;
        }

        @Override
        public String getTrackName(Context context) {
            // "home" is the page_name in every expected click.
            return "home";
        }

        @Override
        public Map<String, Object> getTrackProperties(Context context) {
            // clicks() checks that each event carries from=menu, so these properties go into every
            // click.
            return Map.of("from", "menu");
        }
    }

    Page open(String libTag) {
        start();
        Page.appKey = key;
        Page.libTag = libTag;
        // setup runs create, start and resume, and idling then runs the work posted to the main
        // thread.
        Page page = Robolectric.buildActivity(Page.class).setup().get();
        shadowOf(getMainLooper()).idle();
        return page;
    }

    /** The stored clicks as "page/button". */
    List<String> clicks() {
        // Settles first so the worker has stored every click.
        settle();
        List<String> clicks = new ArrayList<>();
        // Reads up to 100 events; any stored event that is not a click fails the assertion.
        for (Event event : EventStore.getInstance(app, key, SECRET).getEvents(100)) {
            assertEquals("click", event.getEventKey());
            assertEquals("menu", event.getSegmentation().get("from"));
            clicks.add(event.getSegmentation().get("page_name") + "/" + event.getSegmentation().get("button_name"));
        }
        return clicks;
    }

    @Test
    public void trackedViewClickIsLogged() {
        Page page = open(SECRET);
        agent.trackViewClicked(page.button, "ok");

        page.button.performClick();

        assertEquals(List.of("home/ok"), clicks());
    }

    @Test
    public void trackedAdapterViewItemClickIsLogged() {
        Page page = open(SECRET);
        // Names go by position, so row 1 is logged as "second".
        agent.trackAdapterViewClicked(page.list, List.of("first", "second"));

        page.list.performItemClick(page.list.getChildAt(1), 1, 1);

        assertEquals(List.of("home/second"), clicks());
    }

    @Test
    public void trackedRecyclerViewItemClickIsLogged() {
        Page page = open(SECRET);
        agent.trackRecyclerViewClicked(page.recycler, List.of("first", "second"));

        // The second item view, which is laid out because of the fixed height, gives position 1.
        page.recycler.getChildAt(1).performClick();

        assertEquals(List.of("home/second"), clicks());
    }

    @Test
    public void dialogClickIsLoggedUnderTheViewsIdName() {
        Page page = open(SECRET);
        Dialog dialog = new Dialog(page);
        Button yes = new Button(dialog.getContext());
        yes.setId(android.R.id.button1);
        yes.setOnClickListener(v -> { });
        dialog.setContentView(yes);
        dialog.show();
        // Hooked after show, and with the name "confirm", which the expected click does not use.
        agent.hookDialogViewsClicked(dialog, "confirm");
        shadowOf(getMainLooper()).idle();

        yes.performClick();

        // The button name is the entry name of the view's id, so android.R.id.button1 gives
        // "button1".
        assertEquals(List.of("home/button1"), clicks());
    }

    @Test
    public void popupClickIsLogged() {
        Page page = open(SECRET);
        Button share = new Button(page);
        share.setOnClickListener(v -> { });
        PopupWindow popup = new PopupWindow(share, 100, 50);
        // Shown over the page's decor view before hooking, and the click is then logged under the
        // page's name.
        popup.showAtLocation(page.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        agent.hookPopupWindowViewsClicked(popup);
        agent.trackViewClicked(share, "share");
        shadowOf(getMainLooper()).idle();

        share.performClick();

        assertEquals(List.of("home/share"), clicks());
    }

    @Test
    public void inputReportsWhenItGainsFocus() {
        Page page = open(SECRET);
        agent.trackViewClicked(page.input, "email");

        // Gaining focus counts as the click; the input is never clicked.
        page.input.requestFocus();

        assertEquals(List.of("home/email"), clicks());
    }

    @Test
    public void pageWithAnotherLibTagIsNotTracked() {
        // A lib tag other than the one the agent was started with, so the page is not tracked.
        Page page = open("other-lib");
        agent.trackViewClicked(page.button, "ok");
        Dialog dialog = new Dialog(page);
        Button yes = new Button(page);
        yes.setOnClickListener(v -> { });
        dialog.setContentView(yes);
        dialog.show();
        agent.hookDialogViewsClicked(dialog, "confirm");
        agent.trackViewClicked(yes, "yes");
        shadowOf(getMainLooper()).idle();

        page.button.performClick();
        yes.performClick();

        // Neither the page's button nor the dialog's button is stored, even though both were
        // tracked.
        assertTrue(clicks().isEmpty());
    }
}
