/*
 * Holds the app-wide constants: broadcast action names, intent extra keys, plugin bundle keys and
 * stored preference keys, plus two enums. The preference keys are the contract between the classes
 * that read and write stored settings, and AutomationConf and AzureTTSConfig use several of them
 * through AppContext.getPreferences(). AUDIO_STREAM maps stream names to AudioManager stream flags
 * and display labels. TTS_CONFIG_TARGET gives fixed integer ids to configuration targets.
 */
package com.valnedor.notification.bean;

import android.media.AudioManager;

public class AppConfig {

    /**
     * Sender and receiver match action strings exactly, so changing a value breaks any receiver
     * still registered with the old text. The value, not the constant name, is what must stay in
     * step.
     */
    public static final String INTENT_REFRESH_SETTINGS = "com.valnedor.notification.service.action.ACTION_REFRESH_SETTINGS";

    public static final String INTENT_REFRESH_HOME = "com.valnedor.notification.service.action.ACTION_REFRESH_HOME";
    public static final String INTENT_REFRESH_THEME = "com.valnedor.notification.service.action.REFRESH_THEME";
    public static final String INTENT_REFRESH_FRAGMENT = "com.valnedor.notification.service.action.REFRESH_FRAGMENT";

    public static final String INTENT_TTS_INIT_SUCCESS = "com.valnedor.notification.service.action.TTS_INIT_SUCCESS";

    public static final String INTENT_WEBDAV_LOGIN_RESULT = "com.valnedor.notification.WEBDAV_LOGIN_SUCCESS";
    public static final String INTENT_WEBDAV_UPLOAD_RESULT = "com.valnedor.notification.UPLOAD_SUCCESS";
    public static final String INTENT_WEBDAV_DOWNLOAD_RESULT = "com.valnedor.notification.DOWNLOAD_SUCCESS";
    public static final String INTENT_WEBDAV_DOWNLOAD_COMPLETE = "com.valnedor.notification.service.action.ONLINE_RULE_DOWNLOAD_COMPLETE";

    public static final String INTENT_ALWAYS_SHOW_NOTIFICATION = "com.valnedor.notification.RECEIVER_SHOW_NOTIFICATION";
    public static final String INTENT_SWITCH_SERVICE = "com.valnedor.notification.service.action.ACTION_SWITCH_SERVICE";
    public static final String INTENT_SWITCH_COPY_TO_READ_FLOAT_BUTTON = "com.valnedor.notification.service.action.ACTION_SWITCH_COPY_TO_READ";
    public static final String INTENT_SWITCH_HEADSET_ONLY = "com.valnedor.notification.service.action.ACTION_SWITCH_HEADSET_ONLY";

    public static final String INTENT_SHOW_FLOATING_IMAGE = "com.valnedor.notification.service.action.SHOW_FLOATING_IMAGE";


    public static final String EXTRA_SELECTED_PACKAGES = "selected_packages";

    /**
     * Unlike the other keys, these two are outside the com.valnedor namespace, so their values
     * must stay exactly as written for whatever component reads them.
     */
    public static final String EXTRA_TASKER_PLUGIN_SET_CONFIGURATION = "com.twofortyfouram.locale.intent.extra.BUNDLE";
    public static final String EXTRA_TASKER_PLUGIN_CONFIG_DESC = "com.twofortyfouram.locale.intent.extra.BLURB";

    public static final String BUNDLE_TASKER_CONFIG_SELECTED_PACKAGES = "tasker_config_selected_packages";
    public static final String BUNDLE_TASKER_CONFIG_HEADSET_ONLY = "tasker_config_headset_only";
    public static final String BUNDLE_TASKER_CONFIG_SERVICE_STATUS = "tasker_config_service_switch";

    /**
     * Each preference value is the key under which the setting is stored. Renaming a value loses
     * whatever was saved under the old key, while renaming the constant is harmless.
     */
    public static final String PREFERENCE_FLOATING_BUTTON_X_POSITION = "floating_button_x_position";
    public static final String PREFERENCE_FLOATING_BUTTON_Y_POSITION = "floating_button_y_position";


    public static final String PREFERENCE_LONG_PRESS_TO_READ = "long_press_to_read_aloud";

    public static final String PREFERENCE_SELECTED_BLUETOOTH_DEVICES = "selected_bt_devices";

    public static final String PREFERENCE_COPY_TO_READ = "copy_to_read";


    public static final String PREFERENCE_SETTINGS_HAS_INITED = "settings_has_inited";

    public static final String PREFERENCE_DO_NOT_BROADCAST_WHEN_FACE_DOWN = "do_not_broadcast_when_face_down";

    /**
     * A new AutomationConf reads HEADSET_ONLY as a default, and AutomationConf.apply() writes it
     * back, together with the app-list and service keys below.
     */
    public static final String PREFERENCE_HEADSET_ONLY = "headset_only";
    public static final String PREFERENCE_ALWAYS_SHOW_NOTIFICATION = "always_show_notification";

    public static final String PREFERENCE_HIDE_IN_MULTI_TASK = "hide_in_multi_task";


    /**
     * Holds a string set. AutomationConf copies it into a list on construction, and apply() writes
     * the list back as a HashSet, so order is not kept and duplicates collapse.
     */
    public static final String PREFERENCE_NOTIFICATION_APPS="notification_apps";

    public static final String PREFERENCE_HAS_NOTIFICATION_LISTENER_PERMISSION = "notification_listener_permission";

    public static final String PREFERENCE_SERVICE_ENABLED = "service_enabled";

    public static final String PREFERENCE_BATTERY_LEVEL = "battery_level";
    public static final String PREFERENCE_BACKGROUND_MUSIC_HANDLER = "background_music_handler";

    public static final String PREFERENCE_THEME = "theme";

    /**
     * AzureTTSConfig.getPitch() and getRate() fall back to these two floats, defaulting to 1, when
     * a config leaves pitch or rate null.
     */
    public static final String PREFERENCE_SPEECH_PITCH = "speech_pitch";
    public static final String PREFERENCE_SPEECH_RATE = "speech_rate";
    public static final String PREFERENCE_GROUP_MODE="group_talk_mode";
    public static final String PREFERENCE_CURRENT_TTS_ENGINE="current_tts_engine";

    public static final String PREFERENCE_BROADCAST_BLUETOOTH_CONNECTED="broadcast_bluetooth_connected";



    public static final String PREFERENCE_PRE_TTS_ENGINE="tts_engine";
    public static final String PREFERENCE_TOUCHED_WIFI_LIST="touched_wifi_list";

    public static final String PREFERENCE_SERVICE_START_HOUR="service_start_hour";

    public static final String PREFERENCE_SERVICE_START_MINUTE="service_start_min";

    public static final String PREFERENCE_SERVICE_END_HOUR="service_end_hour";

    public static final String PREFERENCE_SERVICE_END_MINUTE="service_end_min";

    public static final String PREFERENCE_KEEP_QUIET_AT_NIGHT="close_at_night_enabled";

    public static final String PREFERENCE_BROADCAST_HOUR="broadcast_hour";

    public static final String PREFERENCE_BATTERY_STATUS_BROADCAST="battery_status_broadcast";

    public static final String PREFERENCE_BROADCAST_APP_NAME="broadcast_app_name";

    public static final String PREFERENCE_BROADCAST_TITLE="broadcast_title";

    public static final String PREFERENCE_BROADCAST_MAX_LENGTH="broadcast_max_length";

    public static final String PREFERENCE_DEVICE_VOLUME="device_volume";

    public static final String PREFERENCE_VOLUME_STREAM="volume_stream";

    public static final String PREFERENCE_CONTACT_INFO_LIST="contact_info_list";

    public static final String PREFERENCE_BROADCAST_CALL="broadcast_call";
    public static final String PREFERENCE_LOCK_VOLUME_VALUE="lock_volume_value";
    public static final String PREFERENCE_AZURE_SERVICE_SECRET="azure_service_secret";
    public static final String PREFERENCE_AZURE_SERVICE_LOCATION="azure_service_location";
    /**
     * This is a counter. Each new AutomationConf takes its current value and stores that value
     * plus one, so with the counter at 4 the next conf gets id 4 and leaves 5.
     */
    public static final String PREFERENCE_AUTOMATION_ID="automation_id";
    /**
     * A string set of AutomationConf JSON documents, one per conf, stored unordered and sorted by
     * id only when read back.
     */
    public static final String PREFERENCE_AUTOMATION_CONF_LIST="automation_conf_list";
    public static final String PREFERENCE_SYS_APP_INF="sys_app_inf";
    public static final String PREFERENCE_AZURE_TTS_VOICE_LIST="azure_tts_voice_tts";
    /**
     * Holds the JSON written by AzureTTSConfig.save() and parsed by AzureTTSConfig.get().
     */
    public static final String PREFERENCE_AZURE_TTS_CONF="azure_tts_CONF";
    public static final String PREFERENCE_APP_LABEL_MAP="app_label_map";


    /**
     * Each constant pairs a text name with a stream flag and a display label. Lookups scan all
     * eight constants in declaration order and return null when nothing matches, so callers of
     * getFlag must handle a null Integer before unboxing.
     */
    public  enum AUDIO_STREAM {
        STREAM_RING("STREAM_RING", AudioManager.STREAM_RING, "铃声"),
        STREAM_ALARM("STREAM_ALARM", AudioManager.STREAM_ALARM, "警报"),
        STREAM_MUSIC("STREAM_MUSIC", AudioManager.STREAM_MUSIC, "媒体"),
        STREAM_SYSTEM("STREAM_SYSTEM", AudioManager.STREAM_SYSTEM, "系统"),
        STREAM_VOICE_CALL("STREAM_VOICE_CALL", AudioManager.STREAM_VOICE_CALL, "通话"),
        STREAM_NOTIFICATION("STREAM_NOTIFICATION", AudioManager.STREAM_NOTIFICATION, "通知"),
        /**
         * BLUETOOTH and TTS share flag 9, so a lookup by flag cannot tell them apart.
         */
        STREAM_BLUETOOTH("STREAM_BLUETOOTH", 9, "蓝牙"),
        STREAM_TTS("STREAM_TTS", 9, "TTS");



        private String name;
        private int stream_flag;
        private String ch_name;

        AUDIO_STREAM(String name, int flag, String ch_name) {
            this.name = name;
            this.stream_flag = flag;
            this.ch_name = ch_name;
        }

        public String getName() {
            return name;
        }
        public String getCh_name() {
            return ch_name;
        }

        public int getStream_flag() {
            return stream_flag;
        }

        /**
         * Matching on the name field is case-sensitive: "STREAM_MUSIC" finds that entry's label,
         * while "stream_music" or null yields null.
         */
        public static String getChName(String stream_name) {
            for (AUDIO_STREAM audio_stream : AUDIO_STREAM.values()) {
                if (audio_stream.name.equals(stream_name))
                    return audio_stream.ch_name;
            }
            return null;
        }

        /**
         * For example, "STREAM_ALARM" gives AudioManager.STREAM_ALARM. An unknown name gives null
         * rather than a default stream.
         */
        public static Integer getFlag(String name) {
            for (AUDIO_STREAM audio_stream : AUDIO_STREAM.values()) {
                if (audio_stream.name.equals(name))
                    return audio_stream.stream_flag;
            }
            return null;
        }
        /**
         * The first match wins. Flag 9 returns the STREAM_BLUETOOTH label because that entry is
         * declared before STREAM_TTS, so swapping the two changes the result.
         */
        public static String getChName(int flag) {
            for (AUDIO_STREAM audio_stream : AUDIO_STREAM.values()) {
                if (audio_stream.stream_flag == flag)
                    return audio_stream.ch_name;
            }
            return null;
        }

    }
    /**
     * Ids are set explicitly rather than taken from ordinal(), so they stay fixed if constants are
     * reordered. Here they equal the ordinals 0 to 2.
     */
    public enum TTS_CONFIG_TARGET{
        TARGET_ALL_ENGINES(0),
        TARGET_LOCAL_ENGINE(1),
        TARGET_GET_LOCAL_ENGINE_CONFIG(2);
        private int id;
        TTS_CONFIG_TARGET(int id){
            this.id = id;
        }
        public int getId() {
            return id;
        }
    }

}
