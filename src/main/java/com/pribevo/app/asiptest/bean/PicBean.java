/*
 * One image slot with its index, bitmap and file name, all set once in the constructor because the
 * class has no setters.
 */
package com.pribevo.app.asiptest.bean;

import android.graphics.Bitmap;

/**
 * 工单图片格子：序号、图片（空格子为null）与文件名
 */
public class PicBean {
    private int index;
    private Bitmap bitmap;
    private String picName;

    public PicBean(int index, Bitmap bitmap, String picName) {
        this.index = index;
        this.bitmap = bitmap;
        this.picName = picName;
    }

    public int getIndex() {
        return index;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
