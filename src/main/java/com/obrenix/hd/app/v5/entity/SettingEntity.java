package com.obrenix.hd.app.v5.entity;

/**
 * One row of the camera settings list: the setting's key (or a group title) and its value.
 */
public class SettingEntity {

	private String name;
	private String result;

	public SettingEntity() {
	}

	public SettingEntity(String name, String result) {
		this.name = name;
		this.result = result;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	@Override
	public String toString() {
		return "SettingEntity [name=" + name + ", result=" + result + "]";
	}
}
