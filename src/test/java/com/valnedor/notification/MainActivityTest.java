package com.valnedor.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.valnedor.notification.fragment.OnlineRulesFragment;
import com.valnedor.notification.fragment.RulesFragment;
import com.valnedor.notification.fragment.SettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void launcherOpensMainActivityWithThreeTabs() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        assertEquals(MainActivity.class.getName(), found.get(0).activityInfo.name);
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppContext);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BottomNavigationView navigation = activity.findViewById(R.id.bottom_navigation);
        assertEquals(3, navigation.getMenu().size());
        assertTrue(shown(activity) instanceof SettingsFragment);
        navigation.setSelectedItemId(R.id.page_rules);
        assertTrue(shown(activity) instanceof RulesFragment);
        navigation.setSelectedItemId(R.id.page_online_rules);
        assertTrue(shown(activity) instanceof OnlineRulesFragment);
        navigation.setSelectedItemId(R.id.page_settings);
        assertTrue(shown(activity) instanceof SettingsFragment);
    }

    private Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }
}
