/*
 * Tests the sandbox pipe and the Hades loader on a host where neither can succeed. The first test
 * builds PipeService, binds it and sends an event through the IPipeInterface binder, then checks
 * that the failure clears the sp_preload_plugin record. The second test loads an empty libhades.so
 * through HadesManager and checks its listener hears exactly one report.
 */
package com.tencent.ysdk.module.sandbox.pipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import com.tencent.pipe.IPipeInterface;
import com.tencent.ysdk.framework.YSDKInitProvider;
import com.tencent.ysdk.framework.dynamic.manager.PluginFileInfo;
import com.tencent.ysdk.hadeslib.HadesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PipeServiceTest {

    @Test
    public void sandboxEventThroughBinderIsHandedToActiveSideAndItsFailureRollsBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // These statics are set here because no provider start runs in this test.
        YSDKInitProvider.mApplication = app;
        YSDKInitProvider.mHasLoadPlugin = false;
        YSDKInitProvider.mInitStartTime = System.currentTimeMillis();
        SharedPreferences preload = app.getSharedPreferences("sp_preload_plugin", 0);
        // commit writes synchronously, so the record is in place before the service is built.
        preload.edit().putString(PluginFileInfo.PACKAGE_NAME, "record").commit();

        PipeService service = Robolectric.buildService(PipeService.class).create().get();
        IPipeInterface pipe = (IPipeInterface) service.onBind(new Intent());
        Map params = new HashMap();
        params.put("k", "v");

        // Neither side on this host handles sandbox events, so invoke's failure path runs.
        assertNull(pipe.sendEvent(3, params));
        assertTrue(preload.getAll().isEmpty());
    }

    @Test
    public void hadesLoadCallsLibraryAndReportsThroughListener() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File lib = new File(app.getFilesDir(), "libhades.so");
        // An empty file: load must return false and report once through the listener.
        lib.createNewFile();
        final List<String> reports = new ArrayList<>();
        HadesManager manager = HadesManager.getInstance();
        manager.setContext(app);
        manager.setHadesListener((event, data) -> reports.add(event + ":" + data));

        assertFalse(manager.load(lib.getPath(), "sandbox"));
        assertEquals(1, reports.size());
    }
}
