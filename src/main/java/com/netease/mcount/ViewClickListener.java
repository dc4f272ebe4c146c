package com.netease.mcount;

import java.util.Map;

/**
 * Told of each tracked click: the page's track name, the clicked element's name and the page's
 * track properties.
 */
public interface ViewClickListener {
    /**
     * options is the page's getTrackProperties result, passed on unchanged.
     */
    void onViewClicked(String pageName, String elementName, Map<String, Object> options);
}
