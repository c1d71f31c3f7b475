/*
 * Preference group that can be declared in XML; both constructors pass context, attributes and,
 * when given, the style straight to PreferenceGroup and add nothing else.
 */
package com.valnedor.notification.customComponent;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.PreferenceGroup;

/**
 * 继承PreferenceGroup的自定义分组
 */
public class MyPreferenceCategory extends PreferenceGroup {
    public MyPreferenceCategory(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
