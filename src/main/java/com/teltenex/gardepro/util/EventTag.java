package com.teltenex.gardepro.util;

/**
 * String tags that name application events. Most values equal their constant name, but a tag is
 * identified by its value, not by the field.
 */
public class EventTag {

    public static final String DEVICE_MANAGE = "DEVICE_MANAGE";
    public static final String ACTIVATE_NOTIFICATION = "ACTIVATE_NOTIFICATION";

    public static final String GALLERY_ITEM_CLICK = "GALLERY_ITEM_CLICK";
    public static final String GALLERY_ITEM_LONG_CLICK = "GALLERY_ITEM_LONG_CLICK";
    public static final String GALLERY_ITEM_SELECT = "GALLERY_ITEM_SELECT";

    public static final String GALLERY_SELECTABLE_CHANGE = "GALLERY_SELECTABLE_CHANGE";
    public static final String GALLERY_CANCEL_SELECTABLE = "GALLERY_CANCEL_SELECTABLE";
    public static final String GALLERY_TO_DOWNLOAD = "GALLERY_TO_DOWNLOAD";
    public static final String GALLERY_TO_ORIGINAL = "GALLERY_TO_ORIGINAL";
    public static final String GALLERY_TO_DELETE = "GALLERY_TO_DELETE";
    /** callback event of downloading the file in the list
     * used to inform the corresponding object that the item
     * failed to download.
     */
    public static final String GALLERY_TO_DOWNLOAD_FAILED = "GALLERY_TO_DOWNLOAD_FAILED";

    /**
     * used to inform the corresponding object that the item
     * need to update the download progress.
     */
    public static final String GALLERY_TO_DOWNLOAD_PROGRESS = "GALLERY_TO_DOWNLOAD_PROGRESS";

    /**
     * The plain and V2 cell-click tags are separate values, so a listener for one does not receive
     * the other.
     */
    public static final String GALLERY_CELL_CLICK = "GALLERY_CELL_CLICK";
    public static final String GALLERY_CELL_CLICKV2 = "GALLERY_CELL_CLICKV2";
    /**
     * Long presses go out under the click tag with the row index as the event, and subscribers tell
     * them from taps (a map of position and cell) by their parameter type.
     */
    public static final String GALLERY_CELL_LONG_CLICK = "GALLERY_CELL_CLICK";

    public static final String NEW_DEVICE = "NEW_DEVICE";
    public static final String DEVICE_SWITCH = "DEVICE_SWITCH";
    public static final String SYNC_DEVICE_LIST = "SYNC_DEVICE_LIST";
    public static final String SYNC_DEVICE_LIST_WIFI = "SYNC_DEVICE_LIST_WIFI";
    /**WIfi连接状态（连接中/已断开）*/
    public static final String WIFI_DEVICE_CONNECT_SWITCH = "WIFI_DEVICE_CONNECT_SWITCH";
    /**WiFi状态已经连接，查询设备状态*/
    public static final String WIFI_DEVICE_CHECK_STATE = "WIFI_DEVICE_CHECK_STATE";
    /**WiFi连接 */
    public static final String WIFI_CONNECT_STATE = "WIFI_CONNECT_STATE";
    /**
     * Connection outcome tags; WIFI_CONNECT_STATE above covers connection progress rather than the
     * final result.
     */
    public static final String WIFI_CONNECTED = "WIFI_CONNECTED";
    public static final String WIFI_CONNECT_FAIL = "WIFI_CONNECT_FAIL";

    public static final String WIFI_NOT_FOUND = "WIFI_NOT_FOUND";
    public static final String STOP_SEARCH_BLE = "STOP_SEARCH_BLE";
    public static final String BLUETOOTH_UUID = "BLUETOOTH_UUID";
    public static final String WIFI_UUID = "WIFI_UUID";
    /**
     * The value carries a BLE_ prefix that the field name lacks, so code matching the raw string
     * must use "BLE_CONNECTED".
     */
    public static final String CONNECTED = "BLE_CONNECTED";
    /**
     * Unlike CONNECTED, this value has no BLE_ prefix.
     */
    public static final String DISCONNECTED = "DISCONNECTED";
    public static final String REFRESH_BLE_ONLINE_STATE = "REFRESH_BLE_ONLINE_STATE";
    public static final String BLE_WRITE_FAIL = "BLE_WRITE_FAIL";
    public static final String WIFI_FOUND = "WIFI_FOUND";
    public static final String DEVICE_UNBIND = "DEVICE_UNBIND";

    public static final String PARSE_DEVICE_GALLERY_LIST = "PARSE_DEVICE_GALLERY_LIST";
    public static final String DELETE_MEDIA_BATCH_START = "DELETE_MEDIA_BATCH_START";
    public static final String DOWNLOAD_MEDIA_BATCH_START = "DOWNLOAD_MEDIA_BATCH_START";
    /**
     * The value is the constant name, with no separators between words.
     */
    public static final String FILEDOWNLOADBATCH_CLEARITEMS = "FILEDOWNLOADBATCH_CLEARITEMS";

}
