package com.netease.ntunisdk.base;

/**
 * What the game shares. The share channel is a platform code; ntShare hands codes 100-106, 117
 * and 118 to the "ngshare" module when one is registered.
 */
public class ShareInfo {
    private int shareChannel;
    private String title;
    private String text;
    private String link;

    public int getShareChannel() {
        return shareChannel;
    }

    public void setShareChannel(int shareChannel) {
        this.shareChannel = shareChannel;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
