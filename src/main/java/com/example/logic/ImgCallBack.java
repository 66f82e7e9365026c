/*
 * Callback that hands a bitmap back together with the ImageView it belongs to.
 */
package com.example.logic;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface ImgCallBack {
    public void resultImgCall(ImageView view, Bitmap bitmap);
}
