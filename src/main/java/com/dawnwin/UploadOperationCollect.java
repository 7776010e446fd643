package com.dawnwin;

/**
 * One camera operation of a usage record (see UploadMsgCollect): when, which kind (101 ... 204),
 * at what picture or video size, and where.
 */
public class UploadOperationCollect {

	private String useTime;
	private int operType;
	private String picSize;
	private String positionGPS;

	public void setUseTime(String useTime) {
		this.useTime = useTime;
	}

	public void setOperType(int operType) {
		this.operType = operType;
	}

	public void setPicSize(String picSize) {
		this.picSize = picSize;
	}

	/** "latitude,longitude". */
	public void setPositionGPS(String positionGPS) {
		this.positionGPS = positionGPS;
	}
}
