/*
 * Exercises the rules page of the main activity against rules held in default shared preferences.
 * The first test follows one stored rule through opening the editor, toggling its switch, copying
 * it through the row's popup menu and importing it from the clipboard, then deleting through the
 * confirmation dialog. The second checks that a tap on the area after the last row starts nothing.
 * The helpers read the activity and list fields, so each test sets both before calling click or
 * menu.
 */
package com.valnedor.notification.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.*;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.valnedor.notification.MainActivity;
import com.valnedor.notification.R;
import com.valnedor.notification.activity.EditRuleActivity;
import com.valnedor.notification.bean.RuleConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RulesFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private MainActivity activity;
    private ListView list;

    /**
     * Clicks a view of the activity, then drains the main looper so posted work such as list
     * refreshes and toasts has run before the next assertion.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the popup of the first row's option button and picks the given item by calling the
     * popup's listener directly; rows are populated first so that getChildAt finds a child.
     */
    private void menu(int item) {
        shadowOf(list).populateItems();
        list.getChildAt(0).findViewById(R.id.image_button_rule_option).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listAddToggleCopyImportAndDelete() {
        RuleConfiguration stored = new RuleConfiguration(prefs);
        stored.ruleName = "mute ads";
        // stored.id is later expected as the id the list passes to the editor and, after the
        // delete, as the id that is gone.
        stored.saveConfiguration(prefs, app);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.page_rules);
        list = activity.findViewById(R.id.list_rules);
        assertEquals("mute ads", ((RuleConfiguration) list.getItemAtPosition(0)).ruleName);
        click(R.id.button_add_rule);
        assertEquals(EditRuleActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        shadowOf(list).performItemClick(0);
        // Tapping an own rule passes its id, under rule_index, to the editor it starts.
        assertEquals((int) stored.id, shadowOf(app).getNextStartedActivity().getIntExtra("rule_index", -1));

        shadowOf(list).populateItems();
        // The switch of the only row is expected to deactivate the rule in storage, not just in
        // the view.
        list.getChildAt(0).findViewById(R.id.switch_rule).performClick();
        assertFalse(RuleConfiguration.getRuleConfigurations(prefs).get(0).isActivate);

        // Copy puts the rule's JSON on the clipboard; importing it stores a copy under a new id.
        menu(R.id.rule_operation_copy);
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        // The clip must equal the JSON of the rule as re-read, because the switch has changed it
        // since it was stored.
        assertEquals(RuleConfiguration.getRuleConfigurations(prefs).get(0).toJson(), clipboard.getPrimaryClip().getItemAt(0).getText());
        click(R.id.button_add_rule_from_clipboard);
        List<RuleConfiguration> rules = RuleConfiguration.getRuleConfigurations(prefs);
        assertEquals("mute ads", rules.get(1).ruleName);
        // The import is appended second with a different id, and the list shows that id at
        // position 1, so the page was refreshed.
        assertNotEquals(rules.get(0).id, rules.get(1).id);
        assertEquals(rules.get(1).id, ((RuleConfiguration) list.getItemAtPosition(1)).id);
        // Malformed JSON and a blank string both give the same toast text; a cleared clipboard
        // gets a different message.
        clipboard.setPrimaryClip(ClipData.newPlainText("x", "{not json"));
        click(R.id.button_add_rule_from_clipboard);
        assertEquals("剪贴板中JSON数据格式不正确", ShadowToast.getTextOfLatestToast());
        clipboard.setPrimaryClip(ClipData.newPlainText("x", " "));
        // Resetting the toasts makes the next assertion see a new toast rather than the one left
        // by the malformed case.
        ShadowToast.reset();
        click(R.id.button_add_rule_from_clipboard);
        assertEquals("剪贴板中JSON数据格式不正确", ShadowToast.getTextOfLatestToast());
        clipboard.clearPrimaryClip();
        click(R.id.button_add_rule_from_clipboard);
        assertEquals("剪贴板内容为空", ShadowToast.getTextOfLatestToast());

        // The first row is the original rule; after the dialog's negative button is pressed only
        // one rule remains and it is not stored, so that button carries out the delete.
        menu(R.id.rule_operation_del);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        rules = RuleConfiguration.getRuleConfigurations(prefs);
        assertEquals(1, rules.size());
        assertEquals(rules.get(0).id, ((RuleConfiguration) list.getItemAtPosition(0)).id);
        assertNotEquals(stored.id, rules.get(0).id);
    }

    @Test
    public void blankFooterTapAndPageMadeByTheNoArgumentConstructor() {
        new RuleConfiguration(prefs).saveConfiguration(prefs, app);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Swaps in a page made by the no-argument constructor and commits it at once, so the list
        // exists for the lookup below.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content, new RulesFragment()).commitNow();
        list = activity.findViewById(R.id.list_rules);
        // An exact 480 by 800 measure and layout give the children real positions; with one stored
        // rule, child 1 is the view after that row.
        list.measure(480 | View.MeasureSpec.EXACTLY, 800 | View.MeasureSpec.EXACTLY);
        list.layout(0, 0, 480, 800);
        View footer = list.getChildAt(1);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // A down then an up 10 pixels into that view make a tap, and one second of looper time
            // lets any delayed handling run before checking that nothing was started.
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100, footer.getTop() + 10, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
