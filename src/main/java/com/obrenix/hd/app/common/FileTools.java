package com.obrenix.hd.app.common;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The photos and videos kept on the phone.
 */
public class FileTools {

	private static final List<String> IMAGE_TYPES = Arrays.asList("jpg", "jpeg", "png", "bmp");
	private static final List<String> VIDEO_TYPES = Arrays.asList("mp4", "mov", "3gp");

	public FileTools(Context context) {
		// Nothing to set up: the files are found by getUrls.
	}

	/**
	 * The absolute paths of the photos (images true) or videos (images false) directly in a
	 * folder of the external storage, sorted by name; null when the folder can't be read.
	 *
	 * @param dir the folder under the external storage, e.g. "/DCIM/ObreNix/"
	 */
	public static List<String> getUrls(String dir, boolean images) {
		File folder = new File(Environment.getExternalStorageDirectory(), dir);
		File[] files = folder.listFiles();
		if (files == null) {
			return null;
		}
		List<String> types = images ? IMAGE_TYPES : VIDEO_TYPES;
		List<String> paths = new ArrayList<String>();
		for (File file : files) {
			String name = file.getName();
			int dot = name.lastIndexOf('.');
			if (file.isFile() && dot >= 0 && types.contains(name.substring(dot + 1).toLowerCase(Locale.ENGLISH))) {
				paths.add(file.getAbsolutePath());
			}
		}
		Collections.sort(paths);
		return paths;
	}
}
