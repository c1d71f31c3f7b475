/*
 * Builds a SpannableString in which every regex match is coloured, with the coloured range widened
 * by start characters before and end characters after each match.
 */
package com.valnedor.notification.util;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextUtil {

    public static SpannableString highlight(Context context, String text, String regexp, String color, int start, int end) {
        SpannableString highlightedText = new SpannableString(text);
        // 创建 Pattern 对象
        Pattern compiledPattern = Pattern.compile(regexp);
        // 创建 Matcher 对象
        Matcher matcher = compiledPattern.matcher(text);
        // 查找单词并添加高亮样式
        while (matcher.find()) {
            ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(Color.parseColor(color));
            // Example: text abc123, regex \d+, start 1 and end 0 give the match 3..6 and a span of
            // 2..6 covering c123; bounds outside the text make setSpan throw.
            highlightedText.setSpan(foregroundSpan, matcher.start() - start, matcher.end() + end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return highlightedText;
    }

}
