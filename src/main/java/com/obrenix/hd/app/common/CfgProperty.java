/*
 * Reads values from the Java properties file at the path given to the constructor. A single-key
 * lookup is cached per instance and reads the file only on a miss, while a list lookup always
 * rereads the file and leaves the cache alone.
 */
package com.obrenix.hd.app.common;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class CfgProperty {
	private String fileName;

	/**
	 * This cache belongs to the instance, so it holds only the values of this instance's file.
	 */
	private Map<String, String> propertyMap = new HashMap<String, String>();

	public CfgProperty(String fileName){
		this.fileName = fileName;
	}

	public String getProperty(String key) throws FileNotFoundException, IOException {
		String propertyValue = propertyMap.get(key);

		Properties properties = new Properties();
		// A key missing from the file caches null, so asking for it again rereads the file each
		// time.
		if (propertyValue == null) {
			FileInputStream in = new FileInputStream(fileName);
			try {
				properties.load(in);
			} finally {
				// The stream is closed even when loading fails; the exception then propagates and
				// nothing is cached.
				in.close();
			}
			propertyValue = properties.getProperty(key);
			propertyMap.put(key, propertyValue);
		}

		return propertyValue;
	}

	public Map<String,String> getProperty(List<String> keyList) throws FileNotFoundException, IOException{

		Map<String,String> propertyValue = new HashMap<String,String>();
		Properties properties = new Properties();
		// Starts as null so the finally block closes only a stream that actually opened.
		FileInputStream in = null;
		try {
			in = new FileInputStream(fileName);
			properties.load(in);
			for (String key : keyList){
				// Keys not in the file map to null, and repeated keys collapse into one entry.
				propertyValue.put(key, properties.getProperty(key));
			}
		} finally {
			if (in != null) {
				in.close();
			}
		}

		return propertyValue;
	}
}
