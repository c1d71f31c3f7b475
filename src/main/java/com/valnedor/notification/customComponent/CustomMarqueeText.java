/*
 * Text view whose isFocused always answers true, so marquee scrolling runs without real focus; the
 * three constructors only pass their arguments to the base class.
 */
package com.valnedor.notification.customComponent;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 系统跑马灯需要获取焦点，有焦点时才会开始滚动
 * 本类方法isFocused始终返回true，使文本在未获得焦点时也能滚动
 */
public class CustomMarqueeText extends androidx.appcompat.widget.AppCompatTextView {
    public CustomMarqueeText(Context context) {
        super(context);
    }

    public CustomMarqueeText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomMarqueeText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean isFocused() {
        // Every caller of isFocused on this view gets true, not only the marquee logic.
        return true;
    }

}
