/*
 * Runs a bound, sticky Android service that keeps a MediaRecorder and a MediaProjection and stops
 * a screen recording on request or on a main-thread timer. While recording, each RECORD_MESSAGE
 * tick checks free storage, counts elapsed ticks and schedules the next tick until a limit is hit.
 * Stopping tears down the recorder, display and projection and notifies StorageHelper listeners.
 * Short recordings are then deleted, and longer ones are registered with MediaStore.
 */
package my.alvinex.common.screenRecord;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;

import app.storage.StorageHelper;
import core.sdk.lib.util.file.FileUtil;
import my.alvinex.common.R;

public class ScreenRecordService extends Service implements Handler.Callback {
    private static final int RECORD_MESSAGE = 110;

    public MediaProjection mediaProjection;
    public MediaRecorder mediaRecorder;
    public VirtualDisplay virtualDisplay;

    /**
     * Counts handled timer ticks; with tickIntervalMs at 1000 each tick is about one second.
     */
    public int elapsedTicks = 0;

    public int maxDurationMinutes = 30;
    public int tickIntervalMs = 1000;
    /**
     * Compared against free storage converted from bytes to MiB by dividing by 1024*1024.
     */
    public int minFreeSpaceMb = 500;

    public Handler handler;

    public boolean recording;

    public String outputPath;

    public ScreenRecordService() {
        StorageHelper.getPageWidth();
        StorageHelper.getPageHeight();
        StorageHelper.getPageIndex();
    }

    public class RecordBinder extends Binder {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new RecordBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        recording = false;
        mediaRecorder = new MediaRecorder();
        // Runs on the main looper with this service as callback, so RECORD_MESSAGE ticks reach
        // handleMessage on the UI thread.
        handler = new Handler(Looper.getMainLooper(), this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        releaseResources();
        super.onDestroy();
    }

    public void stopProjection() {
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
    }

    /**
     * Nulls each object after release, so a repeated call skips what is already gone.
     */
    public void releaseResources() {
        stopProjection();
        if (mediaRecorder != null) {
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }
        recording = false;
    }

    public void saveToMediaStore(String path) {
        // Only on API level 29 or lower, the path is inserted through the _data column as an mp4
        // video entry.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("_data", path);
            contentValues.put("mime_type", "video/mp4");
            getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
        }
    }

    /**
     * Returns false without side effects unless recording is set; tip is the text passed to the
     * status listeners.
     */
    public boolean stopRecording(String tip) {
        if (!recording) {
            return false;
        }
        recording = false;

        try {
            mediaRecorder.stop();
            mediaRecorder.reset();
        } catch (Exception e) {
            Log.e("ScreenRecordService", e.getMessage());
            e.printStackTrace();
            // If stop or reset throws, the recorder is released and nulled instead of being kept
            // for reuse.
            mediaRecorder.release();
            mediaRecorder = null;
        }
        try {
            virtualDisplay.release();
            mediaProjection.stop();
        } catch (Exception e) {
            Log.e("ScreenRecordService", e.getMessage());
            e.printStackTrace();
        }
        mediaProjection = null;
        // Drops any pending tick so handleMessage does not reschedule after the stop.
        handler.removeMessages(RECORD_MESSAGE);

        StorageHelper.notifyStatusListeners(tip);
        // With one-second ticks, 3 ticks or fewer (about three seconds) means the file is deleted;
        // 4 ticks means it is kept.
        if (elapsedTicks <= 3) {
            //录制过短，删除文件，不保存
            File file = new File(outputPath);
            if (file.exists()) {
                FileUtil.delete(file, true);
            }
        } else {
            //保存到公共文件夹
            saveToMediaStore(outputPath);
        }
        elapsedTicks = 0;
        return true;
    }

    /**
     * 录制计时：每次检查剩余空间和已录制时长，必要时停止录制
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == RECORD_MESSAGE) {
            // For example, 400 MiB free is below the default 500, so recording stops with the
            // space tip.
            if (StorageHelper.getAvailableStorage() / (1024 * 1024) < minFreeSpaceMb) {
                //剩余存储空间不足以继续录制，停止录制
                stopRecording(getString(R.string.record_space_tip));
                elapsedTicks = 0;
            } else {
                elapsedTicks++;
                // With the default 30 minutes the limit is 1800: ticks 1 to 1799 reschedule, and
                // tick 1800 stops the recording.
                if (elapsedTicks < maxDurationMinutes * 60) {
                    handler.sendEmptyMessageDelayed(RECORD_MESSAGE, tickIntervalMs);
                } else if (elapsedTicks == maxDurationMinutes * 60) {
                    stopRecording(getString(R.string.record_time_end_tip));
                    elapsedTicks = 0;
                }
            }
        }
        return true;
    }
}
