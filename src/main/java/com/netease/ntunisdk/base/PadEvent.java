package com.netease.ntunisdk.base;

/**
 * A game pad event that a channel hands to the game; the base only passes it on.
 */
public class PadEvent {
}
