/*
 * Float-valued seek bar preference: the slider works in whole steps, and progress p maps to
 * minValue + p * step. The constructor reads range, step and display format from XML attributes.
 * onGetDefaultValue and onSetInitialValue set currentValue from the stored float or the XML
 * default, and onBindViewHolder places the slider from it. While dragging only the label changes;
 * currentValue is set and stored in onStopTrackingTouch.
 */
package com.valnedor.notification.customComponent;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.Preference;

import com.valnedor.notification.R;

import androidx.preference.PreferenceViewHolder;

/**
 * 可以实现 浮点数 设置的SeekBarPreference
 */
public class MySeekBarPreference extends Preference
        implements SeekBar.OnSeekBarChangeListener {
    public SeekBar seekBar = null;//拖拽滑条
    public TextView valueText = null;//显示文本
    public float lastRawValue = 0f;//上次的原始值

    public float currentValue = 0f;//当前值
    public float minValue;//最小值(包括)
    public float maxValue;//最大值(包括)
    /**
     * Must be non-zero, since every conversion between value and progress divides or multiplies by
     * it.
     */
    public float step;//步长
    public String format;//显示格式

    public MySeekBarPreference(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        //设置layout
        setLayoutResource(R.layout.preference_float_seekbar);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FloatSeekBarPreference, defStyle, defStyleRes);
        minValue = a.getFloat(R.styleable.FloatSeekBarPreference_floatMin, 0F);//最小值
        maxValue = a.getFloat(R.styleable.FloatSeekBarPreference_floatMax, 1F);//最大值
        step = a.getFloat(R.styleable.FloatSeekBarPreference_floatStep, 0.1f);//步长，默认0.1
        format = a.getString(R.styleable.FloatSeekBarPreference_floatFormat);//显示格式
        if (format == null) {
            //默认为 %3.1f，一位小数
            format = "%3.1f";
        }
        // The TypedArray is released here, so no attribute may be read from it after this point.
        a.recycle();
    }

    public MySeekBarPreference(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public MySeekBarPreference(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.seekBarPreferenceStyle);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View view = holder.itemView;
        seekBar = (SeekBar) holder.findViewById(R.id.seekBar);
        valueText = (TextView) holder.findViewById(R.id.seekBarValueTextView);
        seekBar.setOnSeekBarChangeListener(this);
        // The slider maximum is the number of whole steps in the range, truncated; for example min
        // 0, max 1 and step 0.25 give 4.
        seekBar.setMax((int) ((maxValue - minValue) / step));//设置最大值
        // Progress is truncated too, so a value between steps sits at the step below: 0.6 with
        // step 0.25 gives (int) 2.4 = 2, which is position 0.5, while the label still shows 0.6.
        seekBar.setProgress((int) ((currentValue - minValue) / step));//显示进度
        seekBar.setEnabled(isEnabled());
        if (format == null) {
            //默认为 %3.1f，一位小数
            format = "%3.1f";
        }
        valueText.setText(String.format(format, currentValue));
    }

    @Override
    public Object onGetDefaultValue(TypedArray a, int index) {
        //缓存原始值，作为初始值的后备
        lastRawValue = a.getFloat(index, 0f);
        return lastRawValue;
    }

    @Override
    public void onSetInitialValue(Object defaultValue) {
        //defaultValue不是Float时使用缓存的原始值，再读取已保存的值
        float fallbackValue = lastRawValue;
        if (defaultValue instanceof Float) {
            fallbackValue = (Float) defaultValue;
        }
        //初始化currentValue值
        currentValue = getPersistedFloat(fallbackValue);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        //拖动进度变化时
        if (!fromUser) {
            // Programmatic changes, such as setProgress in onBindViewHolder, leave the label
            // alone.
            return;
        }

        // For example min 0, step 0.25 and progress 3 give 0.75; currentValue and storage are not
        // touched until the drag stops.
        float newValue = minValue + progress * step;
        valueText.setText(String.format(format, newValue));

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        //(1) 拖拽刚开始
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        //(2) 人工操作停止
        float newValue = minValue + seekBar.getProgress() * step;
        //保存值
        currentValue = newValue;
        persistFloat(newValue);
    }


}
