// Stands in for the phone the app is installed on, as far as its storage goes: the external storage is mounted
// before the application is created (Robolectric reports it removed by default), so the app's log folder and the
// paths it builds from it are the app's own external cache folder, as on a phone. Named in robolectric.properties.
package com.teltenex.gardepro.host;

import android.os.Environment;

import com.teltenex.gardepro.application.MyApplication;

import org.robolectric.shadows.ShadowEnvironment;

public class PhoneApplication extends MyApplication {

    @Override
    public void onCreate() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        super.onCreate();
    }
}
