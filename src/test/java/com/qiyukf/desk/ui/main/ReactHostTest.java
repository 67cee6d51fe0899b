package com.qiyukf.desk.ui.main;

import static org.junit.Assert.assertTrue;

import com.facebook.react.ReactInstanceManager;
import com.qiyukf.desk.application.DeskApplication;
import com.qiyukf.desk.ui.main.staff.fragment.callstaff.CallTabTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/** The desk, once the agreement stands, starts React Native with the cloud-call module the call manager uses. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ReactHostTest {

    @Test
    public void theDeskHostsTheCloudCallModule() throws Exception {
        CallTabTest.startStandIns();
        ReactInstanceManager.started.clear();
        CallTabTest.loginToCallTab();
        assertTrue(ReactInstanceManager.started.get(0).getPackages().contains(DeskApplication.getCloudcallPackage()));
    }
}
