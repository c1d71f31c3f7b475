/*
 * Robolectric tests for EditRuleActivity. A new rule shows or hides its sections for each spinner
 * choice, collects title chips from the Done key and from an autocomplete suggestion, picks apps,
 * reports every empty required part in one toast on save, and saves. A stored rule is tested
 * against the notification history, with results loaded in pages of ten and a confirmation on back
 * after changes; a JavaScript action shows a changed app name. Helpers pick spinner items by their
 * label, join chip texts into one string and press back; each test sets activity before it uses
 * them.
 */
package com.valnedor.notification.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.valnedor.notification.MainActivityTest;
import com.valnedor.notification.R;
import com.valnedor.notification.bean.NotificationHolder;
import com.valnedor.notification.bean.RuleConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class EditRuleActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The default shared preferences are where RuleConfiguration reads and writes the rule list.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * The helpers below read views from this field, so each test assigns it before calling them.
     */
    private Activity activity;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Finds the position from the item's label via ArrayAdapter.getPosition, then idles so the
     * selection listener has updated the sections before the caller checks them.
     */
    private void select(int spinner, String item) {
        Spinner s = activity.findViewById(spinner);
        s.setSelection(((ArrayAdapter<CharSequence>) s.getAdapter()).getPosition(item));
        idle();
    }

    private boolean visible(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Joins chip texts with a trailing ';', so chips "sale" and "promo" give "sale;promo;" and an
     * empty group gives "".
     */
    private String chips(int id) {
        ChipGroup group = activity.findViewById(id);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < group.getChildCount(); i++) text.append(((Chip) group.getChildAt(i)).getText()).append(';');
        return text.toString();
    }

    /**
     * Filtering fills the adapter later, so while it is empty get(0) throws and null is returned
     * instead.
     */
    private static Object suggestion(AutoCompleteTextView view) {
        try {
            return view.getAdapter().getItem(0);
        } catch (IndexOutOfBoundsException none) {
            return null;
        }
    }

    /**
     * Idling lets the validation toast or the finish posted by save take effect.
     */
    private void save() {
        activity.findViewById(R.id.button_save_rule).performClick();
        idle();
    }

    /**
     * Sends a down/up back pair; unlike the other helpers it does not idle afterwards.
     */
    private void back() {
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) activity.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
    }

    /**
     * A new rule gets the default name and hidden chip containers. Each match-type or action
     * choice reveals its own input. Save lists every empty required part, one per line, until they
     * are all filled in.
     */
    @Test
    public void newRuleSectionsChipsAppPickerValidationAndSave() throws Exception {
        MainActivityTest.install("com.chat", "Chat");
        activity = Robolectric.buildActivity(EditRuleActivity.class).setup().get();
        assertEquals("自定义规则", ((EditText) activity.findViewById(R.id.edittext_rule_name)).getText().toString());
        assertFalse(visible(R.id.title_chip_container) || visible(R.id.button_select_rule_app));
        select(R.id.title_match_type, "包含任一文本");
        assertTrue(visible(R.id.title_chip_container));
        select(R.id.content_match_type, "不包含任一文本");
        assertTrue(visible(R.id.content_chip_container_exclude) && !visible(R.id.content_chip_container));
        select(R.id.rule_action, "普通替换");
        assertTrue(visible(R.id.action_match_chip_container));
        save();
        assertEquals("通知标题【包含】内容为空\n通知内容【不包含】内容为空\n动作【匹配对象】为空", ShadowToast.getTextOfLatestToast());

        // Done adds the typed text, a picked suggestion adds it too, the close icon removes.
        AutoCompleteTextView title = activity.findViewById(R.id.edit_text_title);
        title.setText("sale");
        // The Done action turns the typed text into a chip.
        title.onEditorAction(EditorInfo.IME_ACTION_DONE);
        title.requestFocus();
        title.setText("promo");
        // Filtering runs off the main thread, so this polls up to 200 times 20 ms (about 4 s)
        // until the first suggestion is the add entry for "promo".
        for (int i = 0; i < 200 && !"添加\"promo\"".equals(suggestion(title)); i++) {
            Thread.sleep(20);
            idle();
        }
        title.showDropDown();
        // Committing completion 0 picks that add entry, so "promo" becomes the second chip.
        title.onCommitCompletion(new CompletionInfo(0, 0, null));
        assertEquals("sale;promo;", chips(R.id.list_title_chips));
        ((Chip) ((ChipGroup) activity.findViewById(R.id.list_title_chips)).getChildAt(0)).performCloseIconClick();
        // The close icon on chip 0 removed "sale", so only "promo" remains and is saved.
        assertEquals("promo;", chips(R.id.list_title_chips));

        select(R.id.app_match_type, "包含");
        activity.findViewById(R.id.button_select_rule_app).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(InstalledAppsActivity.class.getName(), picker.intent.getComponent().getClassName());
        // Returned packages become chips labelled with their installed app names: "com.chat" shows
        // as "Chat".
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra("selected_packages", new ArrayList<>(Arrays.asList("com.chat"))));
        assertEquals("Chat;", chips(R.id.list_app_chips));

        select(R.id.content_match_type, "正则表达式");
        select(R.id.rule_action, "正则替换");
        // The regular-expression action swaps the match chips for a regular-expression text field,
        // so the toast now asks for that field.
        assertTrue(visible(R.id.edit_text_rule_action_reg_exp) && !visible(R.id.action_match_chip_container));
        save();
        assertEquals("通知内容【正则表达式】为空\n动作【正则表达式】为空", ShadowToast.getTextOfLatestToast());
        type(R.id.edit_text_content_reg_exp, "\\d+");
        type(R.id.edit_text_rule_action_reg_exp, "\\d");
        save();
        // With every required field filled in, save finishes the screen.
        assertTrue(activity.isFinishing());
        RuleConfiguration saved = RuleConfiguration.getRuleConfigurations(prefs).get(0);
        assertEquals(Arrays.asList("promo"), saved.titlesInclude);
        assertEquals(Arrays.asList("com.chat"), saved.appPackages);
        assertEquals("正则替换", saved.actionMode);
    }

    /**
     * Twenty-five notifications are stored, of which i = 0 to 22 contain "zqcode", so 23 match the
     * stored rule. Testing shows ten rows, and each scroll to the bottom appends the next ten.
     * Back finishes when nothing changed and asks first after a rename.
     */
    @Test
    public void storedRuleTestsHistoryTenPerPageAndBackAsksOnChanges() {
        MainActivityTest.install("com.chat", "Chat");
        RuleConfiguration rule = new RuleConfiguration(prefs);
        rule.contentMatchType = "包含任一文本";
        rule.contentsInclude = new ArrayList<>(Arrays.asList("zqcode"));
        rule.saveConfiguration(prefs, app);
        long now = System.currentTimeMillis();
        for (int i = 0; i < 25; i++) {
            new NotificationHolder("t", (i < 23 ? "zqcode " : "other ") + i, "com.chat", "Chat", now + i).saveToSQLite(app);
        }
        // The summary counts every stored notification, so the expected text is built from the
        // count read back.
        int history = NotificationHolder.getAllFromSqlite(app).size();
        Intent open = new Intent(app, EditRuleActivity.class).putExtra("rule_index", (int) rule.id);
        activity = Robolectric.buildActivity(EditRuleActivity.class, open).setup().get();
        assertEquals("zqcode;", chips(R.id.list_content_chips));

        activity.findViewById(R.id.button_test_rule).performClick();
        assertEquals("从" + history + "条通知历史中查询到23条命中",
                ((TextView) activity.findViewById(R.id.textview_test_result_summary)).getText().toString());
        LinearLayout results = activity.findViewById(R.id.list_test_result);
        assertEquals(10, results.getChildCount());
        // Scrolling to the bottom adds the next 10.
        ScrollView scroll = activity.findViewById(R.id.edit_rule_scroll_view);
        // Measure and layout give the ScrollView a real size so scrollTo reaches the bottom. The
        // three scrolls give 10→20, 20→23, then nothing more, because only 23 matches exist.
        for (int shown : new int[]{20, 23, 23}) {
            scroll.measure(480 | View.MeasureSpec.EXACTLY, 800 | View.MeasureSpec.EXACTLY);
            scroll.layout(0, 0, 480, 800);
            scroll.scrollTo(0, Integer.MAX_VALUE / 2);
            assertEquals(shown, results.getChildCount());
        }
        // Results are newest first: the newest match has timestamp now + 22, so row 0 is "zqcode
        // 22".
        assertEquals("zqcode 22", ((TextView) results.getChildAt(0).findViewById(R.id.rule_match_origin_content)).getText().toString());

        back();
        assertTrue(activity.isFinishing());
        activity = Robolectric.buildActivity(EditRuleActivity.class, open).setup().get();
        type(R.id.edittext_rule_name, "renamed");
        back();
        assertFalse(activity.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    /**
     * A JavaScript action that assigns appName makes each test row show both the original app name
     * and the new one ("Chat" and "Bot"). Of the two notifications, the current one comes first,
     * ahead of the one 30 days old.
     */
    @Test
    public void testedJavaScriptRuleShowsTheNewAppNameNewestFirst() {
        RuleConfiguration rule = new RuleConfiguration(prefs);
        rule.actionMode = "JavaScript";
        rule.actionJavaScript = "appName = 'Bot';";
        rule.saveConfiguration(prefs, app);
        new NotificationHolder("t", "hello", "com.chat", "Chat", System.currentTimeMillis()).saveToSQLite(app);
        new NotificationHolder("t", "old", "com.chat", "Chat", System.currentTimeMillis() - 30 * DateUtils.DAY_IN_MILLIS).saveToSQLite(app);
        activity = Robolectric.buildActivity(EditRuleActivity.class,
                new Intent(app, EditRuleActivity.class).putExtra("rule_index", (int) rule.id)).setup().get();
        activity.findViewById(R.id.button_test_rule).performClick();
        View row = ((LinearLayout) activity.findViewById(R.id.list_test_result)).getChildAt(0);
        assertEquals("hello", ((TextView) row.findViewById(R.id.rule_match_origin_content)).getText().toString());
        assertEquals("Chat", ((TextView) row.findViewById(R.id.rule_match_origin_app_name)).getText().toString());
        assertEquals("Bot", ((TextView) row.findViewById(R.id.rule_match_new_app_name)).getText().toString());
    }
}
