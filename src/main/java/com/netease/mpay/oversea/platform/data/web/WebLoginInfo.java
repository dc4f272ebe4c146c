package com.netease.mpay.oversea.platform.data.web;

/**
 * A browser login's one-time code and the page the browser opens for it.
 */
public class WebLoginInfo {
    /**
     * Both fields come from the server's answer to WebLoginCodeTask.
     */
    public String code;
    public String url;

    public WebLoginInfo(String code, String url) {
        this.code = code;
        this.url = url;
    }
}
