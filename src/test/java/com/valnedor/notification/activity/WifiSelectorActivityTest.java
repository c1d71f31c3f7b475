/*
 * Exercises WifiSelectorActivity on networks saved with WifiInfo.saveAll. Names passed in
 * "selected_wifi" start checked, the search box filters rows, a row click toggles its checkbox,
 * the add menu takes a name from a MaterialDialog input, and finishing returns the checked names.
 * row is used by ssid and checked: it forces a layout so that view holders exist before a row's
 * text or checkbox is read.
 */
package com.valnedor.notification.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.afollestad.materialdialogs.input.DialogInputExtKt;
import com.google.android.material.appbar.MaterialToolbar;
import com.valnedor.notification.R;
import com.valnedor.notification.bean.WifiInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class WifiSelectorActivityTest {
    /**
     * RecyclerView binds holders only during layout. Idling first applies pending adapter changes,
     * then a 480×800 layout binds the visible rows. A position that is not laid out yields null.
     */
    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position);
    }

    private static String ssid(RecyclerView list, int position) {
        return ((TextView) row(list, position).itemView.findViewById(R.id.wifi_item_ssid)).getText().toString();
    }

    private static boolean checked(RecyclerView list, int position) {
        return ((CheckBox) row(list, position).itemView.findViewById(R.id.wifi_item_checked)).isChecked();
    }

    @Test
    public void listsStoredWifiSearchesTogglesAddsAndHandsSelectionBack() {
        // Three networks are saved with signal levels -40, -60 and -80, and "Office" is
        // preselected.
        WifiInfo.saveAll(new ArrayList<>(Arrays.asList(new WifiInfo("Home", -40), new WifiInfo("Office", -60), new WifiInfo("Cafe", -80))));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WifiSelectorActivity.class)
                .putStringArrayListExtra("selected_wifi", new ArrayList<>(Arrays.asList("Office")));
        WifiSelectorActivity activity = Robolectric.buildActivity(WifiSelectorActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.wifi_list);
        assertEquals(3, list.getAdapter().getItemCount());
        // With no search text, Home is at row 0 and Office, checked, is at row 1.
        assertEquals("Home", ssid(list, 0));
        assertFalse(checked(list, 0));
        assertEquals("Office", ssid(list, 1));
        assertTrue(checked(list, 1));

        EditText search = activity.findViewById(R.id.search_wifi);
        // "af" matches only "Cafe".
        search.setText("af");
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Cafe", ssid(list, 0));
        row(list, 0).itemView.performClick();
        assertTrue(checked(list, 0));
        // Clearing the search shows all three again. The final result set shows that the row at
        // position 1 clicked here is Office, now unchecked.
        search.setText("");
        assertEquals(3, list.getAdapter().getItemCount());
        row(list, 1).itemView.performClick();
        assertFalse(checked(list, 1));

        ((MaterialToolbar) activity.findViewById(R.id.wifi_top_menu)).getMenu().performIdentifierAction(R.id.add_wifi, 0);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        DialogInputExtKt.getInputField(dialog).setText("Gym");
        DialogActionExtKt.getActionButton(dialog, WhichButton.POSITIVE).performClick();
        // The new network becomes a fourth row at the top and starts checked.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Gym", ssid(list, 0));
        assertTrue(checked(list, 0));

        activity.finishAfterTransition();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The results are compared as sets, so order is not tested. Home was never checked and
        // Office was unchecked, which leaves Cafe and Gym.
        assertEquals(new HashSet<>(Arrays.asList("Cafe", "Gym")),
                new HashSet<>(shadowOf(activity).getResultIntent().getStringArrayListExtra("selected_wifi")));
    }

    /**
     * Saves the same three networks and opens the activity with one name preselected.
     */
    private static WifiSelectorActivity open(String selected) {
        WifiInfo.saveAll(new ArrayList<>(Arrays.asList(new WifiInfo("Home", -40), new WifiInfo("Office", -60), new WifiInfo("Cafe", -80))));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WifiSelectorActivity.class)
                .putStringArrayListExtra("selected_wifi", new ArrayList<>(Arrays.asList(selected)));
        return Robolectric.buildActivity(WifiSelectorActivity.class, intent).setup().get();
    }

    @Test
    public void filteringSortsBySelection() {
        WifiSelectorActivity activity = open("Home");
        ((EditText) activity.findViewById(R.id.search_wifi)).setText("e");
        RecyclerView list = activity.findViewById(R.id.wifi_list);
        assertEquals("Office", ssid(list, 0));
        assertEquals("Cafe", ssid(list, 1));
        assertEquals("Home", ssid(list, 2));
    }

    @Test
    public void addingANetworkReportsTheRemovalOfTheRowsShownBefore() {
        WifiSelectorActivity activity = open("Office");
        // A one-element array lets the anonymous observer write a value that the test can read.
        int[] removed = {-1};
        activity.adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                removed[0] = itemCount;
            }
        });
        ((MaterialToolbar) activity.findViewById(R.id.wifi_top_menu)).getMenu().performIdentifierAction(R.id.add_wifi, 0);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        DialogInputExtKt.getInputField(dialog).setText("Gym");
        DialogActionExtKt.getActionButton(dialog, WhichButton.POSITIVE).performClick();
        // The observer keeps the count of the last removal it sees. Adding is expected to report
        // the three rows shown before as removed, followed by four items.
        assertEquals(3, removed[0]);
        assertEquals(4, activity.adapter.getItemCount());
    }
}
