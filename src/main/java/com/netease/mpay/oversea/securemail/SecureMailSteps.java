/*
 * Defines the secure-mail flows as numbered steps. Each entry (setting 101, modify 111, restore
 * 121, unbind 131) starts a chain whose ids rise by one, and nextStep maps the current step to the
 * following one. Every step's PageInfo comes from buildStepInfo, which varies only action,
 * category, display name and cache id. The steps that finish setting, modifying or unbinding set
 * the user-settings security-mail-changed flag as they move on to the result page. idForAction and
 * isKnownStep let callers map an action string to a starting id and test whether an id belongs to
 * these flows.
 */
package com.netease.mpay.oversea.securemail;

import android.content.Context;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.context.SdkContext;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.ui.page.PageInfo;
import com.netease.mpay.oversea.ui.page.PageItem;

public class SecureMailSteps {
    /**
     * Setting chain: 101, then 102 (code input), then 103 (result). The caller's listener is
     * attached after construction, so selecting the entry runs the home page's handler.
     */
    static PageItem createSettingStep(Context context,
                                      TransmissionData.LoginData loginData,
                                      PageItem.OnItemSelectedListener listener) {
        PageItem pageItem = new PageItem(101, buildSettingInfo(context), loginData);
        pageItem.listener = listener;
        return pageItem;
    }

    /**
     * Modify chain: 111 (entry), 112 (code input), 113 (new mail input), 114 (code input), 115
     * (result). The code is checked once before and once after the new address is entered.
     */
    static PageItem createModifyStep(Context context,
                                     TransmissionData.LoginData loginData,
                                     PageItem.OnItemSelectedListener listener) {
        PageItem pageItem = new PageItem(111, buildModifyInfo(context), loginData);
        pageItem.listener = listener;
        return pageItem;
    }

    /**
     * Restore chain: 121, then 122 (code input). Because nextStep returns null for 122, the chain
     * ends there.
     */
    public static PageItem createRestoreStep(Context context,
                                             TransmissionData.LoginData loginData,
                                             PageItem.OnItemSelectedListener listener) {
        PageItem pageItem = new PageItem(121, buildRestoreInfo(context), loginData);
        pageItem.listener = listener;
        return pageItem;
    }

    /**
     * Unbind chain: 131, then 132 (code input), then 133 (result).
     */
    static PageItem createUnbindStep(Context context,
                                     TransmissionData.LoginData loginData,
                                     PageItem.OnItemSelectedListener listener) {
        PageItem pageItem = new PageItem(131, buildUnbindInfo(context), loginData);
        pageItem.listener = listener;
        return pageItem;
    }

    private static PageInfo buildModifyInfo(Context context) {
        return buildStepInfo("modify", "security_email", context.getString(R.string.netease_mpay_oversea__safe_mail_edit), 111);
    }

    private static PageInfo buildRestoreInfo(Context context) {
        return buildStepInfo("restore_account", "security_email", context.getString(R.string.netease_mpay_oversea__safe_mail_retrieving), 121);
    }

    private static PageInfo buildSettingInfo(Context context) {
        return buildStepInfo("setting", "security_email", context.getString(R.string.netease_mpay_oversea__safe_mail_setting), 101);
    }

    private static PageInfo buildUnbindInfo(Context context) {
        return buildStepInfo("unbind", "security_email", context.getString(R.string.netease_mpay_oversea__safe_mail_unbind), 121);
    }

    /**
     * Every step gets the same fixed tail: 1, 2, five empty strings and true. The cacheId
     * parameter moves to third place in the PageInfo call. nextStep always passes 0, so only entry
     * steps carry a non-zero id in their PageInfo.
     */
    private static PageInfo buildStepInfo(String action, String category, String display_name, int cacheId) {
        return new PageInfo(action,
                category, cacheId, display_name, 1, 2, "", "", "", "", "", true);
    }


    /**
     * Returns the step that follows current in its flow. It returns null for a final step (103,
     * 115, 133), for 122, and for any unknown id. Category and display name carry over from
     * current (its tabName and text), so every page in a flow keeps the entry's title.
     */
    static PageItem nextStep(PageItem current, TransmissionData.LoginData loginData) {
        PageItem next = null;
        // Example: a modify step at 112 gives a new PageItem 113 with action
        // "security_input_mail", keeping the current tabName and text. At 113 the result would
        // instead be 114 with "security_input_code".
        switch (current.cacheId) {
            case 101: {
                PageInfo pageInfo = buildStepInfo("security_input_code", current.tabName, current.text, 0);
                next = new PageItem(102, pageInfo, loginData);
                break;
            }
            case 102: {
                // The changed flag is set while the result step is being built, when leaving the
                // setting flow's code step and before the result page is shown. The same happens
                // at 114 and 132, and the restore chain never sets it.
                SdkContext.getUserSettings().setSecurityMailChanged(true);
                PageInfo pageInfo = buildStepInfo("security_result", current.tabName, current.text, 0);
                next = new PageItem(103, pageInfo, loginData);
                break;
            }
            case 111: {
                PageInfo pageInfo = buildStepInfo("security_input_code", current.tabName, current.text, 0);
                next = new PageItem(112, pageInfo, loginData);
                break;
            }
            case 112: {
                PageInfo pageInfo = buildStepInfo("security_input_mail", current.tabName, current.text, 0);
                next = new PageItem(113, pageInfo, loginData);
                break;
            }
            case 113: {
                PageInfo pageInfo = buildStepInfo("security_input_code", current.tabName, current.text, 0);
                next = new PageItem(114, pageInfo, loginData);
                break;
            }
            case 114: {
                SdkContext.getUserSettings().setSecurityMailChanged(true);
                PageInfo pageInfo = buildStepInfo("security_result", current.tabName, current.text, 0);
                next = new PageItem(115, pageInfo, loginData);
                break;
            }
            case 121: {
                PageInfo pageInfo = buildStepInfo("security_input_code", current.tabName, current.text, 0);
                next = new PageItem(122, pageInfo, loginData);
                break;
            }
            case 131: {
                //进入校验code界面
                PageInfo pageInfo = buildStepInfo("security_input_code", current.tabName, current.text, 0);
                next = new PageItem(132, pageInfo, loginData);
                break;
            }
            case 132: {

                //进入成功界面
                SdkContext.getUserSettings().setSecurityMailChanged(true);
                PageInfo pageInfo = buildStepInfo("security_result", current.tabName, current.text, 0);
                next = new PageItem(133, pageInfo, loginData);
                break;

            }
            default:
                break;
        }
        return next;
    }

    /**
     * Maps an action string to a starting id: "security_email" gives 100, "restore_account" gives
     * 121 (the restore entry), and null or any other string gives 0. The null checks come before
     * equals so that a null action returns 0 instead of throwing.
     */
    public static int idForAction(String action) {
        if (action != null && action.equals("security_email")) {
            return 100;
        } else if (action != null && action.equals("restore_account")) {
            return 121;
        } else {
            return 0;
        }
    }

    /**
     * Returns true for exactly the thirteen ids that nextStep accepts or produces (101–103,
     * 111–115, 121–122, 131–133). It returns false for 0, for the 100 returned by idForAction, and
     * for every other value.
     */
    public static boolean isKnownStep(int cacheId) {
        switch (cacheId) {
            case 131: {
                return true;
            }
            case 132: {
                return true;
            }
            case 133: {
                return true;
            }
            case 101:
            case 102:
            case 103:
            case 111:
            case 112:
            case 113:
            case 114:
            case 115:
            case 121:
            case 122:
                return true;
            default:
                return false;
        }
    }
}
