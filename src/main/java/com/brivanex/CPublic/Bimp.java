/*
 * Static state shared across the whole process by the photo-picking screens; nothing here resets
 * it, so callers clear the lists before each pick.
 */
package com.brivanex.CPublic;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * 选照片时共用的数据：打开相册前清空，相册页面把选中的图片路径放进 drr。
 */
public class Bimp {
	public static int max = 0;
	public static List<Bitmap> bmp = new ArrayList<Bitmap>();
	public static List<String> drr = new ArrayList<String>();   //选中图片的路径
}
