/*
 * Builds the absolute path of the image cache folder under the external storage root; nothing is
 * created here.
 */
package com.bralatro.user.util;

import android.os.Environment;

import java.io.File;

/**
 * Folders the app keeps on external storage.
 */
public class FileUtils {

	public static String getImageCachePath() {
		return new File(Environment.getExternalStorageDirectory(), "recycle/imagecache").getAbsolutePath();
	}
}
