/*
 * Checks how the account SDK's settings calls change its behaviour for a signed-in guest.
 * setLanguage sets the page locale, setSkinPath makes the login page try to load a skin, and
 * setSoundVolume decides whether sounds load. enableDebugMode turns the SDK log tag on and off,
 * and updateConfig switches which game's stored account is current. Each test drives the base
 * class's api and then reads Android state through Robolectric shadows. skinSteps reads skin
 * events from both the tracker's local store and the events the collector routes received, because
 * a reported event can be in either place.
 */
package com.netease.mpay.oversea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;

import com.netease.mcount.event.Event;
import com.netease.mcount.storage.EventStore;
import com.netease.mpay.oversea.skin.SkinManager;
import com.netease.mpay.oversea.trackers.TrackerConsts;
import com.netease.mpay.oversea.widget.SoundBox;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.server.CollectorRoutes;

/** The game's settings: language, skin, sound volume, debug mode and config. */
public class SettingsTest extends SignedInTestBase {

    @Test
    public void pagesFollowTheLanguage() throws Exception {
        // The language is set before the page is opened, so the new activity is created with that
        // locale as the first entry of its configuration.
        api.setLanguage(GameLanguage.JA);
        MpayActivity page = openLoginPage().get();
        assertEquals("ja", page.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    /** The steps of the skin events the SDK's tracker reported (kept by its agent, or uploaded). */
    private List<Object> skinSteps() {
        List<Object> steps = new ArrayList<>();
        // Reads up to 1000 events from the store opened with the tracker's app key and secret, and
        // keeps the step value of each event keyed "skin".
        for (Event event : EventStore.getInstance(game, TrackerConsts.TRACKER_APP_KEY, TrackerConsts.TRACKER_APP_SECRET).getEvents(1000)) {
            if (event.getEventKey().equals("skin")) {
                steps.add(event.getSegmentation().get("step"));
            }
        }
        // Uploaded events arrive as JSON, and optInt turns their step into an int that is boxed as
        // an Integer, so the test can compare the result with List.of(4).
        for (JSONObject event : CollectorRoutes.events) {
            if (event.optString("event_key").equals("skin")) {
                steps.add(event.optJSONObject("segmentation").optInt("step"));
            }
        }
        return steps;
    }

    @Test
    public void skinIsLoadedFromThePathTheGameSets() throws Exception {
        // Skins are off on a device with little memory (Robolectric reports none): the game
        // starts the SDK on a device with 2 GB.
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // Sets total and available memory to 2,000,000,000 bytes, so the device no longer counts
        // as low on memory.
        memory.totalMem = memory.availMem = 2_000_000_000L;
        shadowOf(game.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        // The api is built again after the memory info is set, so the SDK reads the 2 GB when it
        // starts.
        api = new MpayOverseaApi(game, "standin", new GameConfig(GAME_ID, "standin", server.url(), GameLanguage.EN, true));
        api.setSkinPath(new File(game.getFilesDir(), "skins/none.apk").getPath());
        MpayActivity page = openLoginPage().get();
        // The file is not there: the pages keep the SDK's own look.
        await(() -> !skinSteps().isEmpty());
        // Only one skin event is expected for the missing file, and its step is 4.
        assertEquals(List.of(4), skinSteps());
        assertFalse(SkinManager.getInstance().isSkinReady());
        assertEquals(List.of("Guest", "Google", "More"), channels(page));
        api.setSkinPath(null);
    }

    @Test
    public void soundVolumeTurnsTheSdkSoundsOffAndOn() {
        api.setSoundVolume(0f);
        // A volume of 0 makes loadSounds return false, and 0.5 makes it return true again.
        assertFalse(SoundBox.getInstance().loadSounds());
        api.setSoundVolume(0.5f);
        assertTrue(SoundBox.getInstance().loadSounds());
    }

    @Test
    public void debugModeSwitchesTheSdkLog() {
        api.enableDebugMode(false);
        // Clears the log so that entries from earlier calls cannot make the emptiness check fail.
        ShadowLog.clear();
        api.getLastLoginType();
        assertTrue(ShadowLog.getLogsForTag("mpay_oversea").isEmpty());
        api.enableDebugMode(true);
        api.getLastLoginType();
        // With debug mode on, the first entry under the tag is the entry message of
        // getLastLoginType.
        assertEquals("getLastLoginType: enter", ShadowLog.getLogsForTag("mpay_oversea").get(0).msg);
    }

    @Test
    public void updateConfigSwitchesToAnotherGamesAccounts() throws Exception {
        User player = signIn();
        // A config with a different game id leaves no current user.
        api.updateConfig(new GameConfig("other-game", "standin", server.url(), GameLanguage.EN, true));
        assertNull(api.getCurrentUser());
        api.updateConfig(new GameConfig(GAME_ID, "standin", server.url(), GameLanguage.EN, true));
        // Switching back to GAME_ID brings back the same uid, so the earlier game's account is
        // still stored after the switch.
        assertEquals(player.uid, api.getCurrentUser().uid);
    }
}
