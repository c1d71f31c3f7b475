/*
 * A Builder collects texts, colours, a start time and a callback, and build() hands that builder
 * to a new dialog fragment. onCreateDialog then puts an hour picker (0-23) and a minute picker
 * (0-59), each with a label, into an AlertDialog. On confirm, the callback gets the start time's
 * day with the picked hour and minute and with seconds and milliseconds zeroed; for example, a
 * start of 14:37:12 and a pick of 09:05 gives 09:05:00.000 on that day.
 */
package com.jzxiang.pickerview;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;

import java.util.Calendar;

/**
 * A small working replacement for the wheel time-picker dialog library (com.jzxiang.pickerview)
 * that VolumeFragment was written against (not served by any registry). Only the members
 * VolumeFragment calls: a dialog with an hour picker (0-23) and a minute picker (0-59), set from
 * the current millis; confirming hands that day's time at the picked hour and minute to the
 * callback, cancelling closes it.
 */
public class TimePickerDialog extends DialogFragment {
    private Builder builder;
    private NumberPicker hourPicker;
    private NumberPicker minutePicker;

    public TimePickerDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Re-created by the platform without its builder, so without a callback: not shown again.
        if (builder == null) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar current = Calendar.getInstance();
        current.setTimeInMillis(builder.currentMillis);
        hourPicker = createPicker(23, current.get(Calendar.HOUR_OF_DAY));
        minutePicker = createPicker(59, current.get(Calendar.MINUTE));

        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        layout.addView(hourPicker);
        layout.addView(createLabel(builder.hourText));
        layout.addView(minutePicker);
        layout.addView(createLabel(builder.minuteText));

        return new AlertDialog.Builder(requireContext())
                .setTitle(builder.titleText)
                .setView(layout)
                .setPositiveButton(builder.confirmText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Calendar picked = Calendar.getInstance();
                        picked.setTimeInMillis(builder.currentMillis);
                        picked.set(Calendar.HOUR_OF_DAY, hourPicker.getValue());
                        picked.set(Calendar.MINUTE, minutePicker.getValue());
                        picked.set(Calendar.SECOND, 0);
                        picked.set(Calendar.MILLISECOND, 0);
                        builder.callback.onDateSet(TimePickerDialog.this, picked.getTimeInMillis());
                    }
                })
                .setNegativeButton(builder.cancelText, null)
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (builder != null && builder.themeColor != 0 && getDialog() instanceof AlertDialog) {
            AlertDialog dialog = (AlertDialog) getDialog();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(builder.themeColor);
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(builder.themeColor);
        }
    }

    private NumberPicker createPicker(int max, int value) {
        NumberPicker picker = new NumberPicker(requireContext());
        picker.setMinValue(0);
        picker.setMaxValue(max);
        picker.setValue(value);
        picker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int number) {
                return String.format("%02d", number);
            }
        });
        picker.setWrapSelectorWheel(builder.cyclic);
        // Wheel text colour and size can be set from Android 10 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (builder.selectedTextColor != 0) picker.setTextColor(builder.selectedTextColor);
            if (builder.textSize > 0) {
                picker.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, builder.textSize, getResources().getDisplayMetrics()));
            }
        }
        return picker;
    }

    private TextView createLabel(String text) {
        TextView label = new TextView(requireContext());
        label.setText(text);
        if (builder.normalTextColor != 0) label.setTextColor(builder.normalTextColor);
        if (builder.textSize > 0) label.setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.textSize);
        label.setPadding(8, 0, 24, 0);
        return label;
    }

    public static class Builder {
        private OnDateSetListener callback;
        private String titleText;
        private String confirmText;
        private String cancelText;
        private String hourText;
        private String minuteText;
        private boolean cyclic;
        private Type type = Type.HOURS_MINS;
        private long currentMillis = System.currentTimeMillis();
        private int themeColor;
        private int normalTextColor;
        private int selectedTextColor;
        private int textSize;

        public Builder setCallBack(OnDateSetListener callback) {
            this.callback = callback;
            return this;
        }

        public Builder setTitleStringId(String titleText) {
            this.titleText = titleText;
            return this;
        }

        public Builder setSureStringId(String confirmText) {
            this.confirmText = confirmText;
            return this;
        }

        public Builder setCancelStringId(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public Builder setHourText(String hourText) {
            this.hourText = hourText;
            return this;
        }

        public Builder setMinuteText(String minuteText) {
            this.minuteText = minuteText;
            return this;
        }

        public Builder setCyclic(boolean cyclic) {
            this.cyclic = cyclic;
            return this;
        }

        /**
         * The type is stored but never read: this stub always shows only hour and minute wheels,
         * whereas the library picks which wheels to show from the type.
         */
        public Builder setType(Type type) {
            this.type = type;
            return this;
        }

        public Builder setCurrentMillseconds(long currentMillis) {
            this.currentMillis = currentMillis;
            return this;
        }

        public Builder setThemeColor(int themeColor) {
            this.themeColor = themeColor;
            return this;
        }

        public Builder setWheelItemTextNormalColor(int normalTextColor) {
            this.normalTextColor = normalTextColor;
            return this;
        }

        public Builder setWheelItemTextSelectorColor(int selectedTextColor) {
            this.selectedTextColor = selectedTextColor;
            return this;
        }

        public Builder setWheelItemTextSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        public TimePickerDialog build() {
            TimePickerDialog dialog = new TimePickerDialog();
            dialog.builder = this;
            return dialog;
        }
    }
}
