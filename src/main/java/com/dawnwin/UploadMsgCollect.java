package com.dawnwin;

import com.google.gson.Gson;

import java.util.List;

/**
 * A usage record: the phone, the camera it connected to and the operations done on it. Its
 * text form (toString) is the JSON the monitor server takes as "monitorOP", one record per line
 * of the record file (see ReadFile).
 */
public class UploadMsgCollect {

	private UploadPhoneCollect upPhotoC;
	private UploadCameraCollect upCameraC;
	private List<UploadOperationCollect> upOperationC;

	public UploadPhoneCollect getUpPhotoC() {
		return upPhotoC;
	}

	public void setUpPhotoC(UploadPhoneCollect upPhotoC) {
		this.upPhotoC = upPhotoC;
	}

	public void setUpCameraC(UploadCameraCollect upCameraC) {
		this.upCameraC = upCameraC;
	}

	public List<UploadOperationCollect> getUpOperationC() {
		return upOperationC;
	}

	public void setUpOperationC(List<UploadOperationCollect> upOperationC) {
		this.upOperationC = upOperationC;
	}

	@Override
	public String toString() {
		return new Gson().toJson(this);
	}

	/** The record from its text form. */
	public static UploadMsgCollect fromString(String json) {
		return new Gson().fromJson(json, UploadMsgCollect.class);
	}
}
