package com.tencent.mm.opensdk.modelmsg;

/**
 * Stand-in for the WeChat open SDK: an image to share, given by its file path.
 */
public class WXImageObject implements WXMediaMessage.IMediaObject {
    public String imagePath;

    public void setImagePath(String path) {
        this.imagePath = path;
    }
}
