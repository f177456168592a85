/*
 * Exercises the activity's host-side jobs one at a time under Robolectric: battery and device
 * queries, memory figures fed through the ActivityManager shadow, permission requests made
 * directly and through PermissionHelper, file copying, the callbacks to the game and finishing.
 * Messages to the game are read back from log lines tagged "Unity". unity() and awaitUnity() turn
 * them into "method(message)" strings, and LoginJobsTest uses them too. Each test starts the
 * providers before it builds the activity.
 */
package com.tencent.tmgp.shenghewzcq;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import app.permission.PermissionHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The host-side jobs of the game activity (A2-A6, A8), each run on MainActivity as the program
 * starts it under Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityJobsTest {
    MainActivity activity;

    @Before
    public void start() throws Exception {
        run.ProgramRun.startProviders();
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    /** What the game received, each as "method(message)". */
    static List<String> unity() {
        List<String> got = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if ("Unity".equals(item.tag)) {
                // Drops the fixed prefix. For example, "(KYsdk_callback).QuitGame()" gives
                // "QuitGame()". Every Unity line is assumed to carry this prefix.
                got.add(item.msg.substring("(KYsdk_callback).".length()));
            }
        }
        return got;
    }

    /** Waits up to five seconds for the game to receive a message to this method. */
    static String awaitUnity(String method) throws InterruptedException {
        // About five seconds in 50 ms steps. It returns the first match in log order, so tests
        // clear the log when an earlier message to the same method could match.
        for (int i = 0; i < 100; i++) {
            for (String message : unity()) {
                // Matching on the name plus "(" keeps one method name from matching a longer one
                // that starts the same way.
                if (message.startsWith(method + "(")) {
                    return message;
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void batteryBroadcastReachesTheGame() {
        // Before any broadcast the activity reports -1.
        assertEquals(-1, activity.getBattery());
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 42).putExtra("scale", 100));
        // The receiver runs through the main looper, so it must be idled before the game's message
        // and the stored level can be seen.
        ShadowLooper.idleMainLooper();
        assertTrue(unity().contains("ACTION_BATTERY_CHANGED({\"intLevel\":42,\"intScale\":100})"));
        assertEquals(42, activity.getBattery());
    }

    @Test
    public void deviceQueries() {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // With no IMEI from the system the Android ID stands in.
        assertEquals("a1b2c3", activity.getDeviceId_2());
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        assertEquals("860000000000001", activity.getDeviceId_2());
    }

    @Test
    public void memoryQueries() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.availMem = 3L << 30;
        info.threshold = 1L << 30;
        info.lowMemory = true;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        assertTrue(activity.isLowMemory());
        assertEquals(3L << 30, activity.SystemAvaialbeMemorySize());
        assertEquals(1L << 30, activity.getMemoryThreshold());
        // Residue is available memory minus the threshold: 3 GiB − 1 GiB = 2 GiB, i.e. 2147483648
        // bytes.
        assertEquals(2L << 30, activity.getMemoryLimitResidue());
        assertTrue(activity.GetSystemeMemoryTotalSize() > 0);
        assertEquals(0, activity.GetProcessMemoryInfo());
        // 1 for this app's own package, which is running, and 0 for a package that is not.
        assertEquals(1, activity.CheckProgress(activity.getPackageName()));
        assertEquals(0, activity.CheckProgress("no.such.app"));
    }

    @Test
    public void permissionRequestAndCheck() {
        activity.requestSHPermissions(Manifest.permission.RECORD_AUDIO);
        // The activity requests with request code 321.
        assertEquals(321, shadowOf(activity).getLastRequestedPermission().requestCode);
        // The result is the plain permission state, so it changes only after the shadow grants it.
        assertEquals(PackageManager.PERMISSION_DENIED, activity.checkSHSelfPermission(Manifest.permission.RECORD_AUDIO));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertEquals(PackageManager.PERMISSION_GRANTED, activity.checkSHSelfPermission(Manifest.permission.RECORD_AUDIO));
    }

    @Test
    public void permissionHelperGrantPath() {
        String[] phone = {Manifest.permission.READ_PHONE_STATE};
        // A one-element array so the lambda can count calls to the completion callback.
        final int[] completed = {0};
        PermissionHelper.getInstance().requestPermissions(activity, phone, 5, () -> completed[0]++);
        assertArrayEquals(phone, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // The callback waits for the permission result and does not run on the request alone.
        assertEquals(0, completed[0]);
        shadowOf(activity.getApplication()).grantPermissions(phone);
        activity.onRequestPermissionsResult(5, phone, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, completed[0]);
    }

    @Test
    public void permissionHelperDenyPathShowsRationaleThenSettings() {
        String[] phone = {Manifest.permission.READ_PHONE_STATE};
        final int[] completed = {0};
        PermissionHelper.getInstance().requestPermissions(activity, phone, 5, () -> completed[0]++);
        // With rationale allowed, a denial shows the explanation dialog rather than the settings
        // dialog.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(phone[0], true);
        activity.onRequestPermissionsResult(5, phone, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("需要设备信息权限标识您的身份", shadowOf(rationale).getMessage().toString());
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Accepting the rationale asks again with the same request code, 5.
        assertEquals(5, shadowOf(activity).getLastRequestedPermission().requestCode);

        // Denied again with "don't ask again": the dialog leads to the app's settings page.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(phone[0], false);
        activity.onRequestPermissionsResult(5, phone, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请开启设备信息权限", shadowOf(settings).getMessage().toString());
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The settings page is opened for a result, so it is read from the for-result queue.
        Intent page = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, page.getAction());
        assertEquals("package:" + activity.getPackageName(), page.getDataString());
        // The completion callback never runs while the permission stays denied.
        assertEquals(0, completed[0]);
    }

    @Test
    public void copyFileSendsTheSizeAndProgress() throws Exception {
        File source = new File(activity.getFilesDir(), "save.dat");
        byte[] data = new byte[200 * 1024];
        // The data is zero apart from its last byte, so a copy that dropped the end or only sized
        // the file would not match.
        data[data.length - 1] = 7;
        Files.write(source.toPath(), data);
        // The "copy" directory does not exist yet, so the copy has to create the parent directory.
        File target = new File(activity.getFilesDir(), "copy/save.dat");
        activity.copyFile("{\"SourcePath\":\"" + source + "\",\"TargetPath\":\"" + target + "\"}");
        // The size sent is the byte count: 200 * 1024 = 204800.
        assertEquals("CopyFileComplete(204800)", awaitUnity("CopyFileComplete"));
        assertArrayEquals(data, Files.readAllBytes(target.toPath()));
        // The progress reports end at 1.0 once the copy is done.
        assertTrue(unity().contains("OnMovingFile(1.0)"));
    }

    @Test
    public void copyOfAMissingFileSendsZero() throws Exception {
        File target = new File(activity.getFilesDir(), "copy/none.dat");
        activity.copyFile("{\"SourcePath\":\"" + activity.getFilesDir() + "/none.dat\",\"TargetPath\":\"" + target + "\"}");
        // A missing source gives a size of 0, and no target file is made.
        assertEquals("CopyFileComplete(0)", awaitUnity("CopyFileComplete"));
        assertFalse(target.exists());
    }

    @Test
    public void callbacksToTheGame() {
        // The null arguments leave their keys out of the JSON, so only userid, Token, type and
        // Code appear.
        activity.onLoginSuccessCallBack("u1", "t1", "QQ", null, null, "c1", null);
        activity.sendLogoutCallback("");
        activity.sendOpenQuitWndCallback();
        activity.sendInitCallback("{\"init\":1}");
        activity.sendPayCallback("{\"pay\":1}");
        // Init and pay callbacks have an empty method name, so they appear as "(" followed by
        // their JSON.
        assertEquals(List.of("OnAndroidLoginSuccess({\"userid\":\"u1\",\"Token\":\"t1\",\"type\":\"QQ\",\"Code\":\"c1\"})",
                "OnLogoutAccount()", "QuitGame()", "({\"init\":1})", "({\"pay\":1})"), unity());
    }

    @Test
    public void finishGameFinishesAndEndsTheProcess() {
        SecurityManager previous = System.getSecurityManager();
        final int[] exitCode = {-1};
        // A SecurityManager is the only way here to see System.exit without the test JVM ending.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // Records the status and refuses the exit, so the test run keeps going and can
                // assert on it.
                exitCode[0] = status;
                throw new SecurityException("exit refused in the test");
            }
        });
        try {
            activity.finishGame();
        } finally {
            // Restored in finally, so later tests run without the refusing manager.
            System.setSecurityManager(previous);
        }
        assertTrue(activity.isFinishing());
        assertEquals(0, exitCode[0]);
    }
}
