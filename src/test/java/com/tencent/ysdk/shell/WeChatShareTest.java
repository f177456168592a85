/*
 * Checks WeChatShare against the WXAPIFactory used in these tests, which records every request
 * sent in its static sent list. Each share call adds one SendMessageToWX.Req, and the test reads
 * that request's scene, title, media object and thumbnail. The installed flag and the sent list
 * are static, so stop resets both after each test.
 */
package com.tencent.ysdk.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tmgp.shenghewzcq.ShareTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.nio.file.Files;

/**
 * E3's WeChatShare: image shares with a thumbnail shrunk by a whole factor of its longer side,
 * and web page shares, to a chat or the timeline through the WeChat stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class WeChatShareTest {

    @After
    public void stop() {
        // Static state outlives the test. Without this reset, a later test would see this test's
        // requests and a client already marked installed.
        WXAPIFactory.installed = false;
        WXAPIFactory.sent.clear();
    }

    /**
     * Decodes the thumbnail bytes back into a Bitmap so its pixel size can be compared. Each call
     * decodes again from the same bytes.
     */
    static Bitmap thumb(SendMessageToWX.Req req) {
        return BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length);
    }

    @Test
    public void imagesAndPagesGoToChatAndTimeline() throws Exception {
        // Marks the client installed before the API object is created and the shares are made.
        WXAPIFactory.installed = true;
        File dir = Files.createTempDirectory("wxshare").toFile();
        WeChatShare share = new WeChatShare(WXAPIFactory.createWXAPI(RuntimeEnvironment.getApplication(), "wx", false));

        share.shareImage(ShareTest.image(dir, "big.jpg", 600, 400), "title", "detail");
        share.shareImageToTimeline(ShareTest.image(dir, "small.jpg", 200, 120), "title", "detail");
        share.shareWebpageToTimeline(new byte[] {1}, "http://127.0.0.1/page", "t", "c");

        SendMessageToWX.Req image = (SendMessageToWX.Req) WXAPIFactory.sent.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneSession, image.scene);
        assertEquals("title", image.message.title);
        assertNotNull(((WXImageObject) image.message.mediaObject).imageData);
        // Under the whole-factor rule, a 600x400 image is cut by a factor of 4, which gives
        // 150x100.
        assertEquals(150, thumb(image).getWidth());
        assertEquals(100, thumb(image).getHeight());

        // under 300 pixels the size is kept
        SendMessageToWX.Req small = (SendMessageToWX.Req) WXAPIFactory.sent.get(1);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, small.scene);
        assertEquals(200, thumb(small).getWidth());
        assertEquals(120, thumb(small).getHeight());

        SendMessageToWX.Req page = (SendMessageToWX.Req) WXAPIFactory.sent.get(2);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, page.scene);
        assertEquals("http://127.0.0.1/page", ((WXWebpageObject) page.message.mediaObject).webpageUrl);

        // as on a device, a missing file decodes to no bitmap: nothing to send
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        share.shareImage(new File(dir, "gone.jpg"), "title", "detail");
        share.shareImageToTimeline(new File(dir, "gone.jpg"), "title", "detail");
        // The two missing-file calls add no request, so the count stays at the three sent above.
        assertEquals(3, WXAPIFactory.sent.size());
    }
}
