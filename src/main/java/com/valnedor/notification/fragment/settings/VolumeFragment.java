/*
 * Builds the volume settings screen from an XML preference resource, attaches summaries and
 * listeners to the preferences it looks up, and keeps a daily service time window in default
 * SharedPreferences. onCreatePreferences fills the preference fields and prefs, and onResume and
 * the listeners use them afterwards, so it must run first. Changing the audio stream preference
 * posts a delayed main-thread message that speaks a sample tip through ClipStore. Tapping the time
 * range opens a start-time picker and then an end-time picker; each writes an hour and a minute
 * integer to prefs, and the range summary is rebuilt from those four integers.
 */
package com.valnedor.notification.fragment.settings;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.SeekBarPreference;
import androidx.preference.SwitchPreferenceCompat;

import com.valnedor.notification.AppContext;
import com.valnedor.notification.R;
import com.valnedor.notification.bean.AppConfig;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import unnamed.BasePreferenceFragment;
import unnamed.ClipStore;
import unnamed.ColorUtil;
import com.jzxiang.pickerview.listener.OnDateSetListener;
import com.jzxiang.pickerview.data.Type;
import androidx.preference.PreferenceManager;
import com.jzxiang.pickerview.TimePickerDialog;

public class VolumeFragment extends BasePreferenceFragment {

    public ListPreference musicHandlerPref;
    public SwitchPreferenceCompat closeAtNightPref;
    public Preference timeRangePref;
    public ListPreference volumeStreamPref;
    public SeekBarPreference lockVolumePref;
    public SharedPreferences prefs;
    /**
     * Bound to the main looper so the spoken sample is requested from the UI thread; only what
     * code 15 triggers anything, reading the stream_changed_tips string aloud, and every other
     * code is ignored.
     */
    public Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 15) {
                ClipStore.getInstance(AppContext.getAppContext()).speakSample(AppContext.getAppResources().getString(R.string.stream_changed_tips));
            }
        }
    };

    /**
     * The preference argument is not used; the label comes from the current value of
     * musicHandlerPref, and any value other than keep, pause or duck gets the unknown string.
     */
    private CharSequence getMusicHandlerSummary(Preference preference) {
        Resources res = getResources();
        switch (musicHandlerPref.getValue()) {
            case "keep":
                return res.getString(R.string.bg_music_keep);
            case "pause":
                return res.getString(R.string.bg_music_pause);
            case "duck":
                return res.getString(R.string.bg_music_duck);
            default:
                return res.getString(R.string.unknown);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Visibility is set again on each resume from the switch's saved state, so the range row
        // matches the switch even if the value changed while the screen was away.
        timeRangePref.setVisible(closeAtNightPref.isChecked());
        volumeStreamPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Removing any pending 15 before posting again debounces the tip. Two stream
                // changes 200 ms apart give one sample, 500 ms after the second change. The delay
                // also lets the message run after returning true has let the preference save the
                // new value.
                messageHandler.removeMessages(15);
                messageHandler.sendEmptyMessageDelayed(15, 500);
                return true;
            }
        });
        // The summary is read from prefs rather than from the ListPreference, so it shows whatever
        // string is stored under volume_stream.
        volumeStreamPref.setSummaryProvider(new Preference.SummaryProvider() {
            @Override
            public CharSequence provideSummary(Preference preference) {
                return getVolumeStreamSummary();
            }
        });
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The keys below must match the ids in preference_volume, and the field types assume the
        // widget types declared there.
        setPreferencesFromResource(R.xml.preference_volume, rootKey);
        musicHandlerPref = findPreference("background_music_handler");
        closeAtNightPref = findPreference("close_at_night_enabled");
        timeRangePref = findPreference("service_enabled_time_range");
        volumeStreamPref = findPreference("volume_stream");
        lockVolumePref = findPreference("lock_volume_value");
        // Same default store that getServiceTimeSummary, getVolumeStreamSummary and the picker
        // callbacks read and write.
        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

        musicHandlerPref.setSummaryProvider(preference -> {
            return getMusicHandlerSummary(preference);
        });
        closeAtNightPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // For a switch, newValue is a Boolean, so equals(true) is true only when it is
                // being turned on.
                timeRangePref.setVisible(newValue.equals(true));
                // The summary is refreshed from the stored times whenever the switch changes, so
                // the row shows current values when it reappears.
                timeRangePref.setSummary(getServiceTimeSummary());
                return true;
            }
        });
        timeRangePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showTimeRangePickers();
                return true;
            }
        });
        // Sets the initial summary; after this it changes only when a switch change or the end
        // picker calls getServiceTimeSummary again.
        timeRangePref.setSummary(getServiceTimeSummary());
    }

    /**
     * Missing keys fall back to 8:00 through 22:00. With nothing stored, the format string
     * receives 8, 0, 22, 0, in the order start hour, start minute, end hour, end minute.
     */
    public String getServiceTimeSummary() {
        int startHour = prefs.getInt("service_start_hour", 8);
        int startMin = prefs.getInt("service_start_min", 0);
        int endHour = prefs.getInt("service_end_hour", 22);
        int endMin = prefs.getInt("service_end_min", 0);
        return String.format(getResources().getString(R.string.service_time_summary), startHour, startMin, endHour, endMin);
    }

    public String getVolumeStreamSummary() {
        // When nothing is stored, the stream name defaults to STREAM_ALARM. The displayed text is
        // whatever AppConfig.AUDIO_STREAM.getChName returns for that name.
        return AppConfig.AUDIO_STREAM.getChName(prefs.getString("volume_stream", "STREAM_ALARM"));
    }

    /**
     * Uses the same stored values and defaults as getServiceTimeSummary to preset the wheels, then
     * runs the two pickers in sequence, start first.
     */
    public void showTimeRangePickers() {
        int startHour = prefs.getInt("service_start_hour", 8);
        int startMin = prefs.getInt("service_start_min", 0);
        int endHour = prefs.getInt("service_end_hour", 22);
        int endMin = prefs.getInt("service_end_min", 0);

        // Only the time fields are replaced, so the date stays today and milliseconds keep their
        // current value. A stored 7 and 30 gives today at 07:30:00.
        Calendar startTime = new GregorianCalendar();
        startTime.set(Calendar.MINUTE, startMin);
        startTime.set(Calendar.HOUR_OF_DAY, startHour);
        startTime.set(Calendar.SECOND, 0);
        Calendar endTime = new GregorianCalendar();
        endTime.set(Calendar.MINUTE, endMin);
        endTime.set(Calendar.HOUR_OF_DAY, endHour);
        endTime.set(Calendar.SECOND, 0);
        final Resources res = this.getResources();

        // The end dialog is built first and held in a final local so the start dialog's callback
        // can show it.
        final TimePickerDialog endDialog = new TimePickerDialog.Builder()
                .setCallBack(new OnDateSetListener() {
                    @Override
                    public void onDateSet(TimePickerDialog dialog, long millisecondsTime) {
                        // Only the hour and minute are kept, read in the default time zone; the
                        // date part of the picked instant is ignored.
                        Date date = new Date(millisecondsTime);
                        Calendar calendar = new GregorianCalendar();
                        calendar.setTime(date);
                        int hour = calendar.get(Calendar.HOUR_OF_DAY);
                        int min = calendar.get(Calendar.MINUTE);
                        // apply updates the in-memory prefs at once, so the getServiceTimeSummary
                        // call just below already sees the new end time.
                        prefs.edit()
                                .putInt("service_end_hour", hour)
                                .putInt("service_end_min", min)
                                .apply();
                        // The summary is refreshed only here. If the end picker is dismissed
                        // without confirming, the new start time is already saved, but the summary
                        // still shows the old one.
                        timeRangePref.setSummary(getServiceTimeSummary());
                    }
                })
                .setTitleStringId(res.getString(R.string.timer_picker_title))
                .setSureStringId(res.getString(R.string.timer_picker_ok))
                .setHourText(res.getString(R.string.timer_picker_hour))
                .setCancelStringId(res.getString(R.string.timer_picker_cancel))
                .setMinuteText(res.getString(R.string.timer_picker_minute))
                .setCyclic(true)
                .setType(Type.HOURS_MINS)
                .setCurrentMillseconds(endTime.getTimeInMillis())
                .setThemeColor(ColorUtil.getAttrColor(this.getActivity().getTheme(), R.attr.colorAccentNew))
                .setWheelItemTextNormalColor(ColorUtil.getAttrColor(this.getActivity().getTheme(), R.attr.colorAccentNew))
                .setWheelItemTextSelectorColor(ColorUtil.getAttrColor(this.requireActivity().getTheme(), R.attr.colorAccentNew))
                .setWheelItemTextSize(20)
                .build();

        TimePickerDialog startDialog = new TimePickerDialog.Builder()
                .setCallBack(new OnDateSetListener() {
                    @Override
                    public void onDateSet(TimePickerDialog dialog, long millisecondsTime) {
                        Date date = new Date(millisecondsTime);
                        Calendar calendar = new GregorianCalendar();
                        calendar.setTime(date);
                        int hour = calendar.get(Calendar.HOUR_OF_DAY);
                        int min = calendar.get(Calendar.MINUTE);
                        // The start time is saved before the end picker opens, so it persists even
                        // if the end picker is cancelled.
                        prefs.edit()
                                .putInt("service_start_hour", hour)
                                .putInt("service_start_min", min)
                                .apply();
                        // Chains to the end picker only after a start time is confirmed;
                        // cancelling the start picker ends the flow.
                        endDialog.show(getParentFragmentManager(), "end hour min");
                    }
                })
                .setTitleStringId(res.getString(R.string.timer_picker_title))
                .setSureStringId(res.getString(R.string.timer_picker_ok))
                .setHourText(res.getString(R.string.timer_picker_hour))
                .setCancelStringId(res.getString(R.string.timer_picker_cancel))
                .setMinuteText(res.getString(R.string.timer_picker_minute))
                .setCyclic(true)
                .setType(Type.HOURS_MINS)
                .setCurrentMillseconds(startTime.getTimeInMillis())
                .setWheelItemTextNormalColor(ColorUtil.getAttrColor(this.requireActivity().getTheme(), R.attr.colorAccentNew))
                .setThemeColor(ColorUtil.getAttrColor(this.getActivity().getTheme(), R.attr.colorAccentNew))
                .setWheelItemTextSelectorColor(ColorUtil.getAttrColor(this.requireActivity().getTheme(), R.attr.colorAccentNew))
                .setWheelItemTextSize(20)
                .build();
        startDialog.show(getParentFragmentManager(), "start hour min");

    }
}
