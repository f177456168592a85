/*
 * Adds update, progress and file-copy bridges on top of BaseMethod. Progress values go to Unity as
 * strings through DorveBex. Update requests are handed to an InstallStage on the main thread.
 * copyFile reports the copied file's size to Unity's callback object once the asynchronous copy
 * ends.
 */
package my.alvinex.common.base;

import android.os.Handler;
import android.os.Message;

import app.dorvebex.DorveBex;
import app.update.InstallStage;
import com.game.hotupdate.core.update.base.StageFactory;

import core.sdk.lib.util.DeviceUtil;
import core.sdk.lib.util.Logger2;
import core.sdk.lib.util.file.FileUtil;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class OldMethod extends BaseMethod {

    @Override
    public void init() {

    }

    /**
     * Sends the float as text, so 0.5f arrives as "0.5".
     */
    public static void SendPercentCallback(float percent){
        DorveBex.sendCallback(DorveBex.movingFileMethod,String.valueOf(percent));
    }

    /**
     * 获取安卓系统的AndroidID编号
     */
    public String getAndroidID(){
        return DeviceUtil.androidId(this);
    }

    public void onUpdateClick(final String url, final String md5) {

        // A new handler on the main looper is made per call, so the install stage runs on the main
        // thread whatever thread called this.
        final Handler handler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {

                InstallStage installStage = StageFactory.create(InstallStage.class);
                installStage.setContext(OldMethod.this);
                installStage.process(msg.obj.toString());

                super.handleMessage(msg);
            }
        };
        Message message = new Message();
        // URL and MD5 travel as one string joined by '#', so "a.apk" and "abc" become "a.apk#abc"
        // for InstallStage.process.
        message.obj = url + "#" + md5;
        handler.sendMessage(message);
    }

    public static void DownLoadingAPK(float percent){
        DorveBex.sendCallback(DorveBex.downloadingMethod,String.valueOf(percent));
    }

    public void copyFile(String strJson)
    {
        try {
            // Expects SourcePath and TargetPath keys; if either is missing, the JSONException is
            // only logged and Unity gets no copy callback.
            JSONObject jo = new JSONObject(strJson);
            String fromPath = jo.getString("SourcePath");
            String toPath = jo.getString("TargetPath");
            FileUtil fileUtil = FileUtil.create(this);
            fileUtil.copy(fromPath, toPath);
            fileUtil.start(new FileUtil.Callback() {
                @Override
                public void onSuccess() {
                    // Success reports the target file's size as text, while a failed copy reports
                    // "0".
                    long fileSize = GetFileSize(toPath);
                    UnityPlayer.UnitySendMessage(DorveBex.callbackObject, DorveBex.copyCompleteMethod, String.valueOf(fileSize));
                }

                @Override
                public void onError(String error) {
                    UnityPlayer.UnitySendMessage(DorveBex.callbackObject, DorveBex.copyCompleteMethod, "0");
                }
            });
        } catch (JSONException e) {
            Logger2.log(e.getMessage());
        }
    }

    public long GetFileSize(String filePath)
    {//获取文件大小
        // Returns what available() gives for a freshly opened stream, and 0 when the file is
        // absent or reading fails.
        File file = new File(filePath);
        if (file.exists())
        {
            try (FileInputStream fis = new FileInputStream(file)) {
                return fis.available();
            } catch (FileNotFoundException e) {
                Logger2.error(filePath + "\u672a\u627e\u5230", e);
            } catch (IOException e) {
                Logger2.error("\u83b7\u53d6\u6587\u4ef6\u5927\u5c0f\u5f02\u5e38" + filePath, e);
            }
        }
        return 0;
    }
}
