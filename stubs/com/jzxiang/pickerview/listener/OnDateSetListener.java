package com.jzxiang.pickerview.listener;

import com.jzxiang.pickerview.TimePickerDialog;

/**
 * A small working replacement, part of the stand-in for the wheel time-picker dialog library
 * (com.jzxiang.pickerview) that VolumeFragment was written against (not served by any registry):
 * told the picked time when the user confirms a TimePickerDialog.
 */
public interface OnDateSetListener {
    void onDateSet(TimePickerDialog dialog, long millisecondsTime);
}
