/*
 * Persists the app's local state: user records, the current and previous user ids, the token,
 * device lists, per-device settings, parameters, status and statistics, gallery and media lists,
 * the feedback email and a password-tip flag. Single values go to SharedPreferences, often as
 * JSON, and each commit is synchronous. Lists go to CacheManager groups whose names include
 * MyApplication's current user id, and media groups also include a device MAC. Several reads and
 * writes depend on getCurrentDevice, which on a cache miss picks the first stored device and saves
 * it as current.
 */
package com.teltenex.gardepro.manage;

import android.content.Context;
import android.content.SharedPreferences;

import com.teltenex.gardepro.application.MyApplication;
import com.teltenex.gardepro.model.Device;
import com.teltenex.gardepro.model.DeviceSettings;
import com.teltenex.gardepro.model.DeviceStatus;
import com.teltenex.gardepro.model.Gallery;
import com.teltenex.gardepro.model.MediaVo;
import com.teltenex.gardepro.model.OperationStatistic;
import com.teltenex.gardepro.model.User;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import zuo.biao.library.manager.CacheManager;
import zuo.biao.library.util.JSON;
import zuo.biao.library.util.Log;
import zuo.biao.library.util.StringUtil;

/**
 * 本地数据管理器
 */
public class DataManager {
    private final String TAG = "DataManager";
    /**
     * Lazily created single instance shared by every caller of getInstance.
     */
    private static DataManager instance;
    private Context context;

    private DataManager(Context context) {
        this.context = context;
    }

    /**
     * Double-checked creation: the outer check skips locking once the instance exists, and the
     * inner check stops two racing threads from each building one. The context is MyApplication's
     * instance.
     */
    public static DataManager getInstance() {
        if (instance == null) {
            synchronized (DataManager.class) {
                if (instance == null) {
                    instance = new DataManager(MyApplication.getInstance());
                }
            }
        }
        return instance;
    }

    /**
     * The token shares the PATH_USER file with the user records and the current and last user ids.
     */
    private String TOKEN = "TOKEN";

    //User
    private String PATH_USER = "PATH_USER";
    public final String KEY_USER = "KEY_USER";
    public final String KEY_USER_ID = "KEY_USER_ID";
    public final String KEY_USER_NAME = "KEY_USER_NAME";
    public final String KEY_USER_PHONE = "KEY_USER_PHONE";
    /**
     * Current and last user ids are stored as longs in PATH_USER, while each user record is a JSON
     * string keyed by its own id.
     */
    public final String KEY_CURRENT_USER_ID = "KEY_CURRENT_USER_ID";
    public final String KEY_LAST_USER_ID = "KEY_LAST_USER_ID";

    /**
     * Prefix of a per-device preferences file name; the device's MAC and product code are appended
     * to it.
     */
    private String PATH_STATISTIC = "OPERATION_STATISTIC";
    public final String KEY_OPERATION_STATISTIC = "OPERATION_STATISTIC";

    /**
     * The userId > 0 test matters because getCurrentUserId returns 0 when no user is stored, so
     * isCurrentUser(0) is false rather than matching "no user".
     */
    public boolean isCurrentUser(long userId) {
        return userId > 0 && userId == getCurrentUserId();
    }


    /**
     * Returns 0 when no current user record can be loaded.
     */
    public long getCurrentUserId() {
        User u = getCurrentUser();
        return u == null ? 0 : u.getId();
    }

    /**
     * Returns an empty string, not null, when there is no current user.
     */
    public String getCurrentUserEmail() {
        User u = getCurrentUser();
        return u == null ? "" : u.getEmail();
    }

    /**
     * A missing current id defaults to 0 and is then looked up like any other id.
     */
    public User getCurrentUser() {
        SharedPreferences sdf = context.getSharedPreferences(PATH_USER, Context.MODE_PRIVATE);
        return sdf == null ? null : getUser(sdf.getLong(KEY_CURRENT_USER_ID, 0));
    }

    public String getLastUserEmail() {
        User u = getLastUser();
        return u == null ? "" : u.getEmail();
    }

    /**
     * The last user is whoever was current before the most recent saveCurrentUser call.
     */
    public User getLastUser() {
        SharedPreferences sdf = context.getSharedPreferences(PATH_USER, Context.MODE_PRIVATE);
        return sdf == null ? null : getUser(sdf.getLong(KEY_LAST_USER_ID, 0));
    }

    /**
     * The record key is the user id converted by StringUtil.getTrimedString, the same conversion
     * saveUser uses. When nothing is stored, the null default is handed to JSON.parseObject.
     */
    public User getUser(long userId) {
        SharedPreferences sdf = context.getSharedPreferences(PATH_USER, Context.MODE_PRIVATE);
        if (sdf == null) {
            Log.e(TAG, "get sdf == null >>  return;");
            return null;
        }

        Log.i(TAG, "getUser  userId = " + userId);
        String json = sdf.getString(StringUtil.getTrimedString(userId), null);
        return JSON.parseObject(json, User.class);
    }


    public void saveCurrentUser(User user) {
        SharedPreferences sdf = context.getSharedPreferences(PATH_USER, Context.MODE_PRIVATE);
        if (sdf == null) {
            Log.e(TAG, "saveUser sdf == null  >> return;");
            return;
        }
        if (user == null) {
            Log.w(TAG, "saveUser  user == null >>  user = new User();");
            user = new User();
        }

        SharedPreferences.Editor e = sdf.edit();
        e.remove(KEY_LAST_USER_ID).putLong(KEY_LAST_USER_ID, getCurrentUserId());
        e.remove(KEY_CURRENT_USER_ID).putLong(KEY_CURRENT_USER_ID, user.getId());
        // The ids are committed before saveUser, which opens its own editor on the same file.
        e.commit();
        saveUser(sdf, user);
    }


    /**
     * Stores or overwrites the record only; the current and last user ids are left unchanged.
     */
    public void saveUser(User user) {
        saveUser(context.getSharedPreferences(PATH_USER, Context.MODE_PRIVATE), user);
    }

    /**
     * Null preferences or a null user are logged and ignored. Otherwise the user is serialized as
     * JSON under its id, replacing any earlier record with that id.
     */
    public void saveUser(SharedPreferences sdf, User user) {
        if (sdf == null || user == null) {
            Log.e(TAG, "saveUser sdf == null || user == null >> return;");
            return;
        }
        String key = StringUtil.getTrimedString(user.getId());
        Log.i(TAG, "saveUser  key = user.getId() = " + user.getId());
        String value = JSON.toJSONString(user);
        sdf.edit().remove(key).putString(key, value).commit();
    }

    /**
     * Removes only the record; the current and last ids still point to the removed id.
     */
    public void removeUser(SharedPreferences sdf, long userId) {
        if (sdf == null) {
            Log.e(TAG, "removeUser sdf == null  >> return;");
            return;
        }
        sdf.edit().remove(StringUtil.getTrimedString(userId)).commit();
    }

    /**
     * When there is no current user, a new User is created and saved through saveUser, which does
     * not set KEY_CURRENT_USER_ID.
     */
    public void setCurrentUserEmail(String email) {
        User user = getCurrentUser();
        if (user == null) {
            user = new User();
        }
        user.setEmail(email);
        saveUser(user);
    }

    /**
     * Same flow as setCurrentUserEmail, but for the name.
     */
    public void setCurrentUserName(String name) {
        User user = getCurrentUser();
        if (user == null) {
            user = new User();
        }
        user.setName(name);
        saveUser(user);
    }

    /**
     * Returns null when no token has been saved.
     */
    public String getToken() {
        SharedPreferences sdf = context.getSharedPreferences(PATH_USER, Context.MODE_PRIVATE);
        if (sdf == null) {
            Log.e(TAG, "get sdf == null >> return;");
            return null;
        }
        return sdf.getString(TOKEN, null);
    }

    /**
     * In Android SharedPreferences, putString with a null value acts like remove, so
     * saveToken(null) clears the token.
     */
    public void saveToken(String token) {
        SharedPreferences sdf = context.getSharedPreferences(PATH_USER, Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sdf.edit();
        e.remove(TOKEN).putString(TOKEN, token);
        e.commit();
    }

    // 设备操作
    public final String KEY_CURRENT_DEVICE_ID = "KEY_CURRENT_DEVICE_ID";
    /**
     * These three names are used both as preferences file names and as key prefixes, and the MAC
     * is appended to form each key.
     */
    private final String DEVICE_SETTINGS = "DEVICE_SETTINGS";
    private final String DEVICE_SETTINGS_PARAMS = "DEVICE_SETTINGS_PARAMS";
    private final String DEVICE_STATUS = "DEVICE_STATUS";

    /**
     * The cache key is KEY_CURRENT_DEVICE_ID plus MyApplication's current user id. On a miss, the
     * first device of getDeviceListAll becomes current and is saved, so the next call hits the
     * cache. With both lists empty, the result is null.
     */
    public Device getCurrentDevice() {
        CacheManager cm = CacheManager.getInstance();
        Device device = cm.get(Device.class, KEY_CURRENT_DEVICE_ID + MyApplication.getInstance().getCurrentUserId());
        if (device == null) {
            List<Device> dList = getDeviceListAll();
            if (dList != null && dList.size() > 0) {
                device = dList.get(0);
                saveCurrentDevice(device);
            }
        }
        return device;
    }

    /**
     * A null device removes the stored current device for this user instead of saving null.
     */
    public void saveCurrentDevice(Device device) {
        if (device == null) {
            CacheManager.getInstance().remove(Device.class, KEY_CURRENT_DEVICE_ID + MyApplication.getInstance().getCurrentUserId());
            return;
        }
        CacheManager.getInstance().save(Device.class, device, KEY_CURRENT_DEVICE_ID + MyApplication.getInstance().getCurrentUserId());
    }

    /**
     * Never returns null. Entries from getDeviceList come first, then the Wi-Fi list, and
     * duplicates across the two are kept.
     */
    public List<Device> getDeviceListAll() {
        List<Device> dList = getDeviceList();
        List<Device> dListWifi = getDeviceListWifi();
        List<Device> mList = new ArrayList<>();
        if (dList != null) {
            mList.addAll(dList);
        }
        if (dListWifi != null) {
            mList.addAll(dListWifi);
        }
        return mList;
    }

    /**
     * 获取设备列表
     */
    public List<Device> getDeviceList() {
        CacheManager cm = CacheManager.getInstance();
        //查询缓存列表
        List<Device> list = cm.getList(Device.class, "DeviceList=" + MyApplication.getInstance().getCurrentUserId(), 0, 200);
        return list;
    }

    /**
     * mlist must not be null. Null devices and id 0 are skipped. Entries are keyed "deviceId=" +
     * id, so two devices with the same id keep the later value at the earlier position, as
     * LinkedHashMap re-puts do.
     */
    public void saveDeviceList(List<Device> mlist) {
        LinkedHashMap<String, Device> cachedMap = new LinkedHashMap<String, Device>();
        for (Device m : mlist) {
            if (m != null && m.getId() != 0) {
                cachedMap.put("deviceId=" + m.getId(), m);
            }
        }
        //刷新缓存
        CacheManager cm = CacheManager.getInstance();
        // The user's group is cleared before saving, so the stored list becomes exactly cachedMap.
        cm.clear(Device.class, "DeviceList=" + MyApplication.getInstance().getCurrentUserId(), true);

        cm = CacheManager.getInstance();
        cm.saveList(Device.class, "DeviceList=" + MyApplication.getInstance().getCurrentUserId(), cachedMap, 0, 200);
    }

    /**
     * 获取WIFI设备列表
     */
    public List<Device> getDeviceListWifi() {
        CacheManager cm = CacheManager.getInstance();
        //查询缓存列表
        List<Device> list = cm.getList(Device.class, "Device_List_Wifi=" + MyApplication.getInstance().getCurrentUserId(), 0, 200);
        return list;
    }

    /**
     * Wi-Fi devices are keyed by BLE MAC rather than id, so devices with the same MAC collapse
     * into one entry. A null MAC gives the key "device_Id_Wifi=null".
     */
    public void saveDeviceListWifi(List<Device> mlist) {
        LinkedHashMap<String, Device> cachedMap = new LinkedHashMap<String, Device>();
        for (Device m : mlist) {
            if (m != null) {
                cachedMap.put("device_Id_Wifi=" + m.getBleMac(), m);
            }
        }
        //刷新缓存
        CacheManager cm = CacheManager.getInstance();
        cm.clear(Device.class, "Device_List_Wifi=" + MyApplication.getInstance().getCurrentUserId(), true);

        cm = CacheManager.getInstance();
        cm.saveList(Device.class, "Device_List_Wifi=" + MyApplication.getInstance().getCurrentUserId(), cachedMap, 0, 200);
    }

    public Device getDeviceWifiByAddress(String address) {
        CacheManager cm = CacheManager.getInstance();
        //查询单条缓存
        Device cachedDetail = cm.get(Device.class, "device_Id_Wifi=" + address, "Device_List_Wifi=" + MyApplication.getInstance().getCurrentUserId());
        return cachedDetail;
    }

    /**
     * Read, append, rewrite. Because keys are MACs, adding a device whose MAC is already stored
     * replaces that entry. For example, [A(mac1)] plus A'(mac1) saves a single mac1 entry holding
     * A'.
     */
    public void saveDeviceWifi(Device device) {
        List<Device> list = getDeviceListWifi();
        if (list == null) {
            list = new ArrayList<>();
        }
        list.add(device);
        saveDeviceListWifi(list);
    }

    public void removeDeviceWifi(String address) {
        List<String> keys = new ArrayList<>();
        keys.add("device_Id_Wifi=" + address);
        CacheManager cm = CacheManager.getInstance();
        // Removes only that one key from the current user's Wi-Fi group.
        cm.removeList(Device.class, "Device_List_Wifi=" + MyApplication.getInstance().getCurrentUserId(), keys);
    }

    /**
     * 保存设备设置
     *
     * @param mac
     * @param settings
     */
    public void saveDeviceSettings(String mac, DeviceSettings settings) {
        SharedPreferences sdf = context.getSharedPreferences(DEVICE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sdf.edit();
        String key = DEVICE_SETTINGS + mac;
        String json = JSON.toJSONString(settings);
        e.remove(key).putString(key, json);
        e.commit();
    }

    /**
     * Returns null when no settings were saved for this MAC.
     */
    public DeviceSettings getDeviceSettings(String mac) {
        String key = DEVICE_SETTINGS + mac;
        SharedPreferences sdf = context.getSharedPreferences(DEVICE_SETTINGS, Context.MODE_PRIVATE);
        String value = sdf.getString(key, null);
        if (value != null) {
            DeviceSettings settings = JSON.parseObject(value, DeviceSettings.class);
            return settings;
        }
        return null;
    }

    /**
     * Parameters are stored as a raw string, with no JSON conversion.
     */
    public void saveDeviceParams(String mac, String params) {
        SharedPreferences sdf = context.getSharedPreferences(DEVICE_SETTINGS_PARAMS, Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sdf.edit();
        String key = DEVICE_SETTINGS_PARAMS + mac;
        e.remove(key).putString(key, params);
        e.commit();
    }

    public String getDeviceParams(String mac) {
        String key = DEVICE_SETTINGS_PARAMS + mac;
        SharedPreferences sdf = context.getSharedPreferences(DEVICE_SETTINGS_PARAMS, Context.MODE_PRIVATE);
        return sdf.getString(key, null);
    }

    /**
     * 保存设备的状态
     *
     * @param mac
     * @param status
     */
    public void saveDeviceStatus(String mac, DeviceStatus status) {
        SharedPreferences sdf = context.getSharedPreferences(DEVICE_STATUS, Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sdf.edit();
        String key = DEVICE_STATUS + mac;
        String json = JSON.toJSONString(status);
        e.remove(key).putString(key, json);
        e.commit();
    }

    /**
     * Returns null when no status was saved for this MAC.
     */
    public DeviceStatus getDeviceStatus(String mac) {
        String key = DEVICE_STATUS + mac;
        SharedPreferences sdf = context.getSharedPreferences(DEVICE_STATUS, Context.MODE_PRIVATE);
        String value = sdf.getString(key, null);
        if (value != null) {
            DeviceStatus ds = JSON.parseObject(value, DeviceStatus.class);
            return ds;
        }
        return null;
    }

    // 缓存相册记录的创建时间
    private final String GALLERY_CREATE_TIME = "GALLERY_CREATE_TIME";

    /**
     * Keyed by numeric device id, unlike the MAC-keyed device settings above.
     */
    public void saveGalleryCreateTime(long deviceId, String value) {
        SharedPreferences sdf = context.getSharedPreferences(GALLERY_CREATE_TIME, Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sdf.edit();
        String key = GALLERY_CREATE_TIME + deviceId;
        e.remove(key).putString(key, value);
        e.commit();
    }

    /**
     * Returns null when no time was saved for this device id.
     */
    public String getGalleryCreateTime(long deviceId) {
        String key = GALLERY_CREATE_TIME + deviceId;
        SharedPreferences sdf = context.getSharedPreferences(GALLERY_CREATE_TIME, Context.MODE_PRIVATE);
        return sdf.getString(key, null);
    }

    /**
     * 获取相册记录
     */
    public List<Gallery> getGalleries() {
        CacheManager cm = CacheManager.getInstance();
        //查询缓存列表
        List<Gallery> list = cm.getList(Gallery.class, "Gallery_List=" + MyApplication.getInstance().getCurrentUserId(), 0, 200);
        return list;
    }

    /**
     * Entry keys join the user id, the current device's MAC and the gallery id without separators.
     * For example, user 3, MAC "AA" and gallery 9 give "gallery_Id=3AA9". With no current device
     * the MAC part becomes "null". The whole user group is cleared first.
     */
    public void saveGalleries(List<Gallery> mlist) {
        Device device = getCurrentDevice();
        LinkedHashMap<String, Gallery> cachedMap = new LinkedHashMap<String, Gallery>();
        for (Gallery m : mlist) {
            if (m != null) {
                cachedMap.put("gallery_Id=" + MyApplication.getInstance().getCurrentUserId() + (device == null ? null : device.getBleMac()) + m.getId(), m);
            }
        }
        //刷新缓存
        CacheManager cm = CacheManager.getInstance();
        cm.clear(Gallery.class, "Gallery_List=" + MyApplication.getInstance().getCurrentUserId(), true);

        cm = CacheManager.getInstance();
        cm.saveList(Gallery.class, "Gallery_List=" + MyApplication.getInstance().getCurrentUserId(), cachedMap, 0, 200);
    }

    /**
     * 获取当前设备的媒体记录
     */
    public List<MediaVo> getMediaVos() {
        // Returns null with no current device. Otherwise it reads the group for this user plus the
        // current device's MAC.
        Device device = getCurrentDevice();
        if (device == null) {
            return null;
        }
        CacheManager cm = CacheManager.getInstance();
        //查询缓存列表
        List<MediaVo> list = cm.getList(MediaVo.class, "MediaVo_List_Wifi=" + MyApplication.getInstance().getCurrentUserId() + device.getBleMac(), 0, 200);
        return list;
    }

    /**
     * Uses MyApplication's connected device, not getCurrentDevice, and saves nothing when none is
     * connected. Instead of clear, the existing entries are listed and removed by key, and then
     * the new map is saved, so a null mlist just empties the group.
     */
    public void saveMediaVos(List<MediaVo> mlist) {
        Device device = MyApplication.getInstance().getCurrentConntectedDevice();
        if (device == null) {
            return;
        }
        List<String> keysToRemove = new ArrayList<>();
        LinkedHashMap<String, MediaVo> cachedMap = new LinkedHashMap<String, MediaVo>();
        if (mlist != null) {
            for (MediaVo m : mlist) {
                if (m != null) {
                    cachedMap.put("MediaVo_Id_Wifi=" + MyApplication.getInstance().getCurrentUserId() + device.getBleMac() + m.getId(), m);
                }
            }
        }
        List<MediaVo> list = CacheManager.getInstance().getList(MediaVo.class, "MediaVo_List_Wifi=" + MyApplication.getInstance().getCurrentUserId() + device.getBleMac(), 0, 200);
        if (list != null) {
            for (MediaVo m : list) {
                if (m != null) {
                    keysToRemove.add("MediaVo_Id_Wifi=" + MyApplication.getInstance().getCurrentUserId() + device.getBleMac() + m.getId());
                }
            }
            CacheManager cm = CacheManager.getInstance();
            cm.removeList(MediaVo.class, "MediaVo_List_Wifi=" + MyApplication.getInstance().getCurrentUserId() + device.getBleMac(), keysToRemove);

        }
        //刷新缓存
        CacheManager cm = CacheManager.getInstance();
        cm.saveList(MediaVo.class, "MediaVo_List_Wifi=" + MyApplication.getInstance().getCurrentUserId() + device.getBleMac(), cachedMap, 0, 200);
    }



    /**
     * 获取统计
     */
    public OperationStatistic getOperationStatistic() {

        // The file name appends MAC and product code, so one of them may be null and appears as
        // "null". For example, MAC "AA" with a null product code gives
        // "OPERATION_STATISTICAAnull". getCurrentDevice is called again each time it appears.
        if (getCurrentDevice() == null || (getCurrentDevice().getBleMac() == null && getCurrentDevice().getProductCode() == null)) {
            return null;
        }
        SharedPreferences sdf = context.getSharedPreferences(PATH_STATISTIC + getCurrentDevice().getBleMac() + getCurrentDevice().getProductCode(), Context.MODE_PRIVATE);
        if (sdf == null) {
            Log.e(TAG, "getOperationStatistic == null >>  return;");
            return null;
        }

        String json = sdf.getString(StringUtil.getTrimedString(KEY_OPERATION_STATISTIC), null);
        return JSON.parseObject(json, OperationStatistic.class);
    }

    /**
     * 保存统计
     *
     * @param os
     */
    public void saveOperationStatistic(OperationStatistic os) {
        // Same guard and file-name scheme as getOperationStatistic, so a save and a later read for
        // the same device use the same file.
        if (getCurrentDevice() == null || (getCurrentDevice().getBleMac() == null && getCurrentDevice().getProductCode() == null)) {
            return;
        }
        SharedPreferences sdf = context.getSharedPreferences(PATH_STATISTIC + getCurrentDevice().getBleMac() + getCurrentDevice().getProductCode(), Context.MODE_PRIVATE);
        if (sdf == null) {
            Log.e(TAG, "saveOperationStatistic sdf == null  >> return;");
            return;
        }
        if (os == null) {
            Log.w(TAG, "saveOperationStatistic  os == null >>  os = new OperationStatistic();");
            // A null statistic is stored as an empty OperationStatistic, so the next read finds a
            // default object.
            os = new OperationStatistic();
        }

        SharedPreferences.Editor e = sdf.edit();
        e.remove(KEY_OPERATION_STATISTIC).putString(KEY_OPERATION_STATISTIC, JSON.toJSONString(os));
        e.commit();
    }

    /**保存反馈邮箱
     * @param email
     */
    public void saveFeedbackEmail(String email) {
        // A null email deletes the stored address instead of saving null.
        if (email == null) {
            context.getSharedPreferences("feedback", Context.MODE_PRIVATE).edit().remove("email").commit();
            return;
        }

        SharedPreferences.Editor e = context.getSharedPreferences("feedback", Context.MODE_PRIVATE).edit();
        e.remove("email").putString("email", email);
        e.commit();
    }

    /**获取反馈邮箱地址
     */
    public String getFeedbackEmail() {

        // Returns null when no email has been saved.
        return context.getSharedPreferences("feedback", Context.MODE_PRIVATE).getString("email", null);
    }


    /**
     * The same string serves as both the file name and the key.
     */
    private final String NeverShowPasswordTips = "NeverShowPasswordTips";

    /**
     * 是否为从不提醒设置密码的 状态
     */
    public  boolean isNeverShowPasswordTips() {
        // Defaults to false, so the tip is shown until neverShowPasswordTips is called.
        return context.getSharedPreferences(NeverShowPasswordTips, Context.MODE_PRIVATE)
                .getBoolean(NeverShowPasswordTips, false);
    }

    /**
     * 从不提醒设置密码
     */
    public void neverShowPasswordTips() {
        // Stores true permanently.
        SharedPreferences.Editor e = context.getSharedPreferences(NeverShowPasswordTips, Context.MODE_PRIVATE).edit();
        e.remove(NeverShowPasswordTips).putBoolean(NeverShowPasswordTips, true);
        e.commit();
    }

}
