/*
 * Sets up ScreenRecordService as if a recording were running, then drives its timer by idling the
 * main looper under Robolectric's clock. startRecording creates the service and reports 600 MB
 * free on external storage. It registers a status listener and creates the output file. It then
 * gives the service a MediaProjection backed by a proxy that logs each call, plus a virtual
 * display, the output path and the recording flag, and finally posts a message with what 110 on
 * the service's handler. Tests check the stop status sent to StorageHelper's listeners and whether
 * the file survives. They also check that stopping still completes when one stop step throws.
 */
package my.alvinex.common.screenRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.media.MediaRecorder;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.os.Environment;
import android.os.Message;

import app.storage.StorageHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

/**
 * A10: the recording timer of ScreenRecordService. Nothing in the app starts a recording, so each
 * test puts the service into the state a started recording has (recorder, virtual display,
 * projection, output file) and lets the ticks run on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenRecordServiceTest {
    ScreenRecordService service;
    File video;
    final List<String> statuses = new ArrayList<>();
    final List<String> projectionCalls = new ArrayList<>();
    /**
     * A method reference makes a new object each time it is evaluated. Keeping one instance means
     * the listener removed after the test is the same one added before it.
     */
    final StorageHelper.StatusListener listener = statuses::add;
    /**
     * When set, the proxy throws from stop, so the projection fails to stop.
     */
    boolean projectionStopFails;

    @Before
    public void startRecording() throws Exception {
        service = Robolectric.buildService(ScreenRecordService.class).create().get();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        freeSpaceMb(600);
        StorageHelper.statusListeners.add(listener);
        video = new File(service.getFilesDir(), "record.mp4");
        video.createNewFile();
        // Every interface call is logged by name. Methods returning boolean answer true, int
        // methods answer 0, and all others answer null, which is enough to build a MediaProjection
        // on the proxy.
        IMediaProjection impl = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> {
                    projectionCalls.add(method.getName());
                    if (projectionStopFails && method.getName().equals("stop")) {
                        throw new IllegalStateException("projection gone");
                    }
                    return method.getReturnType() == boolean.class ? Boolean.TRUE
                            : method.getReturnType() == int.class ? 0 : null;
                });
        service.mediaProjection = new MediaProjection(service, impl);
        service.virtualDisplay = ((DisplayManager) service.getSystemService(Context.DISPLAY_SERVICE))
                .createVirtualDisplay("record", 720, 1280, 320, null, 0);
        service.outputPath = video.getPath();
        service.recording = true;
        service.handler.sendMessage(Message.obtain(service.handler, 110));
    }

    @After
    public void removeListener() {
        // statusListeners is static, so a listener left behind would collect later tests'
        // statuses.
        StorageHelper.statusListeners.remove(listener);
    }

    void freeSpaceMb(int mb) {
        // Converts megabytes into ShadowStatFs blocks. Free and available are both that count, and
        // the total is twice it.
        int blocks = mb * (1024 * 1024 / ShadowStatFs.BLOCK_SIZE);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), blocks * 2, blocks, blocks);
    }

    @Test
    public void lowSpaceStopsAndDiscardsAShortRecording() {
        // Ticks land at 0 ms and then every second, so idling 1500 ms gives ticks at 0 and 1000,
        // two in all.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals(2, service.elapsedTicks);
        // With free space down to 100 MB, the next tick, within the following second, stops the
        // recording.
        freeSpaceMb(100);
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals(List.of("存储空间不足，录制已停止"), statuses);
        assertFalse(service.recording);
        // A recording stopped for low space is deleted. In the time-limit case the file is kept.
        assertFalse(video.exists());
        assertTrue(projectionCalls.contains("stop"));
        assertNull(service.mediaProjection);
        assertEquals(0, service.elapsedTicks);
        // No tick is left pending.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(0, service.elapsedTicks);
    }

    @Test
    public void timeLimitStopsAndKeepsTheRecording() {
        service.maxDurationMinutes = 1;
        // 58 s of idling gives ticks at 0 through 58, which is 59 ticks and one short of the 60
        // that a one-minute limit allows.
        ShadowLooper.idleMainLooper(58, TimeUnit.SECONDS);
        assertEquals(59, service.elapsedTicks);
        assertTrue(service.recording);
        // The 60th tick reaches one minute and stops the recording with the time-up status.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(List.of("录制时间已到，录制已停止"), statuses);
        assertFalse(service.recording);
        assertTrue(video.exists());
        assertEquals(0, service.elapsedTicks);
        // The stopped recorder is kept for the next recording.
        assertNotNull(service.mediaRecorder);
    }

    @Test
    public void aRecorderThatFailsToStopStillEndsTheProjection() {
        // As when stopped right after starting.
        service.mediaRecorder = new MediaRecorder() {
            @Override
            public void stop() {
                throw new RuntimeException("stop failed.");
            }
        };
        // stopRecording still returns true and reports the status even though the recorder's stop
        // throws.
        assertTrue(service.stopRecording("stopped"));
        assertTrue(projectionCalls.contains("stop"));
        assertEquals(List.of("stopped"), statuses);
    }

    @Test
    public void aProjectionThatFailsToStopStillEndsTheRecording() {
        projectionStopFails = true;
        assertTrue(service.stopRecording("stopped"));
        assertEquals(List.of("stopped"), statuses);
        assertFalse(service.recording);
    }
}
