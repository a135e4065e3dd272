/*
 * Holds one set of display strings, one per menu entry, message, option value, country name and
 * time-zone name, plus the lang field. Callers can read them through typed getters and setters, or
 * by field name through getValueByKey. The all-arguments constructor fills every field by
 * position, and the setters can later replace any single one. Both routes write the same private
 * fields that getValueByKey reads by reflection, so the field names are part of the lookup
 * contract: renaming, removing or adding a field changes which keys resolve. No method validates,
 * trims or defaults a value, so whatever was passed in, null included, is what callers get back.
 */
package com.teltenex.gardepro.internationalization;

import java.lang.reflect.Field;

/**
 * A plain mutable holder with no equals, hashCode or toString of its own, so two instances with
 * identical strings compare only by identity. No method is synchronized, so if a setter changes an
 * instance shared between threads, readers on other threads have no guarantee of seeing the new
 * value.
 */
public class DeviceMenuItemWithLang {
    /**
     * No method here reads this field to make a decision. getValueByKey never compares it with
     * anything, so an instance returns the strings it was built with whatever this tag says.
     * getValueByKey("lang") resolves to this field like any other key.
     */
    private String lang;
    /**
     * From here on, each field's name is also a key that getValueByKey accepts, matched exactly
     * and case-sensitively. The key "page_up" reaches its field, while "Page_up" or "pageUp" does
     * not resolve and yields the empty string.
     */
    private String stop;
    private String shutter;
    private String video_mode;
    private String camera_mode;
    private String playback;
    private String page_up;
    private String page_down;
    private String back;
    private String play;
    private String del;
    private String settings;
    private String mode;
    private String language;
    private String photo_quality;
    private String video_quality;
    private String video_type;
    private String frame_rate;
    private String multi_shot;
    private String video_length;
    private String pir_interval;
    private String pir_sensitivity;
    private String set_datetime;
    private String date_stamp;
    private String operation_hour;
    private String time_lapse;
    private String timelapse_interval;
    /**
     * Stored as display text like its neighbours, and returned by getValueByKey("password") in the
     * same way as any other key; nothing in this class compares it with any input.
     */
    private String password;
    private String camera_name;
    private String auxiliary_pir;
    private String sd_override;
    private String sd_format;
    private String erase_all;
    private String video_sound;
    private String default_setting;
    private String version;
    private String mode_camera;
    private String mode_video;
    private String mode_camera_video;
    /**
     * Every instance carries its own text for each language-name entry. Keys must copy the field
     * spellings exactly, for example language_spainish and language_japenese; any other spelling
     * finds no field.
     */
    private String language_english;
    private String language_simple_chinese;
    private String language_french;
    private String language_germany;
    private String language_spainish;
    private String language_portuguese;
    private String language_japenese;
    private String language_russian;
    private String language_italian;
    /**
     * low, mid and high are separate fields from their short_ counterparts below, so each must be
     * supplied and looked up on its own. Replacing one through its setter leaves the matching
     * short or long form unchanged.
     */
    private String low;
    private String mid;
    private String high;
    private String short_low;
    private String short_mid;
    private String short_high;
    private String auto;
    private String on;
    private String off;
    private String timer_begin;
    private String timer_end;
    private String hour_minute;
    private String sdcard_missing;
    private String sdcard_error;
    private String msgbox_format;
    private String msgbox_factory;
    private String msgbox_delete_photo;
    private String msgbox_delete_video;
    private String yes;
    private String no;
    private String input_password;
    private String wrong_password;
    private String date;
    private String date_time;
    private String setup;
    private String exit;
    private String no_data;
    private String sd_browsing;
    private String pir_warming;
    private String pir_test;
    private String pir_triger;
    private String snap_done;
    private String snap_fail;

    /**
     * Plural and singular unit words are independent fields. Nothing here looks at a count, so
     * choosing between seconds and second for a given number is left to the caller.
     */
    private String seconds;
    private String minutes;
    private String hours;
    private String second;
    private String minute;
    private String hour;

    private String realtime;
    private String motion_detect;
    private String picture_or_video;
    private String reduce_blur;
    private String pause;
    private String waiting;
    private String loading;
    private String reset_done;
    private String format_success;
    private String format_fail;
    private String motion_detection_ready;
    private String timelapse_ready;
    private String standby_sd_mounting;
    private String standby_sd_exception;
    /**
     * time_format and date_format are stored as plain text like every other entry; no method in
     * this class parses them or applies them as patterns.
     */
    private String time_format;
    private String date_format;
    private String low_votage;
    private String memory_card_full;
    private String year;
    private String month;
    private String day;
    private String no_thumb;
    private String contact_us;

    private String daytime;
    private String night;
    private String menu_cellular;
    private String menu_cellular_sync;
    private String cellular_sync_start_time;
    private String cellular_sync_interval;

    private String menu_cellular_detail;
    private String menu_cellular_sync_test;
    private String menu_cellular_reg_code;
    private String menu_wifi;
    private String overexposure;

    private String ev;
    private String menu_time_zone;
    /**
     * The country_ fields hold one entry per country, and the groups below hold one entry per
     * zone, named Country_Zone. Both kinds are ordinary keys for getValueByKey, and nothing links
     * a zone to its country except the shared name prefix.
     */
    private String country_United_States;
    private String country_Canada;
    private String country_England;
    private String country_France;
    private String country_Germany;
    private String country_Russia;
    private String country_Italy;
    private String country_Spain;
    private String country_Portugal;
    private String country_Japan;
    private String country_China;

    /**
     * These field names start with an upper-case letter, unlike most others, and getValueByKey
     * needs that exact capitalisation: "USA_Alaska" resolves, but "usa_Alaska" does not.
     */
    private String USA_Alaska;
    private String USA_Aleutian;
    private String USA_Arizona;
    private String USA_Central;
    private String USA_East_Indiana;
    private String USA_Eastern;
    private String USA_Hawaii;
    private String USA_Indiana_Starke;
    private String USA_Michigan;
    private String USA_Mountain;
    private String USA_Pacific;
    private String USA_Pacific_New;
    private String USA_Samoa;

    /**
     * The Canada_ through China_ fields follow the same upper-case style. Their setters take
     * parameters whose names start in lower case and assign without this., which works only
     * because parameter and field names differ in case.
     */
    private String Canada_Atlantic;
    private String Canada_Central;
    private String Canada_Eastern;
    private String Canada_Mountain;
    private String Canada_Newfoundland;
    private String Canada_Pacific;
    private String Canada_Saskatchewan;
    private String Canada_Yukon;

    private String England_London;
    private String France_Paris;
    private String Germany_Berlin;
    private String Russia_Moscow;
    private String Russia_Kirov;
    private String Russia_Saratov;
    private String Russia_Volgograd;
    private String Italy_Rome;
    private String Spain_Madrid;
    private String Portugal_Lisbon;
    private String Japan_Tokyo;
    private String China_Shanghai;
    /**
     * These last four fields close the constructor's parameter list in the same order. A field
     * added here needs a parameter at the matching position, or the constructor cannot set it.
     */
    private String menu_thumbnail_quality;
    private String schedule_upload;
    private String instant_upload;
    private String please_turn_on_cellular;

    /**
     * Assigns each parameter to the field of the same name, in declaration order, with no checks,
     * so null or empty arguments are stored as given. Every parameter is a String, so the compiler
     * cannot catch two arguments passed in swapped positions. For example, swapping the arguments
     * for yes and no still compiles and stores each text under the other's key. Adding a parameter
     * makes existing calls stop compiling, while reordering two parameters keeps them compiling
     * but routes values into the wrong fields.
     */
    public DeviceMenuItemWithLang(String lang, String stop, String shutter, String video_mode, String camera_mode, String playback, String page_up, String page_down, String back, String play, String del, String settings, String mode, String language, String photo_quality, String video_quality, String video_type, String frame_rate, String multi_shot, String video_length, String pir_interval, String pir_sensitivity, String set_datetime, String date_stamp, String operation_hour, String time_lapse, String timelapse_interval, String password, String camera_name, String auxiliary_pir, String sd_override, String sd_format, String erase_all, String video_sound, String default_setting, String version, String mode_camera, String mode_video, String mode_camera_video, String language_english, String language_simple_chinese, String language_french, String language_germany, String language_spainish, String language_portuguese, String language_japenese, String language_russian, String language_italian, String low, String mid, String high, String short_low, String short_mid, String short_high, String auto, String on, String off, String timer_begin, String timer_end, String hour_minute, String sdcard_missing, String sdcard_error, String msgbox_format, String msgbox_factory, String msgbox_delete_photo, String msgbox_delete_video, String yes, String no, String input_password, String wrong_password, String date, String date_time, String setup, String exit, String no_data, String sd_browsing, String pir_warming, String pir_test, String pir_triger, String snap_done, String snap_fail, String seconds, String minutes, String hours, String second, String minute, String hour, String realtime, String motion_detect, String picture_or_video, String reduce_blur, String pause, String waiting, String loading, String reset_done, String format_success, String format_fail, String motion_detection_ready, String timelapse_ready, String standby_sd_mounting, String standby_sd_exception, String time_format, String date_format, String low_votage, String memory_card_full, String year, String month, String day, String no_thumb, String contact_us, String daytime, String night, String menu_cellular, String menu_cellular_sync, String cellular_sync_start_time, String cellular_sync_interval,  String menu_cellular_detail, String menu_cellular_sync_test, String menu_cellular_reg_code, String menu_wifi, String overexposure, String ev, String menu_time_zone, String country_United_States, String country_Canada, String country_England, String country_France, String country_Germany, String country_Russia, String country_Italy, String country_Spain, String country_Portugal, String country_Japan, String country_China, String USA_Alaska, String USA_Aleutian, String USA_Arizona, String USA_Central, String USA_East_Indiana, String USA_Eastern, String USA_Hawaii, String USA_Indiana_Starke, String USA_Michigan, String USA_Mountain, String USA_Pacific, String USA_Pacific_New, String USA_Samoa, String Canada_Atlantic, String Canada_Central, String Canada_Eastern, String Canada_Mountain, String Canada_Newfoundland, String Canada_Pacific, String Canada_Saskatchewan, String Canada_Yukon, String England_London, String France_Paris, String Germany_Berlin, String Russia_Moscow, String Russia_Kirov, String Russia_Saratov, String Russia_Volgograd, String Italy_Rome, String Spain_Madrid, String Portugal_Lisbon, String Japan_Tokyo, String China_Shanghai, String menu_thumbnail_quality, String schedule_upload, String instant_upload, String please_turn_on_cellular) {
        // Each assignment here needs this. because the parameter has exactly the same name as the
        // field and shadows it. A bare name would assign the parameter to itself and leave the
        // field null.
        this.lang = lang;
        this.stop = stop;
        this.shutter = shutter;
        this.video_mode = video_mode;
        this.camera_mode = camera_mode;
        this.playback = playback;
        this.page_up = page_up;
        this.page_down = page_down;
        this.back = back;
        this.play = play;
        this.del = del;
        this.settings = settings;
        this.mode = mode;
        this.language = language;
        this.photo_quality = photo_quality;
        this.video_quality = video_quality;
        this.video_type = video_type;
        this.frame_rate = frame_rate;
        this.multi_shot = multi_shot;
        this.video_length = video_length;
        this.pir_interval = pir_interval;
        this.pir_sensitivity = pir_sensitivity;
        this.set_datetime = set_datetime;
        this.date_stamp = date_stamp;
        this.operation_hour = operation_hour;
        this.time_lapse = time_lapse;
        this.timelapse_interval = timelapse_interval;
        this.password = password;
        this.camera_name = camera_name;
        this.auxiliary_pir = auxiliary_pir;
        this.sd_override = sd_override;
        this.sd_format = sd_format;
        this.erase_all = erase_all;
        this.video_sound = video_sound;
        this.default_setting = default_setting;
        this.version = version;
        this.mode_camera = mode_camera;
        this.mode_video = mode_video;
        this.mode_camera_video = mode_camera_video;
        this.language_english = language_english;
        this.language_simple_chinese = language_simple_chinese;
        this.language_french = language_french;
        this.language_germany = language_germany;
        this.language_spainish = language_spainish;
        this.language_portuguese = language_portuguese;
        this.language_japenese = language_japenese;
        this.language_russian = language_russian;
        this.language_italian = language_italian;
        this.low = low;
        this.mid = mid;
        this.high = high;
        this.short_low = short_low;
        this.short_mid = short_mid;
        this.short_high = short_high;
        this.auto = auto;
        this.on = on;
        this.off = off;
        this.timer_begin = timer_begin;
        this.timer_end = timer_end;
        this.hour_minute = hour_minute;
        this.sdcard_missing = sdcard_missing;
        this.sdcard_error = sdcard_error;
        this.msgbox_format = msgbox_format;
        this.msgbox_factory = msgbox_factory;
        this.msgbox_delete_photo = msgbox_delete_photo;
        this.msgbox_delete_video = msgbox_delete_video;
        this.yes = yes;
        this.no = no;
        this.input_password = input_password;
        this.wrong_password = wrong_password;
        this.date = date;
        this.date_time = date_time;
        this.setup = setup;
        this.exit = exit;
        this.no_data = no_data;
        this.sd_browsing = sd_browsing;
        this.pir_warming = pir_warming;
        this.pir_test = pir_test;
        this.pir_triger = pir_triger;
        this.snap_done = snap_done;
        this.snap_fail = snap_fail;
        this.seconds = seconds;
        this.minutes = minutes;
        this.hours = hours;
        this.second = second;
        this.minute = minute;
        this.hour = hour;
        this.realtime = realtime;
        this.motion_detect = motion_detect;
        this.picture_or_video = picture_or_video;
        this.reduce_blur = reduce_blur;
        this.pause = pause;
        this.waiting = waiting;
        this.loading = loading;
        this.reset_done = reset_done;
        this.format_success = format_success;
        this.format_fail = format_fail;
        this.motion_detection_ready = motion_detection_ready;
        this.timelapse_ready = timelapse_ready;
        this.standby_sd_mounting = standby_sd_mounting;
        this.standby_sd_exception = standby_sd_exception;
        this.time_format = time_format;
        this.date_format = date_format;
        this.low_votage = low_votage;
        this.memory_card_full = memory_card_full;
        this.year = year;
        this.month = month;
        this.day = day;
        this.no_thumb = no_thumb;
        this.contact_us = contact_us;
        this.daytime = daytime;
        this.night = night;
        this.menu_cellular = menu_cellular;
        this.menu_cellular_sync = menu_cellular_sync;
        this.cellular_sync_start_time = cellular_sync_start_time;
        this.cellular_sync_interval = cellular_sync_interval;

        // The blank lines only mirror the field grouping. The order of these assignments has no
        // effect, since each one writes a different field and none reads another.
        this.menu_cellular_detail = menu_cellular_detail;
        this.menu_cellular_sync_test = menu_cellular_sync_test;
        this.menu_cellular_reg_code = menu_cellular_reg_code;
        this.menu_wifi = menu_wifi;
        this.overexposure = overexposure;

        this.ev = ev;
        this.menu_time_zone = menu_time_zone;
        this.country_United_States = country_United_States;
        this.country_Canada = country_Canada;
        this.country_England = country_England;
        this.country_France = country_France;
        this.country_Germany = country_Germany;
        this.country_Russia = country_Russia;
        this.country_Italy = country_Italy;
        this.country_Spain = country_Spain;
        this.country_Portugal = country_Portugal;
        this.country_Japan = country_Japan;
        this.country_China = country_China;

        this.USA_Alaska = USA_Alaska;
        this.USA_Aleutian = USA_Aleutian;
        this.USA_Arizona = USA_Arizona;
        this.USA_Central = USA_Central;
        this.USA_East_Indiana = USA_East_Indiana;
        this.USA_Eastern = USA_Eastern;
        this.USA_Hawaii = USA_Hawaii;
        this.USA_Indiana_Starke = USA_Indiana_Starke;
        this.USA_Michigan = USA_Michigan;
        this.USA_Mountain = USA_Mountain;
        this.USA_Pacific = USA_Pacific;
        this.USA_Pacific_New = USA_Pacific_New;
        this.USA_Samoa = USA_Samoa;

        // this. is still required here because these constructor parameters share the fields'
        // capitalised names, even though the setters for the same fields manage without it.
        this.Canada_Atlantic = Canada_Atlantic;
        this.Canada_Central = Canada_Central;
        this.Canada_Eastern = Canada_Eastern;
        this.Canada_Mountain = Canada_Mountain;
        this.Canada_Newfoundland = Canada_Newfoundland;
        this.Canada_Pacific = Canada_Pacific;
        this.Canada_Saskatchewan = Canada_Saskatchewan;
        this.Canada_Yukon = Canada_Yukon;

        this.England_London = England_London;
        this.France_Paris = France_Paris;
        this.Germany_Berlin = Germany_Berlin;
        this.Russia_Moscow = Russia_Moscow;
        this.Russia_Kirov = Russia_Kirov;
        this.Russia_Saratov = Russia_Saratov;
        this.Russia_Volgograd = Russia_Volgograd;
        this.Italy_Rome = Italy_Rome;
        this.Spain_Madrid = Spain_Madrid;
        this.Portugal_Lisbon = Portugal_Lisbon;
        this.Japan_Tokyo = Japan_Tokyo;
        this.China_Shanghai = China_Shanghai;

        // These are the last parameters. There is no shorter constructor, so a call that leaves
        // them out does not compile.
        this.menu_thumbnail_quality = menu_thumbnail_quality;
        this.schedule_upload = schedule_upload;
        this.instant_upload = instant_upload;
        // After this line every field has been written once. A null argument stays null until a
        // setter replaces it.
        this.please_turn_on_cellular = please_turn_on_cellular;
    }

    public String getLang() {
        return lang;
    }

    /**
     * Changes only the tag. Every text field keeps its old value, so switching lang this way
     * translates nothing.
     */
    public void setLang(String lang) {
        this.lang = lang;
    }

    /**
     * Each getter returns the field's current reference directly. A value replaced through its
     * setter is therefore what both this getter and getValueByKey("stop") return afterwards.
     */
    public String getStop() {
        return stop;
    }

    /**
     * Setters accept any value, null included, and do no validation. A null stored here is later
     * returned as null by both the getter and getValueByKey, not as the empty string.
     */
    public void setStop(String stop) {
        this.stop = stop;
    }

    public String getShutter() {
        return shutter;
    }

    public void setShutter(String shutter) {
        this.shutter = shutter;
    }

    /**
     * Accessor names add get or set to the field name with its first letter capitalised and the
     * underscore kept, so video_mode pairs with getVideo_mode. getValueByKey wants the bare field
     * name "video_mode", not "Video_mode" or "getVideo_mode".
     */
    public String getVideo_mode() {
        return video_mode;
    }

    public void setVideo_mode(String video_mode) {
        this.video_mode = video_mode;
    }

    public String getCamera_mode() {
        return camera_mode;
    }

    public void setCamera_mode(String camera_mode) {
        this.camera_mode = camera_mode;
    }

    public String getPlayback() {
        return playback;
    }

    public void setPlayback(String playback) {
        this.playback = playback;
    }

    public String getPage_up() {
        return page_up;
    }

    public void setPage_up(String page_up) {
        this.page_up = page_up;
    }

    public String getPage_down() {
        return page_down;
    }

    public void setPage_down(String page_down) {
        this.page_down = page_down;
    }

    public String getBack() {
        return back;
    }

    public void setBack(String back) {
        this.back = back;
    }

    public String getPlay() {
        return play;
    }

    public void setPlay(String play) {
        this.play = play;
    }

    public String getDel() {
        return del;
    }

    public void setDel(String del) {
        this.del = del;
    }

    public String getSettings() {
        return settings;
    }

    public void setSettings(String settings) {
        this.settings = settings;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    /**
     * Returns the language field, which is separate from lang. getLang and getLanguage never read
     * the same value.
     */
    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getPhoto_quality() {
        return photo_quality;
    }

    public void setPhoto_quality(String photo_quality) {
        this.photo_quality = photo_quality;
    }

    public String getVideo_quality() {
        return video_quality;
    }

    public void setVideo_quality(String video_quality) {
        this.video_quality = video_quality;
    }

    public String getVideo_type() {
        return video_type;
    }

    public void setVideo_type(String video_type) {
        this.video_type = video_type;
    }

    public String getFrame_rate() {
        return frame_rate;
    }

    public void setFrame_rate(String frame_rate) {
        this.frame_rate = frame_rate;
    }

    public String getMulti_shot() {
        return multi_shot;
    }

    public void setMulti_shot(String multi_shot) {
        this.multi_shot = multi_shot;
    }

    public String getVideo_length() {
        return video_length;
    }

    public void setVideo_length(String video_length) {
        this.video_length = video_length;
    }

    public String getPir_interval() {
        return pir_interval;
    }

    public void setPir_interval(String pir_interval) {
        this.pir_interval = pir_interval;
    }

    public String getPir_sensitivity() {
        return pir_sensitivity;
    }

    public void setPir_sensitivity(String pir_sensitivity) {
        this.pir_sensitivity = pir_sensitivity;
    }

    public String getSet_datetime() {
        return set_datetime;
    }

    public void setSet_datetime(String set_datetime) {
        this.set_datetime = set_datetime;
    }

    public String getDate_stamp() {
        return date_stamp;
    }

    public void setDate_stamp(String date_stamp) {
        this.date_stamp = date_stamp;
    }

    public String getOperation_hour() {
        return operation_hour;
    }

    public void setOperation_hour(String operation_hour) {
        this.operation_hour = operation_hour;
    }

    public String getTime_lapse() {
        return time_lapse;
    }

    public void setTime_lapse(String time_lapse) {
        this.time_lapse = time_lapse;
    }

    public String getTimelapse_interval() {
        return timelapse_interval;
    }

    public void setTimelapse_interval(String timelapse_interval) {
        this.timelapse_interval = timelapse_interval;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getCamera_name() {
        return camera_name;
    }

    public void setCamera_name(String camera_name) {
        this.camera_name = camera_name;
    }

    public String getAuxiliary_pir() {
        return auxiliary_pir;
    }

    public void setAuxiliary_pir(String auxiliary_pir) {
        this.auxiliary_pir = auxiliary_pir;
    }

    public String getSd_override() {
        return sd_override;
    }

    public void setSd_override(String sd_override) {
        this.sd_override = sd_override;
    }

    public String getSd_format() {
        return sd_format;
    }

    public void setSd_format(String sd_format) {
        this.sd_format = sd_format;
    }

    public String getErase_all() {
        return erase_all;
    }

    public void setErase_all(String erase_all) {
        this.erase_all = erase_all;
    }

    public String getVideo_sound() {
        return video_sound;
    }

    public void setVideo_sound(String video_sound) {
        this.video_sound = video_sound;
    }

    public String getDefault_setting() {
        return default_setting;
    }

    public void setDefault_setting(String default_setting) {
        this.default_setting = default_setting;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getMode_camera() {
        return mode_camera;
    }

    public void setMode_camera(String mode_camera) {
        this.mode_camera = mode_camera;
    }

    public String getMode_video() {
        return mode_video;
    }

    public void setMode_video(String mode_video) {
        this.mode_video = mode_video;
    }

    public String getMode_camera_video() {
        return mode_camera_video;
    }

    public void setMode_camera_video(String mode_camera_video) {
        this.mode_camera_video = mode_camera_video;
    }

    /**
     * Getter names such as getLanguage_english keep the lower-case remainder of the field name.
     * Lowering the leading capital of the accessor suffix gives back the reflective key, here
     * "language_english".
     */
    public String getLanguage_english() {
        return language_english;
    }

    public void setLanguage_english(String language_english) {
        this.language_english = language_english;
    }

    public String getLanguage_simple_chinese() {
        return language_simple_chinese;
    }

    public void setLanguage_simple_chinese(String language_simple_chinese) {
        this.language_simple_chinese = language_simple_chinese;
    }

    public String getLanguage_french() {
        return language_french;
    }

    public void setLanguage_french(String language_french) {
        this.language_french = language_french;
    }

    public String getLanguage_germany() {
        return language_germany;
    }

    public void setLanguage_germany(String language_germany) {
        this.language_germany = language_germany;
    }

    public String getLanguage_spainish() {
        return language_spainish;
    }

    public void setLanguage_spainish(String language_spainish) {
        this.language_spainish = language_spainish;
    }

    public String getLanguage_portuguese() {
        return language_portuguese;
    }

    public void setLanguage_portuguese(String language_portuguese) {
        this.language_portuguese = language_portuguese;
    }

    public String getLanguage_japenese() {
        return language_japenese;
    }

    public void setLanguage_japenese(String language_japenese) {
        this.language_japenese = language_japenese;
    }

    public String getLanguage_russian() {
        return language_russian;
    }

    public void setLanguage_russian(String language_russian) {
        this.language_russian = language_russian;
    }

    public String getLanguage_italian() {
        return language_italian;
    }

    public void setLanguage_italian(String language_italian) {
        this.language_italian = language_italian;
    }

    public String getLow() {
        return low;
    }

    public void setLow(String low) {
        this.low = low;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getHigh() {
        return high;
    }

    public void setHigh(String high) {
        this.high = high;
    }

    public String getShort_low() {
        return short_low;
    }

    public void setShort_low(String short_low) {
        this.short_low = short_low;
    }

    public String getShort_mid() {
        return short_mid;
    }

    public void setShort_mid(String short_mid) {
        this.short_mid = short_mid;
    }

    public String getShort_high() {
        return short_high;
    }

    public void setShort_high(String short_high) {
        this.short_high = short_high;
    }

    public String getAuto() {
        return auto;
    }

    public void setAuto(String auto) {
        this.auto = auto;
    }

    public String getOn() {
        return on;
    }

    public void setOn(String on) {
        this.on = on;
    }

    public String getOff() {
        return off;
    }

    public void setOff(String off) {
        this.off = off;
    }

    public String getTimer_begin() {
        return timer_begin;
    }

    public void setTimer_begin(String timer_begin) {
        this.timer_begin = timer_begin;
    }

    public String getTimer_end() {
        return timer_end;
    }

    public void setTimer_end(String timer_end) {
        this.timer_end = timer_end;
    }

    public String getHour_minute() {
        return hour_minute;
    }

    public void setHour_minute(String hour_minute) {
        this.hour_minute = hour_minute;
    }

    public String getSdcard_missing() {
        return sdcard_missing;
    }

    public void setSdcard_missing(String sdcard_missing) {
        this.sdcard_missing = sdcard_missing;
    }

    public String getSdcard_error() {
        return sdcard_error;
    }

    public void setSdcard_error(String sdcard_error) {
        this.sdcard_error = sdcard_error;
    }

    public String getMsgbox_format() {
        return msgbox_format;
    }

    public void setMsgbox_format(String msgbox_format) {
        this.msgbox_format = msgbox_format;
    }

    public String getMsgbox_factory() {
        return msgbox_factory;
    }

    public void setMsgbox_factory(String msgbox_factory) {
        this.msgbox_factory = msgbox_factory;
    }

    public String getMsgbox_delete_photo() {
        return msgbox_delete_photo;
    }

    public void setMsgbox_delete_photo(String msgbox_delete_photo) {
        this.msgbox_delete_photo = msgbox_delete_photo;
    }

    public String getMsgbox_delete_video() {
        return msgbox_delete_video;
    }

    public void setMsgbox_delete_video(String msgbox_delete_video) {
        this.msgbox_delete_video = msgbox_delete_video;
    }

    /**
     * yes and no are separate from on and off. Each pair is set and looked up on its own, and
     * changing one pair does not affect the other.
     */
    public String getYes() {
        return yes;
    }

    public void setYes(String yes) {
        this.yes = yes;
    }

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public String getInput_password() {
        return input_password;
    }

    public void setInput_password(String input_password) {
        this.input_password = input_password;
    }

    public String getWrong_password() {
        return wrong_password;
    }

    public void setWrong_password(String wrong_password) {
        this.wrong_password = wrong_password;
    }

    /**
     * date, date_time and date_format are three independent entries. getDate returns only the
     * first, and getValueByKey("date") matches only that one, never the longer names.
     */
    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDate_time() {
        return date_time;
    }

    public void setDate_time(String date_time) {
        this.date_time = date_time;
    }

    public String getSetup() {
        return setup;
    }

    public void setSetup(String setup) {
        this.setup = setup;
    }

    public String getExit() {
        return exit;
    }

    public void setExit(String exit) {
        this.exit = exit;
    }

    public String getNo_data() {
        return no_data;
    }

    public void setNo_data(String no_data) {
        this.no_data = no_data;
    }

    public String getSd_browsing() {
        return sd_browsing;
    }

    public void setSd_browsing(String sd_browsing) {
        this.sd_browsing = sd_browsing;
    }

    public String getPir_warming() {
        return pir_warming;
    }

    public void setPir_warming(String pir_warming) {
        this.pir_warming = pir_warming;
    }

    public String getPir_test() {
        return pir_test;
    }

    public void setPir_test(String pir_test) {
        this.pir_test = pir_test;
    }

    public String getPir_triger() {
        return pir_triger;
    }

    public void setPir_triger(String pir_triger) {
        this.pir_triger = pir_triger;
    }

    public String getSnap_done() {
        return snap_done;
    }

    public void setSnap_done(String snap_done) {
        this.snap_done = snap_done;
    }

    public String getSnap_fail() {
        return snap_fail;
    }

    public void setSnap_fail(String snap_fail) {
        this.snap_fail = snap_fail;
    }

    public String getSeconds() {
        return seconds;
    }

    public void setSeconds(String seconds) {
        this.seconds = seconds;
    }

    public String getMinutes() {
        return minutes;
    }

    public void setMinutes(String minutes) {
        this.minutes = minutes;
    }

    public String getHours() {
        return hours;
    }

    public void setHours(String hours) {
        this.hours = hours;
    }

    public String getSecond() {
        return second;
    }

    public void setSecond(String second) {
        this.second = second;
    }

    public String getMinute() {
        return minute;
    }

    public void setMinute(String minute) {
        this.minute = minute;
    }

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public String getRealtime() {
        return realtime;
    }

    public void setRealtime(String realtime) {
        this.realtime = realtime;
    }

    public String getMotion_detect() {
        return motion_detect;
    }

    public void setMotion_detect(String motion_detect) {
        this.motion_detect = motion_detect;
    }

    public String getPicture_or_video() {
        return picture_or_video;
    }

    public void setPicture_or_video(String picture_or_video) {
        this.picture_or_video = picture_or_video;
    }

    public String getReduce_blur() {
        return reduce_blur;
    }

    public void setReduce_blur(String reduce_blur) {
        this.reduce_blur = reduce_blur;
    }

    public String getPause() {
        return pause;
    }

    public void setPause(String pause) {
        this.pause = pause;
    }

    public String getWaiting() {
        return waiting;
    }

    public void setWaiting(String waiting) {
        this.waiting = waiting;
    }

    public String getLoading() {
        return loading;
    }

    public void setLoading(String loading) {
        this.loading = loading;
    }

    public String getReset_done() {
        return reset_done;
    }

    public void setReset_done(String reset_done) {
        this.reset_done = reset_done;
    }

    public String getFormat_success() {
        return format_success;
    }

    public void setFormat_success(String format_success) {
        this.format_success = format_success;
    }

    public String getFormat_fail() {
        return format_fail;
    }

    public void setFormat_fail(String format_fail) {
        this.format_fail = format_fail;
    }

    /**
     * motion_detect and motion_detection_ready are unrelated fields despite the shared prefix.
     * getValueByKey matches whole names only, never prefixes.
     */
    public String getMotion_detection_ready() {
        return motion_detection_ready;
    }

    public void setMotion_detection_ready(String motion_detection_ready) {
        this.motion_detection_ready = motion_detection_ready;
    }

    /**
     * time_lapse keeps an underscore, while timelapse_ready and timelapse_interval do not. Keys
     * must copy each spelling exactly, so "time_lapse_ready" finds no field.
     */
    public String getTimelapse_ready() {
        return timelapse_ready;
    }

    public void setTimelapse_ready(String timelapse_ready) {
        this.timelapse_ready = timelapse_ready;
    }

    public String getStandby_sd_mounting() {
        return standby_sd_mounting;
    }

    public void setStandby_sd_mounting(String standby_sd_mounting) {
        this.standby_sd_mounting = standby_sd_mounting;
    }

    public String getStandby_sd_exception() {
        return standby_sd_exception;
    }

    public void setStandby_sd_exception(String standby_sd_exception) {
        this.standby_sd_exception = standby_sd_exception;
    }

    public String getTime_format() {
        return time_format;
    }

    public void setTime_format(String time_format) {
        this.time_format = time_format;
    }

    public String getDate_format() {
        return date_format;
    }

    public void setDate_format(String date_format) {
        this.date_format = date_format;
    }

    /**
     * The getter keeps the field's spelling as getLow_votage, and the reflective key is
     * "low_votage"; any other spelling misses.
     */
    public String getLow_votage() {
        return low_votage;
    }

    public void setLow_votage(String low_votage) {
        this.low_votage = low_votage;
    }

    public String getMemory_card_full() {
        return memory_card_full;
    }

    public void setMemory_card_full(String memory_card_full) {
        this.memory_card_full = memory_card_full;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getNo_thumb() {
        return no_thumb;
    }

    public void setNo_thumb(String no_thumb) {
        this.no_thumb = no_thumb;
    }

    public String getContact_us() {
        return contact_us;
    }

    public void setContact_us(String contact_us) {
        this.contact_us = contact_us;
    }

    public String getDaytime() {
        return daytime;
    }

    public void setDaytime(String daytime) {
        this.daytime = daytime;
    }

    public String getNight() {
        return night;
    }

    public void setNight(String night) {
        this.night = night;
    }

    /**
     * The menu_cellular entries are plain strings like the rest. Nothing here ties them to any
     * cellular state, so they can be read whether or not other parts of the program use them.
     */
    public String getMenu_cellular() {
        return menu_cellular;
    }

    public void setMenu_cellular(String menu_cellular) {
        this.menu_cellular = menu_cellular;
    }

    public String getMenu_cellular_sync() {
        return menu_cellular_sync;
    }

    public void setMenu_cellular_sync(String menu_cellular_sync) {
        this.menu_cellular_sync = menu_cellular_sync;
    }

    public String getCellular_sync_start_time() {
        return cellular_sync_start_time;
    }

    public void setCellular_sync_start_time(String cellular_sync_start_time) {
        this.cellular_sync_start_time = cellular_sync_start_time;
    }

    public String getCellular_sync_interval() {
        return cellular_sync_interval;
    }

    public void setCellular_sync_interval(String cellular_sync_interval) {
        this.cellular_sync_interval = cellular_sync_interval;
    }

    public String getMenu_cellular_detail() {
        return menu_cellular_detail;
    }

    public void setMenu_cellular_detail(String menu_cellular_detail) {
        this.menu_cellular_detail = menu_cellular_detail;
    }

    public String getMenu_cellular_sync_test() {
        return menu_cellular_sync_test;
    }

    public void setMenu_cellular_sync_test(String menu_cellular_sync_test) {
        this.menu_cellular_sync_test = menu_cellular_sync_test;
    }

    public String getMenu_cellular_reg_code() {
        return menu_cellular_reg_code;
    }

    public void setMenu_cellular_reg_code(String menu_cellular_reg_code) {
        this.menu_cellular_reg_code = menu_cellular_reg_code;
    }

    public String getMenu_wifi() {
        return menu_wifi;
    }

    public void setMenu_wifi(String menu_wifi) {
        this.menu_wifi = menu_wifi;
    }

    public String getOverexposure() {
        return overexposure;
    }

    public void setOverexposure(String overexposure) {
        this.overexposure = overexposure;
    }

    /**
     * For this two-letter field the accessor is getEv, and the reflective key is "ev" in lower
     * case; "EV" does not resolve.
     */
    public String getEv() {
        return ev;
    }

    public void setEv(String ev) {
        this.ev = ev;
    }

    public String getMenu_time_zone() {
        return menu_time_zone;
    }

    public void setMenu_time_zone(String menu_time_zone) {
        this.menu_time_zone = menu_time_zone;
    }

    /**
     * Keys for these fields mix cases: "country_United_States" resolves, while
     * "country_united_states" does not.
     */
    public String getCountry_United_States() {
        return country_United_States;
    }

    public void setCountry_United_States(String country_United_States) {
        this.country_United_States = country_United_States;
    }

    public String getCountry_Canada() {
        return country_Canada;
    }

    public void setCountry_Canada(String country_Canada) {
        this.country_Canada = country_Canada;
    }

    public String getCountry_England() {
        return country_England;
    }

    public void setCountry_England(String country_England) {
        this.country_England = country_England;
    }

    public String getCountry_France() {
        return country_France;
    }

    public void setCountry_France(String country_France) {
        this.country_France = country_France;
    }

    public String getCountry_Germany() {
        return country_Germany;
    }

    public void setCountry_Germany(String country_Germany) {
        this.country_Germany = country_Germany;
    }

    public String getCountry_Russia() {
        return country_Russia;
    }

    public void setCountry_Russia(String country_Russia) {
        this.country_Russia = country_Russia;
    }

    public String getCountry_Italy() {
        return country_Italy;
    }

    public void setCountry_Italy(String country_Italy) {
        this.country_Italy = country_Italy;
    }

    public String getCountry_Spain() {
        return country_Spain;
    }

    public void setCountry_Spain(String country_Spain) {
        this.country_Spain = country_Spain;
    }

    public String getCountry_Portugal() {
        return country_Portugal;
    }

    public void setCountry_Portugal(String country_Portugal) {
        this.country_Portugal = country_Portugal;
    }

    public String getCountry_Japan() {
        return country_Japan;
    }

    public void setCountry_Japan(String country_Japan) {
        this.country_Japan = country_Japan;
    }

    public String getCountry_China() {
        return country_China;
    }

    public void setCountry_China(String country_China) {
        this.country_China = country_China;
    }

    /**
     * Because the field starts with USA_, the accessor keeps those capitals as getUSA_Alaska
     * rather than lowering any of them.
     */
    public String getUSA_Alaska() {
        return USA_Alaska;
    }

    public void setUSA_Alaska(String USA_Alaska) {
        this.USA_Alaska = USA_Alaska;
    }

    public String getUSA_Aleutian() {
        return USA_Aleutian;
    }

    public void setUSA_Aleutian(String USA_Aleutian) {
        this.USA_Aleutian = USA_Aleutian;
    }

    public String getUSA_Arizona() {
        return USA_Arizona;
    }

    public void setUSA_Arizona(String USA_Arizona) {
        this.USA_Arizona = USA_Arizona;
    }

    public String getUSA_Central() {
        return USA_Central;
    }

    public void setUSA_Central(String USA_Central) {
        this.USA_Central = USA_Central;
    }

    public String getUSA_East_Indiana() {
        return USA_East_Indiana;
    }

    public void setUSA_East_Indiana(String USA_East_Indiana) {
        this.USA_East_Indiana = USA_East_Indiana;
    }

    public String getUSA_Eastern() {
        return USA_Eastern;
    }

    public void setUSA_Eastern(String USA_Eastern) {
        this.USA_Eastern = USA_Eastern;
    }

    public String getUSA_Hawaii() {
        return USA_Hawaii;
    }

    public void setUSA_Hawaii(String USA_Hawaii) {
        this.USA_Hawaii = USA_Hawaii;
    }

    public String getUSA_Indiana_Starke() {
        return USA_Indiana_Starke;
    }

    public void setUSA_Indiana_Starke(String USA_Indiana_Starke) {
        this.USA_Indiana_Starke = USA_Indiana_Starke;
    }

    public String getUSA_Michigan() {
        return USA_Michigan;
    }

    public void setUSA_Michigan(String USA_Michigan) {
        this.USA_Michigan = USA_Michigan;
    }

    public String getUSA_Mountain() {
        return USA_Mountain;
    }

    public void setUSA_Mountain(String USA_Mountain) {
        this.USA_Mountain = USA_Mountain;
    }

    public String getUSA_Pacific() {
        return USA_Pacific;
    }

    public void setUSA_Pacific(String USA_Pacific) {
        this.USA_Pacific = USA_Pacific;
    }

    public String getUSA_Pacific_New() {
        return USA_Pacific_New;
    }

    public void setUSA_Pacific_New(String USA_Pacific_New) {
        this.USA_Pacific_New = USA_Pacific_New;
    }

    public String getUSA_Samoa() {
        return USA_Samoa;
    }

    public void setUSA_Samoa(String USA_Samoa) {
        this.USA_Samoa = USA_Samoa;
    }

    public String getCanada_Atlantic() {
        return Canada_Atlantic;
    }

    /**
     * Assigns without this. because the parameter canada_Atlantic starts in lower case and so does
     * not shadow the field Canada_Atlantic. Renaming the parameter to match the field exactly
     * would turn this line into a self-assignment that leaves the field unchanged.
     */
    public void setCanada_Atlantic(String canada_Atlantic) {
        Canada_Atlantic = canada_Atlantic;
    }

    public String getCanada_Central() {
        return Canada_Central;
    }

    public void setCanada_Central(String canada_Central) {
        Canada_Central = canada_Central;
    }

    public String getCanada_Eastern() {
        return Canada_Eastern;
    }

    public void setCanada_Eastern(String canada_Eastern) {
        Canada_Eastern = canada_Eastern;
    }

    public String getCanada_Mountain() {
        return Canada_Mountain;
    }

    public void setCanada_Mountain(String canada_Mountain) {
        Canada_Mountain = canada_Mountain;
    }

    public String getCanada_Newfoundland() {
        return Canada_Newfoundland;
    }

    public void setCanada_Newfoundland(String canada_Newfoundland) {
        Canada_Newfoundland = canada_Newfoundland;
    }

    public String getCanada_Pacific() {
        return Canada_Pacific;
    }

    public void setCanada_Pacific(String canada_Pacific) {
        Canada_Pacific = canada_Pacific;
    }

    public String getCanada_Saskatchewan() {
        return Canada_Saskatchewan;
    }

    public void setCanada_Saskatchewan(String canada_Saskatchewan) {
        Canada_Saskatchewan = canada_Saskatchewan;
    }

    public String getCanada_Yukon() {
        return Canada_Yukon;
    }

    public void setCanada_Yukon(String canada_Yukon) {
        Canada_Yukon = canada_Yukon;
    }

    public String getEngland_London() {
        return England_London;
    }

    /**
     * Same pattern as the Canada_ setters: the lower-case parameter name keeps the bare name on
     * the left pointing at the field.
     */
    public void setEngland_London(String england_London) {
        England_London = england_London;
    }

    public String getFrance_Paris() {
        return France_Paris;
    }

    public void setFrance_Paris(String france_Paris) {
        France_Paris = france_Paris;
    }

    public String getGermany_Berlin() {
        return Germany_Berlin;
    }

    public void setGermany_Berlin(String germany_Berlin) {
        Germany_Berlin = germany_Berlin;
    }

    public String getRussia_Moscow() {
        return Russia_Moscow;
    }

    public void setRussia_Moscow(String russia_Moscow) {
        Russia_Moscow = russia_Moscow;
    }

    public String getRussia_Kirov() {
        return Russia_Kirov;
    }

    public void setRussia_Kirov(String russia_Kirov) {
        Russia_Kirov = russia_Kirov;
    }

    public String getRussia_Saratov() {
        return Russia_Saratov;
    }

    public void setRussia_Saratov(String russia_Saratov) {
        Russia_Saratov = russia_Saratov;
    }

    public String getRussia_Volgograd() {
        return Russia_Volgograd;
    }

    public void setRussia_Volgograd(String russia_Volgograd) {
        Russia_Volgograd = russia_Volgograd;
    }

    public String getItaly_Rome() {
        return Italy_Rome;
    }

    public void setItaly_Rome(String italy_Rome) {
        Italy_Rome = italy_Rome;
    }

    public String getSpain_Madrid() {
        return Spain_Madrid;
    }

    public void setSpain_Madrid(String spain_Madrid) {
        Spain_Madrid = spain_Madrid;
    }

    public String getPortugal_Lisbon() {
        return Portugal_Lisbon;
    }

    public void setPortugal_Lisbon(String portugal_Lisbon) {
        Portugal_Lisbon = portugal_Lisbon;
    }

    public String getJapan_Tokyo() {
        return Japan_Tokyo;
    }

    public void setJapan_Tokyo(String japan_Tokyo) {
        Japan_Tokyo = japan_Tokyo;
    }

    public String getChina_Shanghai() {
        return China_Shanghai;
    }

    public void setChina_Shanghai(String china_Shanghai) {
        China_Shanghai = china_Shanghai;
    }

    /**
     * The remaining setters go back to the this. style because their parameters share the field
     * names exactly.
     */
    public String getMenu_thumbnail_quality() {
        return menu_thumbnail_quality;
    }

    public void setMenu_thumbnail_quality(String menu_thumbnail_quality) {
        this.menu_thumbnail_quality = menu_thumbnail_quality;
    }

    public String getSchedule_upload() {
        return schedule_upload;
    }

    public void setSchedule_upload(String schedule_upload) {
        this.schedule_upload = schedule_upload;
    }

    public String getInstant_upload() {
        return instant_upload;
    }

    public void setInstant_upload(String instant_upload) {
        this.instant_upload = instant_upload;
    }

    public String getPlease_turn_on_cellular() {
        return please_turn_on_cellular;
    }

    /**
     * The last setter. Like the others, it accepts null, and
     * getValueByKey("please_turn_on_cellular") returns whatever it stored.
     */
    public void setPlease_turn_on_cellular(String please_turn_on_cellular) {
        this.please_turn_on_cellular = please_turn_on_cellular;
    }

    /**
     * Resolves the key against the fields declared directly in this class, not through the
     * getters, so it reaches every field, lang included, by its exact Java name. For example,
     * getValueByKey("menu_wifi") finds the menu_wifi field and returns its current value, while
     * "getMenu_wifi" or "Menu_wifi" finds nothing, prints a stack trace and returns the empty
     * string. A null key is not caught: getDeclaredField throws NullPointerException for a null
     * name, and it reaches the caller. An unknown key and a field holding the empty string return
     * the same value, so callers cannot tell them apart.
     */
    public String getValueByKey(String key) {
        // The field lookup runs again on every call, with nothing cached, so each call pays for a
        // reflective search by name.
        try {
            // Uses the class literal rather than getClass(). A subclass's own fields would never
            // be found, even when this is called on a subclass instance; only names declared in
            // this class count.
            Field field = DeviceMenuItemWithLang.class.getDeclaredField(key);// key是属性名
            // Needed because every field is private. Without it field.get would throw
            // IllegalAccessException, and the catch would turn every key into the empty string.
            field.setAccessible(true); // Make the private field accessible
            // The cast succeeds only because every field declared here is a String. Adding a field
            // of another type makes that key throw ClassCastException, which the catch below does
            // not handle.
            // Whatever the field holds is returned as is, with no fallback to another language or
            // to the key itself.
            return (String) field.get(this); // Obtain the value
        } catch (NoSuchFieldException | IllegalAccessException e) {
            // Handle exceptions: the field may not exist or it might not be accessible.
            e.printStackTrace();
            // Reached for an absent or differently spelled key, or an access failure. Each miss
            // prints its own stack trace, so probing many unknown keys writes one trace per key to
            // the error stream.
            return "";
        }
    }

}
