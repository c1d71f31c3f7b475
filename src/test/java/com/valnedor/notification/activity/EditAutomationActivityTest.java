/*
 * Robolectric tests that drive EditAutomationActivity through creating a scenario from the current
 * settings, filling chips from the Wi-Fi and app pickers, reloading a stored AutomationConf,
 * confirming on back, deleting, and opening help. setUp installs a fake package labelled "Mail"
 * and seeds preferences, so a new screen starts with one selected app and the service enabled.
 * Each test reads its outcome back through AutomationConf.getAutomationConfs or the activity's
 * automationConf field. The idle helper runs queued main-looper work, such as spinner selection
 * callbacks and dialog clicks, before the assertions that depend on it.
 */
package com.valnedor.notification.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.valnedor.notification.AppContext;
import com.valnedor.notification.R;
import com.valnedor.notification.bean.AutomationConf;
import com.valnedor.notification.bean.WifiInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class EditAutomationActivityTest {
    /**
     * Package of the fake app installed in setUp and stored as the only notification app; its
     * label "Mail" is the text its chip shows.
     */
    private static final String MAIL = "org.example.mail";
    /**
     * Entries of R.array.wifi_match_type, so tests compare the stored match type with the resource
     * strings; a spinner position indexes straight into this array.
     */
    private String[] matchTypes;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = MAIL;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = MAIL;
        info.applicationInfo.nonLocalizedLabel = "Mail";
        // Installing through the shadow package manager lets the label lookup resolve to "Mail";
        // the last test shows that a package which is not installed gets no chip.
        shadowOf(app.getPackageManager()).installPackage(info);
        matchTypes = app.getResources().getStringArray(R.array.wifi_match_type);
        // These preferences are the live settings that a new scenario copies: one app in
        // "notification_apps" and "service_enabled" set to true.
        AppContext.getPreferences().edit().putStringSet("notification_apps", Collections.singleton(MAIL))
                .putBoolean("service_enabled", true).putBoolean("headset_only", false).apply();
    }

    /**
     * Spinner selection listeners and other posted work run only when the main looper is idled, so
     * visibility checks after setSelection must come after this call.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * Each test stores a single scenario, so index 0 is the one just saved or loaded.
     */
    private static AutomationConf stored() {
        return AutomationConf.getAutomationConfs().get(0);
    }

    /**
     * With no "automation_id" extra, the screen starts a new scenario: its name comes from
     * R.string.no_name and its switches and app chips come from preferences. Spinner positions 0,
     * 1 and 2 then switch which Wi-Fi group is visible, and save persists the edits.
     */
    @Test
    public void newScenarioStartsFromLiveSettingsAndSaves() {
        EditAutomationActivity activity = Robolectric.buildActivity(EditAutomationActivity.class).setup().get();
        idle();
        assertEquals(activity.getString(R.string.no_name), activity.nameInput.getText().toString());
        assertTrue(((SwitchMaterial) activity.findViewById(R.id.matchServiceSwitch)).isChecked());
        SwitchMaterial headset = activity.findViewById(R.id.switch_headset_mode);
        assertTrue(headset.isChecked());
        assertEquals("Mail", ((Chip) ((ChipGroup) activity.findViewById(R.id.appGroup)).getChildAt(0)).getText().toString());
        // the default match type is the spinner's first entry: the include list
        Spinner spinner = activity.findViewById(R.id.spinner_match_type);
        assertEquals(0, spinner.getSelectedItemPosition());
        assertEquals(View.VISIBLE, shown(activity, R.id.wifiGroup));
        assertEquals(View.GONE, shown(activity, R.id.excludeWifiGroup));
        // Position 1 swaps the groups: the include chips are hidden and the exclude chips are
        // shown.
        spinner.setSelection(1);
        idle();
        assertEquals(View.GONE, shown(activity, R.id.wifiGroup));
        assertEquals(View.VISIBLE, shown(activity, R.id.excludeWifiGroup));
        // At position 2, neither chip group nor the select button is shown.
        spinner.setSelection(2);
        idle();
        assertEquals(View.GONE, shown(activity, R.id.excludeWifiGroup));
        assertEquals(View.GONE, shown(activity, R.id.wifiSelectButton));

        headset.performClick();
        activity.nameInput.setText("Home");
        activity.findViewById(R.id.button_save).performClick();
        // Saving a new scenario finishes the screen at once, with no confirmation.
        assertTrue(activity.isFinishing());
        AutomationConf saved = stored();
        assertEquals("Home", saved.automation_name);
        assertTrue(saved.headset_mode_enabled);
        assertTrue(saved.service_enabled);
        // The match type is stored as the array's string at the selected position, not as the
        // index.
        assertEquals(matchTypes[2], saved.wifi_match_type);
        assertEquals(Collections.singletonList(MAIL), saved.selected_app_list);
    }

    /**
     * Two saved networks give the Wi-Fi picker rows Home (position 0) and Cafe (position 1). The
     * Wi-Fi picker uses request code 0 and the app picker uses request code 1; their results
     * become chips.
     */
    @Test
    public void pickersFillChipsAndChipsRemoveOnClose() {
        WifiInfo.saveAll(new ArrayList<>(Arrays.asList(new WifiInfo("Home", -40), new WifiInfo("Cafe", -70))));
        EditAutomationActivity activity = Robolectric.buildActivity(EditAutomationActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);

        activity.findViewById(R.id.wifiSelectButton).performClick();
        ShadowActivity.IntentForResult wifiRequest = shadow.getNextStartedActivityForResult();
        assertEquals(0, wifiRequest.requestCode);
        assertEquals(WifiSelectorActivity.class.getName(), wifiRequest.intent.getComponent().getClassName());
        // the real picker: tap "Cafe", then back (on a device back ends in finishAfterTransition)
        WifiSelectorActivity picker = Robolectric.buildActivity(WifiSelectorActivity.class, wifiRequest.intent).setup().get();
        idle();
        RecyclerView list = picker.findViewById(R.id.wifi_list);
        // Position 1 is "Cafe", so that network is the one selected.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        picker.finishAfterTransition();
        // Passes the picker's own result code and intent to the editor's onActivityResult, as the
        // system would after the picker finishes.
        shadow.receiveResult(wifiRequest.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ChipGroup wifiGroup = activity.findViewById(R.id.wifiGroup);
        assertEquals("Cafe", ((Chip) wifiGroup.getChildAt(0)).getText().toString());
        assertEquals(Collections.singletonList("Cafe"), activity.automationConf.selected_wifi_list);

        activity.findViewById(R.id.appSelectButton).performClick();
        ShadowActivity.IntentForResult appRequest = shadow.getNextStartedActivityForResult();
        assertEquals(1, appRequest.requestCode);
        assertEquals(InstalledAppsActivity.class.getName(), appRequest.intent.getComponent().getClassName());
        // The current selection goes to the app picker under "selected_packages", so the picker
        // opens with MAIL already chosen.
        assertEquals(Collections.singletonList(MAIL), appRequest.intent.getStringArrayListExtra("selected_packages"));
        // Both returned packages are installed (MAIL and the test app itself), so each gets a
        // chip: 2 in total.
        shadow.receiveResult(appRequest.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("selected_packages",
                new ArrayList<>(Arrays.asList(MAIL, activity.getPackageName()))));
        ChipGroup appGroup = activity.findViewById(R.id.appGroup);
        assertEquals(2, appGroup.getChildCount());

        ((Chip) wifiGroup.getChildAt(0)).performCloseIconClick();
        ((Chip) appGroup.getChildAt(0)).performCloseIconClick();
        // A chip's close icon removes both the chip and its entry in the matching list of
        // automationConf.
        assertEquals(0, wifiGroup.getChildCount());
        assertTrue(activity.automationConf.selected_wifi_list.isEmpty());
        assertEquals(1, appGroup.getChildCount());
        // Closing app chip 0 (MAIL) leaves only the test app's package.
        assertEquals(Collections.singletonList(activity.getPackageName()), activity.automationConf.selected_app_list);
    }

    /**
     * A stored scenario opens from the "automation_id" extra. Back finishes straight away when
     * nothing changed; after an edit, back shows a dialog whose negative button discards the edit.
     * Delete removes the stored scenario.
     */
    @Test
    public void storedScenarioLoadsBackAsksOnlyAfterChangesAndDeletes() {
        AutomationConf conf = new AutomationConf();
        conf.automation_name = "Work";
        conf.headset_mode_enabled = true;
        // matchTypes[1] is stored as a string and loads back as spinner position 1, with "Office"
        // shown among the exclude chips.
        conf.wifi_match_type = matchTypes[1];
        conf.selected_wifi_list_exclude.add("Office");
        conf.save();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditAutomationActivity.class).putExtra("automation_id", conf.id);

        EditAutomationActivity unchanged = Robolectric.buildActivity(EditAutomationActivity.class, intent).setup().get();
        idle();
        assertEquals("Work", unchanged.nameInput.getText().toString());
        assertFalse(((SwitchMaterial) unchanged.findViewById(R.id.switch_headset_mode)).isChecked());
        assertEquals(1, ((Spinner) unchanged.findViewById(R.id.spinner_match_type)).getSelectedItemPosition());
        assertEquals("Office", ((Chip) ((ChipGroup) unchanged.findViewById(R.id.excludeWifiGroup)).getChildAt(0)).getText().toString());
        pressBack(unchanged);
        assertTrue(unchanged.isFinishing());

        EditAutomationActivity changed = Robolectric.buildActivity(EditAutomationActivity.class, intent).setup().get();
        idle();
        changed.nameInput.setText("Work 2");
        pressBack(changed);
        // The edited name makes back show a dialog instead of finishing.
        assertFalse(changed.isFinishing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(changed.isFinishing());
        // The negative button finished the screen without saving, so the stored name is still
        // "Work".
        assertEquals("Work", stored().automation_name);

        EditAutomationActivity deleting = Robolectric.buildActivity(EditAutomationActivity.class, intent).setup().get();
        // Delete needs no confirmation: it finishes the screen and empties the stored list.
        deleting.findViewById(R.id.button_delete).performClick();
        assertTrue(deleting.isFinishing());
        assertTrue(AutomationConf.getAutomationConfs().isEmpty());
    }

    @Test
    public void closingAChipAfterAnUninstalledAppRemovesThatChip() {
        PackageInfo news = new PackageInfo();
        news.packageName = "org.example.news";
        news.applicationInfo = new ApplicationInfo();
        news.applicationInfo.packageName = news.packageName;
        news.applicationInfo.nonLocalizedLabel = "News";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(news);
        AutomationConf conf = new AutomationConf();
        conf.selected_app_list = new ArrayList<>(Arrays.asList("org.example.gone", MAIL, news.packageName));
        conf.save();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditAutomationActivity.class).putExtra("automation_id", conf.id);
        EditAutomationActivity activity = Robolectric.buildActivity(EditAutomationActivity.class, intent).setup().get();
        ChipGroup appGroup = activity.findViewById(R.id.appGroup);
        // Of three stored packages only two are installed, so there are two chips: Mail at 0 and
        // News at 1. Chip indexes therefore differ from list indexes: chip 1 is list entry 2, and
        // closing it removes "org.example.news" while the uninstalled package stays in the list.
        assertEquals(2, appGroup.getChildCount());

        ((Chip) appGroup.getChildAt(1)).performCloseIconClick();
        assertEquals(1, appGroup.getChildCount());
        assertEquals("Mail", ((Chip) appGroup.getChildAt(0)).getText().toString());
        assertEquals(Arrays.asList("org.example.gone", MAIL), activity.automationConf.selected_app_list);
    }

    /**
     * Sends a full down/up pair as a real key press would, then idles so a posted finish or dialog
     * has taken effect before the caller checks.
     */
    private static void pressBack(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /**
     * The help menu item starts MarkdownViewActivity with a "url" extra that points at a .md page.
     */
    @Test
    public void helpMenuOpensTheGuide() {
        EditAutomationActivity activity = Robolectric.buildActivity(EditAutomationActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.action_help);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MarkdownViewActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getStringExtra("url").endsWith(".md"));
    }
}
