/*
 * Asks the user for a region and a birth month and year, and returns them to the calling activity.
 * createView shows the region at selectedIndex of the stored list as a link that opens
 * RegionPickerDialog, and orders two date fields by SDK language. The positive button validates
 * the date and opens a confirmation dialog; confirming finishes with RESULT_OK and the extras
 * "birthday" and "iso_code". Closing, hiding the page or a failed region fetch finish with
 * RESULT_CANCELED. A DateFieldWatcher on each date field moves focus forward when the field fills
 * and back on delete when it empties.
 */
package com.netease.mpay.oversea.lvu.page;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.context.SdkContext;
import com.netease.mpay.oversea.error.ErrorInfo;
import com.netease.mpay.oversea.net.TaskCallback;
import com.netease.mpay.oversea.lvu.LoginEntry;
import com.netease.mpay.oversea.lvu.model.RegionListResult;
import com.netease.mpay.oversea.lvu.request.RegionListRequest;
import com.netease.mpay.oversea.skin.SkinManager;
import com.netease.mpay.oversea.ui.page.BasePage;
import com.netease.mpay.oversea.widget.DrawableUtils;
import com.netease.mpay.oversea.widget.LoadingDialog;
import com.netease.mpay.oversea.widget.SafeClickListener;
import com.netease.mpay.oversea.widget.TextFitUtil;
import com.netease.mpay.oversea.widget.dialog.DialogBuilder;
import com.netease.mpay.oversea.widget.log.Logger;

import java.util.ArrayList;
import java.util.Calendar;

public class AgeRegionPage extends BasePage {
    private TextView regionText;
    private View dateContainer;
    private EditText yearField;
    private EditText monthField;

    /**
     * True when the month field comes before the year. Set by bindDateViews, it decides the order
     * of the displayed date and which field a touch focuses.
     */
    private boolean monthFirst = true;
    /**
     * One watcher per date field, kept so onKeyEvent can ask each one to step focus back on
     * delete.
     */
    private ArrayList<DateFieldWatcher> dateFieldWatchers = new ArrayList<>();

    /**
     * Index into the region list, 0 on entry. It is passed to the picker so the picker opens on
     * the current region, and it is updated from the picker's callback.
     */
    private int selectedIndex = 0;
    private LoginEntry selectedRegion;

    private void finishWithCancel() {
        Intent data = new Intent();
        activity.setResult(Activity.RESULT_CANCELED, data);
        activity.finish();
    }

    /**
     * Fetches the region list under the loading dialog and stores it in user settings for later
     * getCountries calls. A failure closes the dialog and cancels the activity.
     */
    private void submitAfterLogin() {
        LoadingDialog.getInstance().show(activity);
        new RegionListRequest(activity, new TaskCallback<RegionListResult>() {
            @Override
            public void onSuccess(RegionListResult response) {
                SdkContext.getUserSettings().setRegions(response.regions);
                LoadingDialog.getInstance().dismiss();
            }

            @Override
            public void onFailure(int error_code, ErrorInfo errorInfo) {
                LoadingDialog.getInstance().dismiss();
                Intent data = new Intent();
                activity.setResult(Activity.RESULT_CANCELED, data);
                activity.finish();
            }
        }).execute();
    }

    private ArrayList<LoginEntry> getCountries() {
        return SdkContext.getUserSettings().getRegions();
    }

    /**
     * Shows the select-region label followed by the region name, with the name colored as a link.
     * If building the spans throws, plain text is shown instead. Both paths open the picker on
     * click after hiding the keyboard. Needs selectedRegion to be set.
     */
    private void refreshRegionText() {
        if (regionText != null) {
            String targetText = activity.getResources().getString(R.string.netease_mpay_oversea__lvu_select_region) + " " + selectedRegion.name;
            int color = SkinManager.getInstance().getColor(R.color.netease_mpay_oversea__popup_text_highlight);
            try {
                SpannableString spannableString = TextFitUtil.applyLinkSpans(targetText, new int[]{color}, new String[]{selectedRegion.name}, null);
                regionText.setText(spannableString);
                // LinkMovementMethod lets the link span respond to taps.
                regionText.setMovementMethod(LinkMovementMethod.getInstance());
                regionText.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        DrawableUtils.hideSoftInput(activity);
                        showRegionPicker();
                    }
                });
            } catch (Exception e) {
                regionText.setText(targetText);
                regionText.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        DrawableUtils.hideSoftInput(activity);
                        showRegionPicker();
                    }
                });
            }
        }
    }

    private void showRegionPicker() {
        // The callback replaces both the region and the index, so a later reopen starts at the new
        // choice, and then redraws the label.
        new RegionPickerDialog(activity, selectedIndex, getCountries(), new RegionPickerDialog.OnRegionSelectListener() {
            @Override
            public void onRegionSelected(int index, LoginEntry country) {
                Logger.debug("index:" + index + ", country:" + country.name);
                selectedRegion = country;
                selectedIndex = index;
                refreshRegionText();
            }
        }).show();
    }

    @Override
    public void onHide() {
        // Hiding this page ends the whole activity as cancelled.
        finishWithCancel();
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = SkinManager.getInstance().inflate(activity, R.layout.netease_mpay_oversea__lvu_person_info, container, false);
        regionText = (TextView) root.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__lvu_region));
        View close = root.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__lvu_close));
        if (close != null) {
            close.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    finishWithCancel();
                }
            });
        }
        // The region at selectedIndex, the first one on entry, is preselected before the label is
        // drawn.
        selectedRegion = getCountries().get(selectedIndex);
        refreshRegionText();
        bindDateViews(root);

        View inputButton = root.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__positive_button));
        if (inputButton != null) {
            DrawableUtils.applyButtonBackground(inputButton.getBackground(), inputButton);
            inputButton.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    if (selectedRegion == null) {
                        showToast(activity.getString(R.string.netease_mpay_oversea__lvu_location_tips));
                        return;
                    }
                    try {
                        String monthStr = monthField.getText().toString();
                        String yearStr = yearField.getText().toString();
                        int month = 0, year = 0;
                        // An empty or non-numeric entry clears that field and shows the date tip.
                        // Each check returns early, so only one tip appears.
                        try {
                            month = Integer.parseInt(monthStr);
                        } catch (Exception e) {
                            monthField.setText("");
                            showToast(activity.getString(R.string.netease_mpay_oversea__lvu_date_tips));
                            return;
                        }
                        if (month > 12 || month < 1) {
                            showToast(activity.getString(R.string.netease_mpay_oversea__lvu_date_tips));
                            return;
                        }
                        try {
                            year = Integer.parseInt(yearStr);
                        } catch (Exception e) {
                            yearField.setText("");
                            showToast(activity.getString(R.string.netease_mpay_oversea__lvu_date_tips));
                            return;
                        }
                        Calendar calendar = Calendar.getInstance();
                        int currentYear = calendar.get(Calendar.YEAR);
                        // With current year Y, years Y-100 through Y are accepted; any later or
                        // earlier year shows the date tip.
                        if (currentYear < year || year < currentYear - 100) {
                            showToast(activity.getString(R.string.netease_mpay_oversea__lvu_date_tips));
                            return;
                        }
                        // Calendar.MONTH counts from 0, hence the +1. In the current year, a month
                        // after the current one is a future date and is rejected.
                        if (currentYear == year && calendar.get(Calendar.MONTH) + 1 < month) {
                            showToast(activity.getString(R.string.netease_mpay_oversea__lvu_date_tips));
                            return;
                        }
                        // The month is zero-padded to two digits, so 3 becomes "03", while the
                        // year is used as typed.
                        String formattedMonth = (month < 10 ? ("0" + month) : ("" + month));
                        // With month 3 and year "1990", showDate is "03-1990" when monthFirst and
                        // "1990-03" otherwise, but birthday is always "03-1990".
                        String showDate = monthFirst ? String.format(activity.getResources().getConfiguration().locale, "%s-%s", formattedMonth, yearStr) : String.format(activity.getResources().getConfiguration().locale, "%s-%s", yearStr, formattedMonth);
                        final String birthday = String.format(activity.getResources().getConfiguration().locale, "%s-%s", formattedMonth, yearStr);
                        confirmBirthday(showDate, birthday);
                    } catch (Exception e) {
                        showToast(activity.getString(R.string.netease_mpay_oversea__lvu_date_tips));
                    }
                }
            });
        }
        // When no regions are stored yet, they are requested after the view is built.
        if (getCountries() == null || getCountries().size() == 0) {
            submitAfterLogin();
        }
        return root;
    }

    /**
     * The confirmation text inserts the region name and showDate, both highlighted in the same
     * color, and falls back to the plain string if span building throws. Confirm returns the
     * birthday and the region's iso code with RESULT_OK. Cancel does nothing further, so the page
     * stays open for another try.
     */
    private void confirmBirthday(String showDate, final String birthday) {
        String showText = activity.getString(R.string.netease_mpay_oversea__lvu_date_confirm_tips, selectedRegion.name, showDate);
        CharSequence message = showText;
        int color = SkinManager.getInstance().getColor(R.color.netease_mpay_oversea__popup_text_highlight);
        try {
            message = TextFitUtil.applyColorSpans(showText, new int[]{color, color}, new String[]{selectedRegion.name, showDate});
        } catch (Exception e) {
            e.printStackTrace();
        }
        String cancelHint = activity.getString(R.string.netease_mpay_oversea__lvu_cancel);
        String confirmHint = activity.getString(R.string.netease_mpay_oversea__lvu_confirm);
        DialogBuilder.create(activity, message, confirmHint, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent data = new Intent();
                data.putExtra("birthday", birthday);
                data.putExtra("iso_code", selectedRegion.isoCode);
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
            }
        }, cancelHint, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }

    /**
     * Both orders keep the views in place but swap their roles. For Chinese and Japanese, the
     * first view (the month id) holds the year with max length 4, and the second holds the month
     * with max 2. Otherwise the first is the month (2) and the second the year (4). The first
     * watcher has no previous field and jumps to the second when full; the second has the first as
     * previous and no next.
     */
    private void bindDateViews(View root) {
        dateContainer = root.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__lvu_date));
        EditText dateMonth = (EditText) root.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__lvu_date_month));
        EditText dateYear = (EditText) root.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__lvu_date_year));
        switch (SdkContext.getInstance().getLanguage()) {
            case ZH_CN:
            case ZH_HK:
            case ZH_TW:
            case JA:
                monthFirst = false;
                yearField = dateMonth;
                monthField = dateYear;
                bindDateFields(null, dateMonth, dateYear, 4);
                bindDateFields(yearField, monthField, null, 2);
                break;
            default:
                monthFirst = true;
                yearField = dateYear;
                monthField = dateMonth;
                bindDateFields(null, dateMonth, dateYear, 2);
                bindDateFields(monthField, yearField, null, 4);
        }
        // The hints follow each field's role, not its view id, so they are set only after
        // yearField and monthField are assigned.
        yearField.setHint(activity.getResources().getString(R.string.netease_mpay_oversea__year_hint));
        monthField.setHint(activity.getResources().getString(R.string.netease_mpay_oversea__month_hint));

    }

    private void bindDateFields(EditText previous, EditText current, EditText next, int maxLength) {
        DateFieldWatcher textWatcher = new DateFieldWatcher(previous, current, next, maxLength);
        dateFieldWatchers.add(textWatcher);
        current.addTextChangedListener(textWatcher);
    }

    @Override
    public String getPageName() {
        return "set_age_region";
    }

    @Override
    public void onKeyEvent(KeyEvent event) {
        // On a delete key press every watcher is asked to step back. Only the second field has a
        // previous field to return to, and only when it is focused and empty.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
            for (DateFieldWatcher textWatcher : dateFieldWatchers) {
                textWatcher.moveFocusIfFull();
            }
        }
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (dateContainer == null) {
                return;
            }
            // A touch outside the date fields hides the keyboard. A touch on them focuses the
            // first field if it is empty or already focused, otherwise the second.
            if (DrawableUtils.isTouchOutside(dateContainer, event)) {
                DrawableUtils.hideSoftInput(activity);
            } else if (monthFirst) {
                focusNextField(monthField, yearField);
            } else {
                focusNextField(yearField, monthField);
            }
        }
    }

    /**
     * If the first field is already filled and not focused, a tap goes to the second field, with
     * the cursor at its end so typing appends. The keyboard is shown in either case.
     */
    private void focusNextField(EditText current, EditText next) {
        if (current == null || next == null) {
            return;
        }
        if (TextUtils.isEmpty(current.getText().toString()) || current.hasFocus()) {
            if (!current.hasFocus()) {
                current.requestFocus();
            }
            DrawableUtils.showSoftInput(activity, current);
        } else {
            String last = next.getText().toString();
            if (!next.hasFocus()) {
                next.requestFocus();
                next.setSelection(last.length());
            }
            DrawableUtils.showSoftInput(activity, next);
        }
    }

    /**
     * Keeps one date field within maxLength and advances focus. onTextChanged records whether the
     * text grew compared with lastLength, and afterTextChanged acts only when it grew.
     */
    private static class DateFieldWatcher implements TextWatcher {
        EditText previous;
        EditText current;
        EditText next;
        int maxLength;
        private int lastLength;
        private boolean deleting = false;

        public DateFieldWatcher(EditText previous, EditText current, EditText next, int maxLength) {
            this.previous = previous;
            this.current = current;
            this.next = next;
            this.maxLength = maxLength;
        }

        /**
         * Called on a delete key press. If this field is focused, empty and has a previous field,
         * focus moves there with the cursor at its end.
         */
        public void moveFocusIfFull() {
            if (!current.hasFocus()) {
                return;
            }
            if (TextUtils.isEmpty(current.getText()) && previous != null) {
                current.clearFocus();
                previous.requestFocus();
                previous.setSelection(previous.getText().length());
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // An unchanged length, such as replacing one digit, counts as deleting, so no
            // truncation or focus jump follows.
            if (s.length() > lastLength) {
                this.deleting = false;
            } else {
                this.deleting = true;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            int length = current.getText().length();
            // lastLength is updated before the deleting check so the next change compares against
            // the current length.
            lastLength = length;
            if (deleting) {
                return;
            }
            // A pasted "19905" in a 4-digit field becomes "1990". That setText shrinks the text,
            // so the re-entered watcher sees deleting and returns, and focus stays here.
            if (length > maxLength) {
                current.setText(s.subSequence(0, maxLength));
                current.setSelection(maxLength);
                return;
            }
            // When the field is exactly full and has a next field, focus jumps there with the
            // cursor at its end.
            if (length == maxLength && next != null) {
                current.clearFocus();
                next.requestFocus();
                next.setSelection(next.getText().length());
            }
        }
    }
}
