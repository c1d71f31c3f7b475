package timewheel;

/**
 * A small working replacement, part of the stand-in for the wheel time-picker dialog library that
 * VolumeFragment was written against (not served by any registry): told the picked time when the
 * user confirms a TimeWheelDialog.
 */
public interface OnTimePickedListener {
    void onTimePicked(TimeWheelDialog dialog, long millisecondsTime);
}
