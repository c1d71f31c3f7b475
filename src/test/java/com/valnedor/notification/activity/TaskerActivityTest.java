/*
 * Checks TaskerActivity as a plug-in edit screen. The EDIT_SETTING action resolves to it, its
 * switch starts from the bundle the host passes back (on when there is none), and saving returns
 * RESULT_OK with a bundle holding the switch state and a matching blurb. save opens the screen,
 * checks the switch, presses save and returns the result intent.
 */
package com.valnedor.notification.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.SwitchCompat;

import com.valnedor.notification.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TaskerActivityTest {
    /**
     * "BUNDLE" and "BLURB" are appended to this prefix to form the extra keys.
     */
    private static final String EXTRA = "com.twofortyfouram.locale.intent.extra.";

    /**
     * The switch is compared before save is pressed and is never toggled, so the saved value must
     * equal the starting value.
     */
    private Intent save(Intent edit, boolean expectChecked) {
        TaskerActivity activity = Robolectric.buildActivity(TaskerActivity.class, edit).setup().get();
        assertEquals(expectChecked, ((SwitchCompat) activity.findViewById(R.id.switch_tasker_service)).isChecked());
        activity.findViewById(R.id.button_save_tasker_config).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    @Test
    public void saveReturnsTheBundleAndBlurbOfTheSwitchStartingFromTheSavedBundle() {
        Intent edit = new Intent("com.twofortyfouram.locale.intent.action.EDIT_SETTING")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(TaskerActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(edit, 0).activityInfo.name);

        // The first run gets a copy of the intent made before any bundle is added, so the switch
        // is expected to start checked.
        Intent result = save(new Intent(edit), true);
        assertTrue(result.getBundleExtra(EXTRA + "BUNDLE").getBoolean("tasker_config_service_switch"));
        assertEquals("开启播报服务", result.getStringExtra(EXTRA + "BLURB"));

        // Editing a saved action: the host hands its bundle back.
        Bundle off = new Bundle();
        off.putBoolean("tasker_config_service_switch", false);
        // Adding the extra to the original intent means this run carries a bundle with the switch
        // off.
        result = save(edit.putExtra(EXTRA + "BUNDLE", off), false);
        // The default of true makes a missing key fail, so the key must be stored as false.
        assertFalse(result.getBundleExtra(EXTRA + "BUNDLE").getBoolean("tasker_config_service_switch", true));
        assertEquals("关闭播报服务", result.getStringExtra(EXTRA + "BLURB"));
    }
}
