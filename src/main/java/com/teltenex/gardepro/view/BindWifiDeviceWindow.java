package com.teltenex.gardepro.view;
import android.content.Context;
import android.content.Intent;
import zuo.biao.library.base.BaseBottomWindow;
public class BindWifiDeviceWindow extends BaseBottomWindow {
    public static Intent createIntent(Context c, String mac, String name) { return new Intent(c, BindWifiDeviceWindow.class); }
    public static Intent createIntent(Context c, String mac, String name, boolean bind) { return new Intent(c, BindWifiDeviceWindow.class); }
    @Override protected void setResult() {}
}
