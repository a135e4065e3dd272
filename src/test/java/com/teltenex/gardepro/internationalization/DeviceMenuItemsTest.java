/*
 * Checks that the DeviceMenuItems singleton finds a menu text by a language key and an item key,
 * each language from its own table.
 */
package com.teltenex.gardepro.internationalization;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.app.Application;

/**
 * Runs under Robolectric with a plain Application in place of the app's own application class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceMenuItemsTest {

    @Test
    public void answersFromTheTableOfEachLanguage() {
        DeviceMenuItems items = DeviceMenuItems.getInstance();
        assertEquals("Stop", items.getStringById("language_english", "stop"));
        assertEquals("停止", items.getStringById("language_simple_chinese", "stop"));
        assertEquals("拍照", items.getStringById("language_simple_chinese", "camera_mode"));
    }

    @Test
    public void italianConfirmButtonsSayYesAndNo() {
        DeviceMenuItems items = DeviceMenuItems.getInstance();
        assertEquals("Sì", items.getStringById("language_italian", "yes"));
        assertEquals("No", items.getStringById("language_italian", "no"));
    }

    @Test
    public void unknownLanguageOrKeyGivesEmptyText() {
        DeviceMenuItems items = DeviceMenuItems.getInstance();
        // A language with no table and an item missing from a known table both give the empty
        // string, so a caller can't tell the two apart from the result.
        assertEquals("", items.getStringById("language_spanish", "stop"));
        assertEquals("", items.getStringById("language_english", "no_such_item"));
    }
}
