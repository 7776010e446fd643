package com.dawnwin;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.google.gson.JsonParseException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the usage records kept on the phone: the file {@code <external storage>/<name>.txt}
 * holds one record per line, in the record's text form (UploadMsgCollect.toString).
 */
public class ReadFile {

	private static final String TAG = "ReadFile";

	/** The record file of the given name. */
	public static File recordFile(String name) {
		return new File(Environment.getExternalStorageDirectory().getPath() + "/" + name + ".txt");
	}

	/**
	 * The records in the file, oldest first. A missing file gives an empty list; a line that is
	 * no record is skipped.
	 */
	public List<UploadMsgCollect> readFile(Context context, String name) {
		List<UploadMsgCollect> records = new ArrayList<UploadMsgCollect>();
		File file = recordFile(name);
		if (!file.isFile()) {
			return records;
		}
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.trim().isEmpty()) {
					continue;
				}
				try {
					UploadMsgCollect record = UploadMsgCollect.fromString(line);
					if (record != null) {
						records.add(record);
					}
				} catch (JsonParseException e) {
					Log.e(TAG, "not a record: " + line);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return records;
	}
}
