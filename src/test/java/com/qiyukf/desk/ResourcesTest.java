package com.qiyukf.desk;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void appContextReadsResourcesByTheirPinnedNumbers() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("com.qiyukf.desk", app.getPackageName());
        // com.qiyukf.logmodule reads app_name under this number
        assertEquals(app.getString(R.string.app_name), app.getString(2131624186));
        assertEquals("abc_action_bar_title_item", app.getResources().getResourceEntryName(2131492864));
    }
}
