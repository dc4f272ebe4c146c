/*
 * Translates page keys into PageItem descriptions and numeric page types back into keys.
 * createItem sends each of four known keys to a builder that pairs one numeric type with a
 * PageInfo carrying the same key and type. keyForType is the inverse of that mapping.
 */
package com.netease.mpay.oversea.lvu;

import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.ui.page.PageInfo;
import com.netease.mpay.oversea.ui.page.PageItem;

public class PageFactory {
    /**
     * Returns null for an unrecognised key, which LvuPageController treats as a reason to cancel
     * the activity.
     */
    public static PageItem createItem(String key, String tag, TransmissionData.LoginData loginData) {
        switch (key) {
            case "lvu_input_mail":
                return createInputMailItem(tag, loginData);
            case "lvu_person_info":
                return createPersonInfoItem(tag, loginData);
            case "lvu_upload_image":
                return createUploadImageItem(tag, loginData);
            case "lvu_waiting_result":
                return createWaitingResultItem(tag, loginData);
        }
        return null;
    }

    public static PageItem createPersonInfoItem(String tag, TransmissionData.LoginData loginData) {
        return new PageItem(0, createPageInfo("lvu_person_info", tag, "", 0), loginData);
    }

    public static PageItem createUploadImageItem(String tag, TransmissionData.LoginData loginData) {
        return new PageItem(2, createPageInfo("lvu_upload_image", tag, "", 2), loginData);
    }

    public static PageItem createWaitingResultItem(String tag, TransmissionData.LoginData loginData) {
        return new PageItem(3, createPageInfo("lvu_waiting_result", tag, "", 3), loginData);
    }

    public static PageItem createInputMailItem(String tag, TransmissionData.LoginData loginData) {
        return new PageItem(1, createPageInfo("lvu_input_mail", tag, "", 1), loginData);
    }

    /**
     * Every builder passes an empty name, and all other PageInfo arguments are the same constants
     * for each page.
     */
    private static PageInfo createPageInfo(String key, String tag, String name, int pageType) {
        return new PageInfo(key, tag, pageType, name, 1, 2, "", "", "", "", "", true);
    }

    /**
     * Example: type 2 gives "lvu_upload_image", which createItem maps back to type 2. Any type
     * outside 0 to 3 gives "lvu_query", which createItem does not handle.
     */
    public static String keyForType(int type) {
        switch (type) {
            case 1:
                return "lvu_input_mail";
            case 2:
                return "lvu_upload_image";
            case 3:
                return "lvu_waiting_result";
            case 0:
                return "lvu_person_info";
            default:
                return "lvu_query";
        }
    }
}
