/*
 * Contract for showing an image by network address, local path, or a GIF's static first frame.
 */
package com.ixvivel.jkyimage.cache;

/**
 * 图片显示：网络地址、本地文件、GIF 的静态首帧
 */
public interface ImageLoader {

    void display(String thumbnailUrl);

    ImageOptions displayLocalImage(String path);

    void displayStaticGif(String localUrl);
}
