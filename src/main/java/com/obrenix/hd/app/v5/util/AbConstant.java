/*
 * Integer codes for showing and hiding loading and a bottom dialog; SHOW_PROGRESS and DIALOGBOTTOM
 * share value 1.
 */
package com.obrenix.hd.app.v5.util;

public class AbConstant {
	
	public static final int SCALEIMG = 1;
	
	public static final int SHOW_PROGRESS = 1;	//显示Loading
	public static final int REMOVE_PROGRESS = 2;	//隐藏Loading
	public static final int DIALOGBOTTOM = 1;		//显示底部的Dialog
	public static final int REMOVE_DIALOGBOTTOM = 3;	//隐藏底部的Dialog

}
