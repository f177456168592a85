/*
 * Sends content to WeChat through the supplied IWXAPI, either to a single chat or to the timeline.
 * Image shares decode a file, build a thumbnail about 150 pixels on its longer side, encode it as
 * PNG and recycle both bitmaps before sending. Webpage shares pass the caller's thumbnail bytes
 * through unchanged. Each request gets a transaction id from the current time in milliseconds.
 */
package com.tencent.ysdk.shell;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class WeChatShare {

	public IWXAPI api;

	public WeChatShare(IWXAPI weChatApi) {
		api = weChatApi;
	}

	/**
	 * 以 RGB_565 格式读取图片文件
	 * 
	 * @param imgFile 图片文件
	 * @return 解码后的图片
	 */
	private Bitmap loadBitmap(File imgFile) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapFactory.decodeFile(imgFile.getPath(), options);
	}

	/**
	 * PNG is lossless, so the quality value 100 is ignored. This recycles bitmap, so callers must not
	 * draw or reuse it afterwards.
	 */
	private byte[] compressBitmap(Bitmap bitmap) {

		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
		// Recycling here is possible because compress has already written the encoded bytes to
		// output.
		bitmap.recycle();
		byte[] bytes = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bytes;
	}

	/**
	 * 分享图片到微信好友
	 * 
	 * @param front 图片文件
	 * @param title 标题
	 * @param detail 描述
	 */
	public void shareImage(File front, String title, String detail) {
		// Target thumbnail edge in pixels; width is then reused to hold the integer shrink factor.
		int width = 150, height = 150;

		Bitmap frontImg = loadBitmap(front);
		if (frontImg == null) {
			return;
		}
		int w = frontImg.getWidth();
		int h = frontImg.getHeight();

		// The factor is the longer side divided by 150, truncated. A 1200x800 image gives 8 and a
		// 150x100 thumbnail. When the longer side is under 300 the factor is 0 or 1, and the size
		// is kept.
		width = w > h ? w / width : h / height;
		if (width > 1) {
			w /= width;
			h /= width;
		}

		WXImageObject imgObj = new WXImageObject(frontImg);

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;
		msg.title = title;
		msg.description = detail;

		Bitmap bmp = Bitmap.createScaledBitmap(frontImg, w, h, true);
		msg.thumbData = compressBitmap(bmp);
		// compressBitmap already recycled bmp. When no scaling was needed, bmp can be the same
		// object as frontImg, and these checks stop a second recycle.
		if (!frontImg.isRecycled()) {
			frontImg.recycle();
		}
		if (!bmp.isRecycled()) {
			bmp.recycle();
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "WXShare" + System.currentTimeMillis(); // 自定义字符串
		req.message = msg;
		// The session scene targets a single chat; the timeline variants below differ from these
		// methods only in this scene value.
		req.scene = SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}

	/**
	 * 分享网页到微信好友
	 * @param thumb 缩略图数据
	 * @param url 分享的url地址
	 * @param title 标题
	 * @param content 描述
	 */
	public void shareWebpage(byte[] thumb, String url, String title,String content){
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = content;
		// The thumbnail bytes are used exactly as given, with no scaling or size check here.
		msg.thumbData = thumb;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "WXShare" + System.currentTimeMillis(); // 自定义字符串
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}

    /**
	 * 分享图片到微信朋友圈
	 * @param front 图片文件
	 * @param title 标题
	 * @param detail 描述
	 */
	public void shareImageToTimeline(File front,String title,String detail) {

		int width = 150, height = 150;
		
		Bitmap frontImg = loadBitmap(front);
		if (frontImg == null) {
			return;
		}
		int w = frontImg.getWidth();
		int h = frontImg.getHeight();

		// Same truncating shrink factor as in shareImage: 600x450 gives 4 and a 150x112 thumbnail.
		width = w > h ? w / width : h / height;

		if (width > 1) {
			w /= width;
			h /= width;
		}

		WXImageObject imgObj = new WXImageObject(frontImg);

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;
		msg.title = title;
		msg.description = detail;

		Bitmap bmp = Bitmap.createScaledBitmap(frontImg, w, h, true);
		msg.thumbData = compressBitmap(bmp);
		// Here the thumbnail is checked first; either order works because both checks skip a
		// bitmap that is already recycled.
		if (!bmp.isRecycled()) {
			bmp.recycle();
		}
		if (!frontImg.isRecycled()) {
			frontImg.recycle();
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "WXShare" + System.currentTimeMillis(); // 自定义字符串
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		api.sendReq(req);
	}
	/**
	 * 分享网页到微信朋友圈
	 * @param thumb 缩略图数据
	 * @param url 分享的url地址
	 * @param title 标题
	 * @param content 描述
	 */
	public void shareWebpageToTimeline(byte[] thumb, String url, String title,String content){
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = content;
		msg.thumbData = thumb;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "WXShare" + System.currentTimeMillis(); // 自定义字符串
		req.message = msg;
		// The timeline scene posts to the user's WeChat Moments feed instead of a single chat.
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		api.sendReq(req);
	}
}
