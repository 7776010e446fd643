/*
 * Three public static String-to-Integer maps shared across the process; entries stay until some
 * code removes them or the process ends.
 */
package com.obrenix.hd.app.v5.entity;

import java.util.HashMap;
import java.util.Map;

public class ListState {
	public static Map<String,Integer> state=new HashMap<String,Integer>();
	public static Map<String,Integer> completeSizes=new HashMap<String, Integer>();
	public static Map<String, Integer> fileSizes = new HashMap<String, Integer>();
}
