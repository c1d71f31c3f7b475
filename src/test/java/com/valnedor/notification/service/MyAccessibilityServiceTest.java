/*
 * Checks the accessibility service's long-press reading under Robolectric. node() and event()
 * build a fake node tree and a long-click event whose source is that tree, and each test hands the
 * event straight to the service. setUp drops the cached speech singleton, so Speech.engine()
 * returning null proves that nothing was spoken. Reading depends on the long_press_to_read_aloud
 * preference, which the tests commit synchronously before the event is sent.
 */
package com.valnedor.notification.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.Speech;

@RunWith(RobolectricTestRunner.class)
public class MyAccessibilityServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MyAccessibilityService service;

    @Before
    public void setUp() {
        Speech.reset();
        service = Robolectric.setupService(MyAccessibilityService.class);
    }

    @Test
    public void longPressReadsTheVisibleTextOfTheNodeTree() {
        // The root has no text of its own, and only visible nodes count. The expected "Hello
        // world" therefore joins "Hello " and "world" in child order and drops "hidden ".
        AccessibilityNodeInfo root = node("android.widget.FrameLayout", null, true);
        shadowOf(root).addChild(node("android.widget.TextView", "Hello ", true));
        shadowOf(root).addChild(node("android.widget.TextView", "hidden ", false));
        shadowOf(root).addChild(node("android.view.View", "world", true));
        service.onAccessibilityEvent(event(root));
        // Off: nothing is read.
        assertNull(Speech.engine());

        // Once the preference is committed as true, the same event is sent again. Speech.ready()
        // then reports the engine bound, so the text queued by the service is spoken.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("long_press_to_read_aloud", true).commit();
        service.onAccessibilityEvent(event(root));
        assertEquals("Hello world", Speech.ready().getLastSpokenText());
    }

    @Test
    public void nothingToReadAsksTheFloatingButtonToShow() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("long_press_to_read_aloud", true).commit();
        // An image node with null text leaves nothing to read. The service is expected to
        // broadcast the floating-image action instead, and not to create an engine.
        service.onAccessibilityEvent(event(node("android.widget.ImageView", null, true)));
        assertEquals("com.valnedor.notification.service.action.SHOW_FLOATING_IMAGE",
                shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertNull(Speech.engine());
    }

    private static AccessibilityNodeInfo node(String className, String text, boolean visible) {
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        node.setClassName(className);
        node.setText(text);
        node.setVisibleToUser(visible);
        return node;
    }

    private static AccessibilityEvent event(AccessibilityNodeInfo source) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_LONG_CLICKED);
        shadowOf(event).setSourceNode(source);
        return event;
    }
}
