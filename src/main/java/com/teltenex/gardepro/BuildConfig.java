package com.teltenex.gardepro;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.teltenex.gardepro.mobile";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "gardeproapp";
  public static final int VERSION_CODE = 65;
  public static final String VERSION_NAME = "0.10.16";
  public static final int SUPPORT_FEEDBACK = 1;
  public static final int TESTMODE = 0;
  public static final String CONTACT_EMAIL = "support@vendor.example";
  public static final String CONTACT_WEBSITE = "www.vendor.example";
  public static final String DEVICE_VENDERS = "Meidase";
  public static final String WIFI_PASSWORD = "1234567890";
  public static final String GALLERY_FOLDER = "GardePro Mobile";
  public static final String URL_BASE = "https://us.api.vendor.example/api";
  public static final String UPGRADE_URL = "https://mobile.s3.cn-northwest-1.amazonaws.com.cn/release/ver_info";
  public static final String URL_HELP_FAQ = "http://res.vendor.example/faq/faq_app_and_dev_gardepro.html";
  public static final String URL_HELP_FAQ_LOCAL = "faq_app_and_dev_gardepro.html";
  public static final String URL_PRIVACY_POLICY = "http://res.vendor.example/privacy/Privacy_Policy_GardePro.html";
  public static final String URL_PRIVACY_POLICY_LOCAL = "privacy_policy_gardepro.html";
  public static final String WIFI_PREFIX = "CAM8Z6_";
}
