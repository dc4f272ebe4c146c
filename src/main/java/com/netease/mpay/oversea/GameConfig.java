package com.netease.mpay.oversea;

import java.util.HashSet;
import java.util.Set;

/**
 * What the game tells the SDK about itself: its id and channel, the account server's host, the
 * language and debug mode. hiddenGuest hides the guest channel, and forbidChannels holds the
 * channel codes (User.LOGIN_TYPE_*) the game does not offer.
 */
public class GameConfig {
    public String gameId;
    public String appChannel;
    public String host;
    public GameLanguage language;
    public boolean debug;
    /**
     * False by default, so the guest channel shows unless the game hides it.
     */
    public boolean hiddenGuest = false;
    /**
     * Empty by default, so every channel is offered; the set can be changed in place.
     */
    public Set<Integer> forbidChannels = new HashSet<>();

    public GameConfig(String gameId, String appChannel, String host, GameLanguage language, boolean debug) {
        this.gameId = gameId;
        this.appChannel = appChannel;
        this.host = host;
        this.language = language;
        this.debug = debug;
    }

    /** A config with no host of its own: requests keep going to the host already set. */
    public static GameConfig genDefaultConfig(String gameId, String appChannel, GameLanguage language, boolean debug) {
        // The empty host is what marks a config as having no host of its own.
        return new GameConfig(gameId, appChannel, "", language, debug);
    }
}
