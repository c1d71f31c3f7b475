/*
 * Exercises the rule check that decides whether one rule applies to a notification and what the
 * rule does to it. run() builds a fresh holder for package com.chat and app name Chat, then calls
 * processRuleConfiguration with the one shared rule object. Each test changes that rule step by
 * step, so every assertion depends on the settings left by the lines before it. The return value
 * tells whether the rule matched, and the holder's fields show the action's effect.
 */
package com.valnedor.notification.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.PowerManager;

import androidx.preference.PreferenceManager;

import com.valnedor.notification.bean.NotificationHolder;
import com.valnedor.notification.bean.RuleConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NotificationFilterTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationFilter filter = new NotificationFilter(context);
    private final RuleConfiguration rc = new RuleConfiguration(PreferenceManager.getDefaultSharedPreferences(context));
    private NotificationHolder nh;

    private boolean run(String title, String content) {
        nh = new NotificationHolder(title, content, "com.chat", "Chat", 1000L);
        return filter.processRuleConfiguration(rc, nh);
    }

    private static ArrayList<String> list(String... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    @Test
    public void muteOnlyMatchedAppsAndScreenState() {
        // In 包含 mode only listed packages match, and a match clears shouldBoradcast while a miss
        // leaves it true. 不包含 inverts the package test.
        rc.appMatchType = "包含";
        rc.appPackages = list("com.chat");
        assertTrue(run("t", "c"));
        assertFalse(nh.shouldBoradcast);
        rc.appPackages = list("com.mail");
        assertFalse(run("t", "c"));
        assertTrue(nh.shouldBoradcast);
        rc.appMatchType = "不包含";
        assertTrue(run("t", "c"));
        rc.appPackages = list("com.chat");
        assertFalse(run("t", "c"));

        rc.appMatchType = "所有APP";
        PowerManager pm = context.getSystemService(PowerManager.class);
        // While the device is interactive, 熄屏 fails and 亮屏 matches. Once the device is not
        // interactive, 亮屏 fails too.
        shadowOf(pm).setIsInteractive(true);
        rc.screenStatus = "熄屏";
        assertFalse(run("t", "c"));
        rc.screenStatus = "亮屏";
        assertTrue(run("t", "c"));
        shadowOf(pm).setIsInteractive(false);
        assertFalse(run("t", "c"));
    }

    @Test
    public void regexPlainAndJavaScriptActions() {
        rc.actionMode = "正则替换";
        // The stored pattern has doubled backslashes, yet the test expects every digit run in both
        // fields to become "#". Text with no digit returns false.
        rc.actionRegExp = "\\\\d+";
        rc.actionReplaceWord = "#";
        assertTrue(run("code 1234", "pay 56 now"));
        assertEquals("code # / pay # now", nh.title + " / " + nh.content);
        assertFalse(run("no digits", ""));

        rc.actionMode = "普通替换";
        // Words are matched literally, so "a.b" does not match "axb" and "[x]" is not treated as a
        // character class.
        rc.actionMatchWord = list("a.b", "[x]");
        assertTrue(run("a.b axb", "[x] x"));
        assertEquals("# axb / # x", nh.title + " / " + nh.content);
        // "$1" and a trailing backslash in the replacement are inserted literally, not read as
        // group references.
        rc.actionReplaceWord = "$1\\";
        assertTrue(run("a.b", ""));
        assertEquals("$1\\", nh.title);

        rc.actionMode = "JavaScript";
        // The script extends the template and rewrites appName, title and content. Quotes,
        // backslashes, \r and the U+2028/U+2029 separators must pass through untouched, apart from
        // the script's own edits.
        rc.actionJavaScript = RuleConfiguration.initJavaScriptContent()
                + "\nappName = 'App:' + appName; title = title.toUpperCase(); content = content.replace('a', 'o');";
        assertTrue(run("hi \"you\"", "cat\\bat"));
        assertEquals("App:Chat / HI \"YOU\" / cot\\bat", nh.appName + " / " + nh.title + " / " + nh.content);
        assertTrue(nh.shouldBoradcast);
        assertTrue(run("t", "a\r\u2028\u2029b"));
        assertEquals("o\r\u2028\u2029b", nh.content);
        // Blanking both title and content clears shouldBoradcast. A script with a syntax error
        // surfaces as a RuntimeException.
        rc.actionJavaScript = "title = ''; content = '';";
        assertTrue(run("t", "c"));
        assertFalse(nh.shouldBoradcast);
        rc.actionJavaScript = "title = ;";
        assertThrows(RuntimeException.class, () -> run("t", "c"));
    }

    @Test
    public void titleAndContentMatchTypes() {
        rc.titlesInclude = list("red", "blue");
        rc.titlesExclude = list("old", "new");
        rc.titleRegExp = "order \\d+";
        // Each case is "match type|title|expected". The include words are red and blue, the
        // exclude words are old and new, and the regex needs "order" followed by digits.
        String[] cases = {"包含任一文本|a blue car|true", "包含任一文本|green|false",
                "包含全部文本|red and blue|true", "包含全部文本|red only|false",
                "不包含任一文本|plain|true", "不包含任一文本|an old one|false",
                "不包含全部文本|plain|true", "不包含全部文本|an old one|true", "不包含全部文本|old and new|false",
                "包含A且不包含B|red car|true", "包含A且不包含B|red old car|false", "包含A且不包含B|car|false",
                "正则表达式|order 42|true", "正则表达式|order x|false", "所有内容|any|true"};
        for (String testCase : cases) {
            String[] fields = testCase.split("\\|");
            rc.titleMatchType = fields[0];
            assertEquals(testCase, Boolean.parseBoolean(fields[2]), run(fields[1], "body"));
        }
        // An empty word list matches.
        rc.titleMatchType = "不包含全部文本";
        rc.titlesExclude = list();
        assertTrue(run("old and new", "body"));
        rc.titleMatchType = "所有内容";
        // With the title check set to 所有内容, the content rule alone decides, so "code" appearing
        // only in the title does not match.
        rc.contentMatchType = "包含任一文本";
        rc.contentsInclude = list("code");
        assertTrue(run("t", "your code"));
        assertFalse(run("code", "none"));
    }
}
