/*
 * Checks MainActivity.Share against WXAPIFactory and Tencent, which record what would be sent in
 * their static sent and shared lists. start sets up the activity, marks both apps installed and
 * makes a temp directory for images. stop resets those statics so each test sees only its own
 * shares. The argument is a path and a token joined by ':', and the image actually shared is the
 * path's "_QR" twin, written by image.
 */
package com.tencent.tmgp.shenghewzcq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * C5: the game's Share(type, "path:token") reaches the WeChat stand-in (chat or timeline, with a
 * thumbnail made from the image) or the QQ stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    MainActivity activity;
    File dir;

    @Before
    public void start() throws Exception {
        run.ProgramRun.startProviders();
        activity = Robolectric.setupActivity(MainActivity.class);
        WXAPIFactory.installed = true;
        Tencent.installed = true;
        dir = Files.createTempDirectory("share").toFile();
    }

    @After
    public void stop() {
        WXAPIFactory.installed = false;
        WXAPIFactory.sent.clear();
        Tencent.installed = false;
        Tencent.shared.clear();
    }

    /** The image the game wrote: the share takes its "_QR" twin. */
    public static File image(File dir, String name, int width, int height) throws Exception {
        // Writes a blank ARGB_8888 bitmap of the given size as a JPEG at quality 90, so the share
        // has a real image to read and scale.
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Test
    public void sharesReachWeChatChatTimelineAndQq() throws Exception {
        // Only shot_QR.jpg is written; shot.jpg never exists, yet it is the path passed to Share.
        File qr = image(dir, "shot_QR.jpg", 600, 400);
        String path = new File(dir, "shot.jpg").getPath();

        // The three calls differ only in type and token, so the token shows which call produced
        // each request.
        activity.Share(MainActivity.SHARE_TO_WX, path + ":t1");
        activity.Share(MainActivity.SHARE_TO_WX_TIME_LINE, path + ":t2");
        activity.Share(MainActivity.SHARE_TO_QQ, path + ":t3");

        assertEquals(2, WXAPIFactory.sent.size());
        SendMessageToWX.Req chat = (SendMessageToWX.Req) WXAPIFactory.sent.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneSession, chat.scene);
        assertEquals("t1", chat.transaction);
        // WeChat gets the _QR file's path, plus a thumbnail that is expected to come out
        // THUMB_SIZE square from the 600 by 400 image.
        assertEquals(qr.getPath(), ((WXImageObject) chat.message.mediaObject).imagePath);
        Bitmap thumb = BitmapFactory.decodeByteArray(chat.message.thumbData, 0, chat.message.thumbData.length);
        assertEquals(MainActivity.THUMB_SIZE, thumb.getWidth());
        assertEquals(MainActivity.THUMB_SIZE, thumb.getHeight());
        SendMessageToWX.Req timeline = (SendMessageToWX.Req) WXAPIFactory.sent.get(1);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, timeline.scene);
        assertEquals("t2", timeline.transaction);

        assertEquals(1, Tencent.shared.size());
        Bundle qq = Tencent.shared.get(0);
        // QQ gets a Bundle with req_type 5 and the _QR path as imageLocalUrl.
        assertEquals(5, qq.getInt("req_type"));
        assertEquals(qr.getPath(), qq.getString("imageLocalUrl"));
    }

    @Test
    public void shareInputRules() throws Exception {
        image(dir, "a_QR.jpg", 200, 200);
        String path = new File(dir, "a.jpg").getPath();
        // An empty argument and type 4 must send nothing to either app.
        activity.Share(MainActivity.SHARE_TO_WX, "");
        activity.Share(4, path + ":t");
        // as on a device, a missing file decodes to no bitmap: nothing to send
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // No gone_QR.jpg is written, so there is no image to decode here.
        activity.Share(MainActivity.SHARE_TO_WX, new File(dir, "gone.jpg").getPath());
        assertTrue(WXAPIFactory.sent.isEmpty());
        assertTrue(Tencent.shared.isEmpty());

        // no token: "default"
        activity.Share(MainActivity.SHARE_TO_WX, path);
        assertEquals("default", WXAPIFactory.sent.get(0).transaction);
    }
}
