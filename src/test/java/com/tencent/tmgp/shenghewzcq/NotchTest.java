/*
 * Checks that MainActivity reads the stored SPUtils notch flag and that NotchUtils.isNotchScreen
 * follows it. With the flag false, the check answers false; with it true, the check goes further
 * and throws ClassNotFoundException on this host.
 */
package com.tencent.tmgp.shenghewzcq;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import android.app.Application;

import com.tencent.ysdk.shell.NotchUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * C7: the notch setting MainActivity reads from its preferences and hands to the SDK decides the
 * notch check of the SDK's screens.
 */
@RunWith(RobolectricTestRunner.class)
public class NotchTest {

    @Test
    public void storedNotchSettingDecidesTheSdkScreensCheck() throws Exception {
        run.ProgramRun.startProviders();
        Application app = RuntimeEnvironment.getApplication();
        SPUtils.putBoolean(app, SPUtils.KEY_YSDK_SUPPORT_NOTCH, false);
        // Each case sets up its own MainActivity after writing the flag, so the value read at
        // start is the one just written.
        MainActivity off = Robolectric.setupActivity(MainActivity.class);
        assertFalse(NotchUtils.isNotchScreen(off));

        // On, the check goes on past the cutout-less window to the vendor's notch feature, which
        // this host lacks.
        SPUtils.putBoolean(app, SPUtils.KEY_YSDK_SUPPORT_NOTCH, true);
        MainActivity on = Robolectric.setupActivity(MainActivity.class);
        assertThrows(ClassNotFoundException.class, () -> NotchUtils.isNotchScreen(on));
    }
}
