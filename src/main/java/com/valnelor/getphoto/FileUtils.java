/*
 * Recursively deletes the picker's temporary folder under getPhotoPath(), emptying each directory
 * before deleting it, because File.delete removes only empty directories.
 */
package com.valnelor.getphoto;

import java.io.File;

/**
 * 相册选图用的临时目录（复制、缩小过的照片）。
 */
public class FileUtils {

	/**
	 * 删除临时目录和里面的文件；目录不存在时什么也不做。每次打开相册前调用。
	 */
	public static void deleteDir() {
		deleteFile(new File(com.brivanex.config.FileUtils.getPhotoPath() + "getphoto"));
	}

	private static void deleteFile(File file) {
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				deleteFile(f);
			}
		}
		file.delete();
	}
}
