/*
 * Static helpers for fitting and decorating text in TextViews. autoFitText shrinks a long label's
 * font in at most four steps, down to 78% of its size; if the text is still too wide, it breaks
 * the text at a no-break space. The channel and region variants take the view width from skin
 * dimensions. The other helpers mask the local part of an email, color or link substrings with
 * spans, test for printable ASCII, and check for a Chinese game language.
 */
package com.netease.mpay.oversea.widget;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.widget.TextView;

import com.netease.mpay.oversea.GameLanguage;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.context.SdkContext;
import com.netease.mpay.oversea.skin.SkinManager;
import com.netease.mpay.oversea.widget.log.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextFitUtil {
    public static void autoFitText(String content, TextView tv, float viewWidth, int maxCharLength, float scaleFactor) {
        if (TextUtils.isEmpty(content) || tv == null || viewWidth <= 0) return;

        // Short text is left as it is
        int byteLength = content.getBytes().length;
        // Text counts as short only if both its char count and its byte count in the default
        // charset are under the limit. With a limit of 12, a 6-letter Latin word returns here, but
        // 5 CJK characters take 15 UTF-8 bytes and go on.
        if (content.length() < maxCharLength && byteLength < maxCharLength) return;

        // Shrink only when the text is wider than the view
        TextPaint tp = tv.getPaint();
        float textWidth = tp.measureText(content);
        float textSize = tp.getTextSize();
        float minSize = textSize * 0.78f;// The font size is reduced by 22% at most
        if (textWidth < viewWidth) return;
        Logger.log("autoTextSize before:[" + content + "], text width :" + textWidth + ", text Length :"
                + content.length() + ", viewWidth=" + viewWidth + ", textSize:" + tp.getTextSize() + ",minSize:" + minSize);
        // step length
        float step = (textSize - minSize) / 4;
        // Stops once the text fits or the size is within 2px of minSize. For example, 40px gives
        // minSize 31.2 and step 2.2, so at most 37.8, 35.6, 33.4 and 31.2 are tried. The paint is
        // the TextView's own, so each setTextSize changes it directly.
        while (textSize > minSize + 2 && textWidth > viewWidth) {
            textSize -= step;
            tp.setTextSize(textSize);
            textWidth = tp.measureText(content);
            Logger.log("autoTextSize ， step： textSize:" + textSize + ", textWidth:" + textWidth);
        }

        //Replace the last space with line feed, within the control range
        String newContent = replaceNbspWithNewline(content, viewWidth, textWidth, tp);

        // The size is applied in pixels and truncated to an int, so 33.4 becomes 33.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) textSize);
        tv.setText(newContent);
        Logger.log("autoTextSize ， final textSize:" + tv.getTextSize());
        Logger.log("autoTextSize after:[" + newContent + "],"
                + "text width :" + textWidth + ", text Length :" + newContent.length()
                + ", viewWidth=" + viewWidth + ", textSize:" + tp.getTextSize());
    }

    public static void autoFitChannelText(String content, TextView tv) {
        // The width comes from a skin dimension in pixels. Texts under 12 chars and 12 bytes stay
        // unchanged.
        float channelWidth = SkinManager.getInstance().getDimensionPixelOffset(R.dimen.netease_mpay_oversea__channel_text_view_size_89);
        autoFitText(content, tv, channelWidth, 12, 1.5f);
    }

    public static String maskEmail(String accountName) {
        if (TextUtils.isEmpty(accountName)) return accountName;
        String[] accArr = accountName.split("@");
        // Input without exactly one @ is returned unchanged. A local part of 3 chars or fewer
        // stays visible; a longer one keeps its first 3 chars plus ***, so user1234@host gives
        // use***@host.
        if (accArr.length==2){
            StringBuilder newName = new StringBuilder();
            if (accArr[0].length() > 3){
                newName.append(accArr[0].substring(0, 3));
                newName.append("***");
                accArr[0] = newName.toString();
            }
            accountName = accArr[0]+"@"+accArr[1];
        }
        return accountName;
    }

    private static String replaceNbspWithNewline(String content, float viewWidth, float textWidth, TextPaint tp) {
        // Runs only if shrinking was not enough to make the text fit.
        if (textWidth > viewWidth) {
            try {
                int spaceIndex = content.length() - 1;
                String subText = content;
                // Walks backward from the end, cutting at each no-break space and measuring the
                // prefix, so the longest prefix narrower than the view is kept and that space
                // becomes a newline. With A_B_C, where _ stands for a no-break space, the cut
                // after B is tried before the cut after A. If no prefix fits, the text is returned
                // unchanged.
                while (spaceIndex >= 0) {
                    char a = subText.charAt(spaceIndex);
                    if (a == '\u00A0') {// Cut at no-break spaces until the remaining text fits
                        subText = subText.substring(0, spaceIndex);
                        textWidth = tp.measureText(subText);
                        if (textWidth < viewWidth) {
                            int start = spaceIndex + 1;
                            content = subText + "\n" + content.substring(start);
                            Logger.log("autoTextSize ， replace space:[" + content + "], subText:" + subText + ",textWidth:" + textWidth + ",viewWith:" + viewWidth);
                            break;
                        }
                    }
                    spaceIndex--;
                }
            } catch (Exception ignored) {
            }

        }
        return content;
    }

    public static void autoFitRegionText(String content, TextView tv) {
        float regionWidth = SkinManager.getInstance().getDimensionPixelOffset(R.dimen.netease_mpay_oversea__view_region_width_90);
        autoFitText(content, tv, regionWidth, 12, 1.5f);
    }

    public static SpannableString applyColorSpans(String src, int[] colors, String[] spans) throws Exception {
        // Missing or mismatched arrays are reported by throwing rather than by returning plain
        // text.
        if (TextUtils.isEmpty(src) || spans == null
                || colors == null || colors.length != spans.length) {
            throw new Exception("error!");
        }
        SpannableString spannable = new SpannableString(src);
        for (int i = 0; i < spans.length; i++) {
            String span = spans[i];
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(colors[i]);
            // Only the first occurrence of each span text is colored. A span text absent from src
            // gives a start of -1, which setSpan rejects with an exception.
            int start = src.indexOf(span);
            int end = start + span.length();
            spannable.setSpan(colorSpan, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        }
        return spannable;
    }
    public static SpannableString applyLinkSpans(String src, int[] colors, String[] spans, ClickableSpan[] links) throws Exception {
        if (TextUtils.isEmpty(src) || spans == null
                || colors == null || colors.length != spans.length) {
            throw new Exception("error!");
        }
        SpannableString spannable = new SpannableString(src);
        for (int i = 0; i < spans.length; i++) {
            String span = spans[i];
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(colors[i]);
            int start = src.indexOf(span);
            int end = start + span.length();
            // links may be null, or may hold null entries, to leave a span unclickable. Every span
            // is still underlined and colored.
            if (links != null) {
                if (links[i] != null)
                    spannable.setSpan(links[i], start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            spannable.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            spannable.setSpan(colorSpan, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        return spannable;
    }

    public static boolean isAscii(String text) {
        // Any char outside space to tilde (0x20 to 0x7E) fails the check, including tabs and
        // newlines. An empty string passes.
        Pattern p = Pattern.compile("[^\\x20-\\x7e]", Pattern.CASE_INSENSITIVE
                | Pattern.UNICODE_CASE);

        Matcher m = p.matcher(text);

        return !m.find();
    }

    public static boolean isChineseLocale() {
        GameLanguage language = SdkContext.getSettings().language;
        // Simplified Chinese, Hong Kong Chinese and Taiwan Chinese all count.
        return GameLanguage.ZH_CN == language || GameLanguage.ZH_HK == language || GameLanguage.ZH_TW == language;
    }
}
