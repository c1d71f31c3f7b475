/*
 * Applies one user rule to a captured notification. It first checks the rule's app, title, content
 * and screen-state conditions, and only if all of them pass does it change the notification
 * according to the rule's action. The caller gets true when the rule silenced the notification or
 * altered its text. It gets false when a condition failed or the action left everything unchanged.
 * JavaScript actions run in one Duktape engine created with the filter and reused for every
 * evaluation.
 */
package com.valnedor.notification.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.squareup.duktape.Duktape;
import com.valnedor.notification.bean.NotificationHolder;
import com.valnedor.notification.bean.RuleConfiguration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Pattern;

/*
实现通知过滤和处理逻辑的类
 */
public class NotificationFilter {
    private final String TAG = "NotificationFilter";
    SharedPreferences sharedPreferences;
    private Duktape duktape;
    private Context context;

    public NotificationFilter(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        duktape = Duktape.create();
        this.context = context;
    }

    public boolean processRuleConfiguration(RuleConfiguration rc, NotificationHolder nh) {
        // 返回是否对此消息进行了处理
        Log.i(TAG, "processRuleConfiguration: " + rc.actionMode);
        // The copy is taken before any change so the final string comparison can tell whether the
        // action did anything.
        NotificationHolder old_nh = nh.clone();
        // Any appMatchType other than these two literal values skips the app check entirely.
        if (rc.appMatchType.equals("包含") && !rc.appPackages.contains(nh.packageName)) {
            Log.i(TAG, "processRuleConfiguration: 1");
            return false;
        }
        if (rc.appMatchType.equals("不包含") && rc.appPackages.contains(nh.packageName)) {
            Log.i(TAG, "processRuleConfiguration: 2");
            return false;

        }
        if (!isStringMatchOk(nh.title, rc.titleMatchType, rc.titlesInclude, rc.titlesExclude, rc.titleRegExp)) {
            Log.i(TAG, "processRuleConfiguration: 3");
            return false;
        }
        if (!isStringMatchOk(nh.content, rc.contentMatchType, rc.contentsInclude, rc.contentsExclude, rc.contentRegExp)) {
            Log.i(TAG, "processRuleConfiguration: 4");
            return false;
        }
        // A screenStatus with neither value lets the rule apply in both screen states.
        if (rc.screenStatus.equals("亮屏") && !isScreenOn()) {
            Log.i(TAG, "processRuleConfiguration: 5");
            return false;
        }
        if (rc.screenStatus.equals("熄屏") && isScreenOn()) {
            Log.i(TAG, "processRuleConfiguration: 6");
            return false;
        }
        // 消息处理
        if (rc.actionMode.equals("不播报")) {
            // Returns true although the text is unchanged, unlike the other actions, whose result
            // depends on the comparison at the end.
            nh.shouldBoradcast = false;
            return true;
        }

        if (rc.actionMode.equals("正则替换")) {
            // The same pattern and replacement are applied to title and content with regex
            // semantics, so group references such as $1 work in the replacement.
            nh.title = nh.title.replaceAll(rc.getActionRegExp(), rc.getActionReplaceWord());
            nh.content = nh.content.replaceAll(rc.getActionRegExp(), rc.getActionReplaceWord());
        }
        if (rc.actionMode.equals("JavaScript")) {
            // 反斜杠、双引号和换行符需转义，否则会破坏生成的 JavaScript 字符串字面量
            String js =
                    "var appName=\"" + nh.getAppName().replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r").replace("\u2028", "\\u2028").replace("\u2029", "\\u2029").replace("\t", "\\t") + "\";\n" +
                            "var title=\"" + nh.getTitle().replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r").replace("\u2028", "\\u2028").replace("\u2029", "\\u2029").replace("\t", "\\t") + "\";\n" +
                            "var content=\"" + nh.getContent().replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r").replace("\u2028", "\\u2028").replace("\u2029", "\\u2029").replace("\t", "\\t") + "\";\n" +
                            rc.actionJavaScript + ";\n" +
                            "'-'+appName + '€-' + title + '€-' + content;";

            // The script's last expression yields '-'+appName+'€-'+title+'€-'+content. With
            // appName QQ, an empty title and content hi, that is -QQ€-€-hi; split gives -QQ, - and
            // -hi, and removing the first dash restores QQ, an empty title and hi. The leading
            // dash keeps empty values from being dropped by split.
            String[] parts = ((String) duktape.evaluate(js)).split("€");
            String newAppName = parts[0].replaceFirst("-", "");
            String newTitle = parts[1].replaceFirst("-", "");
            String newContent = parts[2].replaceFirst("-", "");
            // A script suppresses broadcasting by emptying both title and content; the empty
            // values are still stored below.
            if (newTitle.equals("") && newContent.equals("")) {
                nh.shouldBoradcast = false;
            }
            nh.appName = newAppName;
            nh.title = newTitle;
            nh.content = newContent;
        }
        if (rc.actionMode.equals("普通替换")) {
            // Each word is replaced literally, in list order, so text produced by one replacement
            // can be replaced again by a later word.
            rc.actionMatchWord.forEach(s -> {
                nh.title = nh.title.replace(s, rc.actionReplaceWord);
                nh.content = nh.content.replace(s, rc.actionReplaceWord);
            });
        }
        // Reports whether the action changed anything that toString shows.
        return !old_nh.toString().equals(nh.toString());
    }


    /**
     * Decides whether a title or content passes the rule's text condition; the mode decides which
     * list is used, and an unknown mode passes.
     */
    private boolean isStringMatchOk(String matchTarget,
                                    String matchType,
                                    ArrayList<String> matchInclude,
                                    ArrayList<String> matchExclude,
                                    String matchRexExp) {
        // 包含任一文本，不包含任一文本，
        // 包含全部文本，不包含全部文本，
        //包含A且不包含B
        boolean matched = false;
        if (matchType.equals("包含任一文本")) {
            // 列表为空时视为匹配
            matched = true;
            for (String include : matchInclude) {
                if (matchTarget.contains(include)) {
                    return true;
                }
                // Reset inside the loop, so a non-empty list with no hit returns false.
                matched = false;
            }
            return matched;
        }
        if (matchType.equals("不包含任一文本")) {
            for (String exclude : matchExclude) {
                if (matchTarget.contains(exclude)) {
                    return false;
                }
            }
            return true;
        }
        if (matchType.equals("包含全部文本")) {
            for (String include : matchInclude) {
                if (matchTarget.contains(include)) {
                } else {
                    return false;
                }
            }
            return true;
        }
        if (matchType.equals("不包含全部文本")) {
            for (String exclude : matchExclude) {
                if (!matchTarget.contains(exclude)) {
                    return true;
                }
            }
            // Fails only when every excluded word occurs; an empty list passes.
            return matchExclude.isEmpty();
        }
        // Needs at least one include hit and no exclude hit, so an empty include list always
        // fails.
        if (matchType.equals("包含A且不包含B")) {
            boolean hasInclude = false;
            boolean hasExclude = false;
            for (String include : matchInclude) {
                if (matchTarget.contains(include)) {
                    hasInclude = true;
                    break;
                }
            }
            for (String exclude : matchExclude) {
                if (matchTarget.contains(exclude)) {
                    hasExclude = true;
                    break;
                }
            }
            if (hasInclude && !hasExclude) {
                return true;
            } else {
                return false;
            }
        }
        if (matchType.equals("正则表达式")) {
            // Pattern.matches requires the regex to cover the whole text, not just a part of it.
            return Pattern.matches(matchRexExp, matchTarget);
        }
        return true;
    }

    public boolean isScreenOn() {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm.isInteractive()) {
            return true;
        } else {
            return false;
        }
    }

}
