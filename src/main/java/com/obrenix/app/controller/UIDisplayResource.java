/*
 * Builds and caches the text the camera settings screens show. It asks CameraProperties which
 * functions and modes the camera supports, then turns the supported and current SDK values into
 * display strings through SDKReflectToUI lookups, each keyed by a category number and a value.
 * getInstance creates one shared instance on first use. Construction runs initUIDisplayResource,
 * which sets up the lookup tables first and then fills the per-mode setting-name lists and the
 * option arrays. Name lists are built once per init, while the matching value lists are rebuilt on
 * every getSettingValue* call, and each pair must stay aligned index for index. An option array is
 * not built when its function or mode is unsupported, so on first init it stays null.
 */
package com.obrenix.app.controller;

import android.util.Log;

import com.icatch.wificam.customer.type.ICatchMode;
import com.obrenix.app.R;
import com.obrenix.app.controller.sdkApi.CameraFixedInfo;
import com.obrenix.app.controller.sdkApi.CameraProperties;
import com.obrenix.app.data.AppReflectToUI;
import com.obrenix.app.data.BaseResource;
import com.obrenix.app.data.SDKReflectToUI;
import com.obrenix.app.data.UIInfo;
import com.obrenix.app.data.UIReflectToSDK;
import com.obrenix.app.data.UIReflectToApp;
import com.obrenix.app.global.value.TimeLapseInterval;
import com.obrenix.app.global.value.TimeLapseMode;
import com.obrenix.hd.app.common.AppProperties;
import com.obrenix.hd.app.v5.util.WriteLogToDevice;

import java.util.ArrayList;
import java.util.List;

public class UIDisplayResource {
	/**
	 * These initializers only hold until initUIDisplayResource, which the constructor runs and
	 * which assigns every one of these fields again.
	 */
	private CameraProperties cameraProperty = CameraProperties.getInstance();
	private CameraFixedInfo cameraFixedInfo = new CameraFixedInfo();
	private static UIDisplayResource uiDisplayResource = null;

	/**
	 * Display strings for each option list, one entry per supported SDK value in the order
	 * CameraProperties reports them. Each is filled by its init method and returned as is by its
	 * getter, so callers share the array rather than a copy.
	 */
	private String[] timeLapseDuration;
	private String[] imageSizeArray;
	private String[] videoSizeArray;
	private String[] burstNumArray;
	private String[] frequencyArray;
	private String[] dateStampArray;
	private String[] whitebalanceArray;
	private String[] delayTimeArray;
	private String[] timeLapseInterval;
	private String[] timeLapseMode;

	/**
	 * Name lists hold string resource ids and value lists hold display strings. A mode's name list
	 * and value list are read together by position, so entry i of one describes entry i of the
	 * other.
	 */
	private ArrayList<Integer> settingNameCaptureMode = new ArrayList<Integer>();
	private ArrayList<String> settingValueCaptureMode = new ArrayList<String>();
	private ArrayList<Integer> settingNameVideoMode = new ArrayList<Integer>();
	private ArrayList<String> settingValueVideoMode = new ArrayList<String>();
	private ArrayList<Integer> settingNameTimeLapseMode = new ArrayList<Integer>();
	private ArrayList<String> settingValueTimeLapseMode = new ArrayList<String>();
	private SDKReflectToUI sdkReflectToUI = SDKReflectToUI.getInstance();
	private BaseResource baseResource = BaseResource.getInstance();

	/**
	 * Creates the shared instance on first call. The constructor then runs the whole init chain,
	 * so that first call performs every camera query in initUIDisplayResource.
	 */
	public static UIDisplayResource getInstance() {
		if (uiDisplayResource == null) {
			uiDisplayResource = new UIDisplayResource();
		}
		return uiDisplayResource;
	}

	/**
	 * Each direct construction runs the full initialization, but the new object is not stored as
	 * the instance that getInstance returns.
	 */
	public UIDisplayResource() {
		initUIDisplayResource();
	}

	/**
	 * @Title: initSettingMenu
	 * @Description: This method is used to init settings on UI. We need to set
	 *               the number of setting items.The purpose of setting menu is
	 *               make user adjust the value of setting.These settings in the
	 *               menu corresponds to sdk function.
	 */
	public void initSettingMenu() {
		WriteLogToDevice.writeLog("[Normal] -- " + "UIDisplayResource: ", "begin initSettingMenu");
		// Each mode's name list pairs index-for-index with the value list built by the matching
		// getSettingValue* method. Add, remove or reorder an entry in both places under the same
		// hasFunction condition, or names and values shift against each other.
		settingNameCaptureMode.clear();
		settingNameVideoMode.clear();
		settingNameTimeLapseMode.clear();
		// Optional capture entries appear only when hasFunction reports the function. Format, app
		// version and product name are added on every call.
		if (cameraProperty.hasFunction(CameraProperties.BURST_NUMBER)) {
			settingNameCaptureMode.add(R.string.setting_burst);
		}

		if (cameraProperty.hasFunction(CameraProperties.WHITE_BALANCE)) {
			settingNameCaptureMode.add(R.string.setting_awb);
		}

		if (cameraProperty.hasFunction(CameraProperties.LIGHT_FREQUENCY)) {
			settingNameCaptureMode.add(R.string.setting_power_supply);
		}

		if (cameraProperty.hasFunction(CameraProperties.DATE_STAMP)) {
			settingNameCaptureMode.add(R.string.setting_datestamp);
		}
		
		if (cameraProperty.hasFunction(CameraProperties.UPSIDE_DOWN)) {
			settingNameCaptureMode.add(R.string.upside);
		}
		
		if (cameraProperty.hasFunction(CameraProperties.CAMERA_SSID)) {
			settingNameCaptureMode.add(R.string.camera_wifi_configuration);
		}

		// Format, app version and product name have no hasFunction check, so every mode's list
		// holds at least these three entries.
		settingNameCaptureMode.add(R.string.setting_format);
		settingNameCaptureMode.add(R.string.setting_app_version);
		settingNameCaptureMode.add(R.string.setting_product_name);

		// Firmware version is gated on function code 20511, the same check each getSettingValue*
		// method makes before appending the camera version.
		if (cameraProperty.hasFunction(20511)) {
			settingNameCaptureMode.add(R.string.setting_firmware_version);
		}
		/* Video Mode */
		if (cameraProperty.hasFunction(CameraProperties.WHITE_BALANCE)) {
			// White balance and light frequency go to both video and time-lapse lists. Date stamp
			// and slow motion go only to the video list, and time-lapse never gets a date stamp
			// entry.
			settingNameVideoMode.add(R.string.setting_awb);
			settingNameTimeLapseMode.add(R.string.setting_awb);
		}
		if (cameraProperty.hasFunction(CameraProperties.LIGHT_FREQUENCY)) {
			settingNameVideoMode.add(R.string.setting_power_supply);
			settingNameTimeLapseMode.add(R.string.setting_power_supply);
		}
		if (cameraProperty.hasFunction(CameraProperties.DATE_STAMP)) {
			settingNameVideoMode.add(R.string.setting_datestamp);
		}
		settingNameVideoMode.add(R.string.setting_format);
		settingNameTimeLapseMode.add(R.string.setting_format);

		/* time_lapse mode */
		if (cameraProperty.cameraModeSupport(ICatchMode.ICH_MODE_TIMELAPSE) == true) {
			settingNameTimeLapseMode.add(R.string.timeLapse_mode);
			settingNameTimeLapseMode.add(R.string.setting_time_lapse_interval);
			settingNameTimeLapseMode.add(R.string.setting_time_lapse_duration);
		}
		if (cameraProperty.hasFunction(CameraProperties.SLOW_MOTION)) {
			settingNameVideoMode.add(R.string.slowmotion);
		}
		
		if (cameraProperty.hasFunction(CameraProperties.UPSIDE_DOWN)) {
			settingNameVideoMode.add(R.string.upside);
			settingNameTimeLapseMode.add(R.string.upside);
		}
		
		if (cameraProperty.hasFunction(CameraProperties.CAMERA_SSID)) {
			settingNameTimeLapseMode.add(R.string.camera_wifi_configuration);
			settingNameVideoMode.add(R.string.camera_wifi_configuration);
		}
		
		settingNameVideoMode.add(R.string.setting_app_version);
		settingNameVideoMode.add(R.string.setting_product_name);
		settingNameTimeLapseMode.add(R.string.setting_app_version);
		settingNameTimeLapseMode.add(R.string.setting_product_name);
		if (cameraProperty.hasFunction(20511)) {
			settingNameVideoMode.add(R.string.setting_firmware_version);
			settingNameTimeLapseMode.add(R.string.setting_firmware_version);
		}
		WriteLogToDevice.writeLog("[Normal] -- " + "UIDisplayResource: ", "end initSettingMenu settingNameCaptureMode =" + settingNameCaptureMode.size());
		WriteLogToDevice.writeLog("[Normal] -- " + "UIDisplayResource: ", "end initSettingMenu settingNameVideoMode =" + settingNameVideoMode.size());
	}

	/**
	 * @Title: initImageSizeUIString
	 * @Description:  This method is used to init resolution of capture mode. 
	 */
	public void initImageSizeUIString() {
		WriteLogToDevice.writeLog("[Normal] -- " + "UIDisplayResource: ", "begin initImageSizeUIString");
		// Without image size support the method returns early, and imageSizeArray keeps what it
		// held, which is null on the first init.
		if (cameraProperty.hasFunction(CameraProperties.IMAGE_SIZE) == false) {
			return;
		}

		// Both lists are read at the same index, so they must have the same length and order. A
		// megapixel value of 0 is labelled VGA. For example, 12 with 4000x3000 gives
		// "12M(4000x3000)", while 0 with 640x480 gives "VGA(640x480)".
		List<String> imageSizes = cameraProperty.getSupportedImageSizes();
		List<Integer> megapixels = cameraProperty.getConvertSupportedImageSizes();

		imageSizeArray = new String[imageSizes.size()];
		for (int i = 0; i < imageSizes.size(); i++) {
			String resolution = "";
			/* VGA for special processing */
			if (megapixels.get(i) == 0) {
				resolution = "VGA(" + imageSizes.get(i) + ")";
			} else {
				resolution = megapixels.get(i) + "M(" + imageSizes.get(i) + ")";
			}
			imageSizeArray[i] = resolution;
		}
		WriteLogToDevice.writeLog("[Normal] -- " + "UIDisplayResource: ", "end initImageSizeUIString imageSizeArray =" + imageSizeArray.length);
	}

	/**
	 * @Title: initVideoSizeUIString
	 * @Description: This method is used to init resolution of Video mode. 
	 */
	public void initVideoSizeUIString() {
		WriteLogToDevice.writeLog("[Normal] -- " + "UIDisplayResource: ", "begin initVideoSizeUIString");
		if (cameraProperty.hasFunction(CameraProperties.VIDEO_SIZE) == false) {
			return;
		}

		// Each converted string (resolution, a space, then frame rate) is matched exactly against
		// the known table. For example, "1920x1080 60" becomes "1080P 60fps". Anything else is
		// logged and shown as "undefine", so the array length still equals the list size and
		// positions stay aligned with the supported sizes.
		List<String> videoSizes = cameraProperty.getConvertSupportedVideoSizes();
		videoSizeArray = new String[videoSizes.size()];

		for (int i = 0; i < videoSizes.size(); i++) {
			if (videoSizes.get(i).equals("3840x2160 25")) {
				videoSizeArray[i] = "4K 25fps";
			} else if (videoSizes.get(i).equals("3840x2160 15")) {
				videoSizeArray[i] = "4K 15fps";
			} else if (videoSizes.get(i).equals("2704x1524 30")) {
				videoSizeArray[i] = "2.7K 30fps";
			} else if (videoSizes.get(i).equals("1920x1440 30")) {
				videoSizeArray[i] = "1440P 30fps";
			} else if (videoSizes.get(i).equals("1920x1080 60")) {
				videoSizeArray[i] = "1080P 60fps";
			} else if (videoSizes.get(i).equals("1920x1080 30")) {
				videoSizeArray[i] = "1080P 30fps";
			} else if (videoSizes.get(i).equals("1280x720 120")) {
				videoSizeArray[i] = "720P 120fps";
			} else if (videoSizes.get(i).equals("1280x720 60")) {
				videoSizeArray[i] = "720P 60fps";
			} else if (videoSizes.get(i).equals("1280x720 30")) {
				videoSizeArray[i] = "720P 30fps";
			} else if (videoSizes.get(i).equals("640x360 240")) {
				videoSizeArray[i] = "360P 240fps";
			} else {
				WriteLogToDevice.writeLog("[Error] -- " + "UIDisplayResource: ", "failed to convert size =" + videoSizes.get(i));
				videoSizeArray[i] = "undefine";
			}
		}
		WriteLogToDevice.writeLog("[Normal] -- " + "UIDisplayResource: ", "end initVideoSizeUIString videoSizeArray =" + videoSizeArray.length);
	}

	/**
	 * @Title: initTimeLapseDuration
	 * @Description: This method is used to get Duration of time lapse mode.
	 */
	
	public void initTimeLapseDuration() {
		WriteLogToDevice.writeLog("[Normal] -- " + "UIDisplayResource: ", "begin initTimeLapseDuration");
		// This is gated on time-lapse mode support from cameraModeSupport, not on a hasFunction
		// check.
		if (cameraProperty.cameraModeSupport(ICatchMode.ICH_MODE_TIMELAPSE) == false) {
			return;
		}
		List<Integer> list = cameraProperty.getSupportedTimeLapseDurations();
		timeLapseDuration = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			Log.d("tigertiger", "cameraProperty.getSupportedTimeLapseDuration list.get(ii) =" + list.get(i));
			// Category 9 is the same lookup getSettingValueTimeLapseMode uses for the current
			// duration.
			UIInfo mUIInfo = sdkReflectToUI.getReflectUIInfo(9, list.get(i).intValue());
			String temp = mUIInfo.uiStringInSetting;
			// A value that maps to UNDEFINED leaves its slot null rather than being skipped. The
			// array therefore keeps one slot per supported value, and indices still match the SDK
			// list.
			if (!SDKReflectToUI.UNDEFINED.equals(temp))
				timeLapseDuration[i] = temp;
		}
		WriteLogToDevice.writeLog("[Normal] -- " + "UIDisplayResource: ", "end initTimeLapseDuration timeLapseDuration =" + timeLapseDuration.length);
	}

	/**
	 * @Title: initTimeLapseInterval
	 * @Description: This method is used to get Interval of time lapse mode. 
	 */
	public void initTimeLapseInterval() {
		WriteLogToDevice.writeLog("[Normal] -- " + "UIDisplayResource: ", "begin initTimeLapseInterval");
		if (cameraProperty.cameraModeSupport(ICatchMode.ICH_MODE_TIMELAPSE) == false) {
			return;
		}
		List<Integer> list = cameraProperty.getSupportedTimeLapseIntervals();
		timeLapseInterval = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			// Category 8 lookup. Slots whose string is UNDEFINED stay null, as in
			// initTimeLapseDuration.
			UIInfo mUIInfo = sdkReflectToUI.getReflectUIInfo(8, list.get(i).intValue());
			String temp = mUIInfo.uiStringInSetting;
			if (!SDKReflectToUI.UNDEFINED.equals(temp))
				timeLapseInterval[i] = temp;
		}
		WriteLogToDevice.writeLog("[Normal] -- " + "UIDisplayResource: ", "end initTimeLapseInterval timeLapseInterval =" + timeLapseInterval.length);
	}

	/**
	 * @Title: initTimeLapseMode
	 * @Description: This method is used to init UI of time lapse mode. 
	 */
	public void initTimeLapseMode() {
		// Stores whatever array BaseResource returns, so this must run after
		// baseResource.initBaseResource in initUIDisplayResource.
		setTimeLapseMode(baseResource.getTimeLapseMode());
	}

	/**
	 * Rebuilds all state from scratch. Fresh lists replace the old ones, so any list reference
	 * handed out earlier by a getter no longer receives updates from later initSettingMenu or
	 * getSettingValue* calls.
	 */
	public void initUIDisplayResource() {
		settingNameCaptureMode = new ArrayList<Integer>();
		settingValueCaptureMode = new ArrayList<String>();
		settingNameVideoMode = new ArrayList<Integer>();
		settingValueVideoMode = new ArrayList<String>();
		setSettingNameTimeLapseMode(new ArrayList<Integer>());
		settingValueTimeLapseMode = new ArrayList<String>();

		SDKReflectToUI.createSDKReflectToUI();
		sdkReflectToUI = SDKReflectToUI.getInstance();
		baseResource = BaseResource.getInstance();
		cameraProperty = CameraProperties.getInstance();
		cameraFixedInfo = new CameraFixedInfo();

		// The lookup tables are set up before any init*UIString or initSettingMenu call below,
		// because those calls read them through getReflectUIInfo and the hasFunction checks.
		baseResource.initBaseResource();
		sdkReflectToUI.initSDKReflectToUI();
		UIReflectToSDK.createUIReflectToSDK();
		UIReflectToSDK.getInstance().initUIReflectToSDK();
		UIReflectToApp.getInstance().initUIReflectToApp();
		AppReflectToUI.getInstance().initAppReflectToUI();
		// initSettingMenu runs after the lookup setup. The option-array inits that follow each
		// write only their own array, so their relative order does not matter.
		initSettingMenu();
		initImageSizeUIString();
		initVideoSizeUIString();
		initBurstNumUIString();
		initDateStampUIString();
		initDelayTimeUIString();
		initEleFreUIString();
		initWhiteBalanceUIString();
		// TimeLapseInterval is created and initialized here. getSettingValueTimeLapseMode later
		// reads the current interval text from it, not from the timeLapseInterval array.
		TimeLapseInterval.createTimeLapseInterval();
		TimeLapseInterval.getInstance().initTimeLapseInterval();
		initTimeLapseDuration();
		initTimeLapseMode();
	}

	/**
	 * @Title: getSettingValueCaptureMode
	 * @Description: This method is used to get information of capture mode.
	 */
	public ArrayList<String> getSettingValueCaptureMode() {
		WriteLogToDevice.writeLog("[Normal] -- " + "UIDisplayResource: ", "begin getSettingValueCaptureMode");
		// The same list object is cleared and refilled on each call, so a list returned earlier
		// changes when this runs again.
		settingValueCaptureMode.clear();
		// Each value uses the same SDKReflectToUI category as the matching option array init: 0
		// for burst, 1 for white balance, 2 for light frequency and 3 for date stamp.
		if (cameraProperty.hasFunction(CameraProperties.BURST_NUMBER)) {
			UIInfo uiInfo = sdkReflectToUI.getReflectUIInfo(0, cameraProperty.getCurrentBurstNum());
			settingValueCaptureMode.add(uiInfo.uiStringInSetting);
		}
		if (cameraProperty.hasFunction(CameraProperties.WHITE_BALANCE)) {
			UIInfo uiInfo = sdkReflectToUI.getReflectUIInfo(1, cameraProperty.getCurrentWhiteBalance());
			settingValueCaptureMode.add(uiInfo.uiStringInSetting);
		}
		if (cameraProperty.hasFunction(CameraProperties.LIGHT_FREQUENCY)) {
			UIInfo uiInfo = sdkReflectToUI.getReflectUIInfo(2, cameraProperty.getCurrentLightFrequency());
			settingValueCaptureMode.add(uiInfo.uiStringInSetting);
		}
		if (cameraProperty.hasFunction(CameraProperties.DATE_STAMP)) {
			UIInfo uiInfo = sdkReflectToUI.getReflectUIInfo(3, cameraProperty.getCurrentDateStamp());
			settingValueCaptureMode.add(uiInfo.uiStringInSetting);
		}
		
		if (cameraProperty.hasFunction(CameraProperties.UPSIDE_DOWN)) {
			// Category 11 is used for upside-down in every mode's value list.
			UIInfo uiInfo = sdkReflectToUI.getReflectUIInfo(11, cameraProperty.getCurrentUpsideDown());
			settingValueCaptureMode.add(uiInfo.uiStringInSetting);
		}
		
		if (cameraProperty.hasFunction(CameraProperties.CAMERA_SSID)) {
			// The wifi configuration entry has no value to show, so an empty string holds its
			// position.
			settingValueCaptureMode.add("");
		}
		// Placeholder for the format entry, which initSettingMenu adds after the optional entries.
		// It must stay between the wifi placeholder and the app version.
		settingValueCaptureMode.add("");
		settingValueCaptureMode.add(baseResource.getAPPVersion());
		// App version, camera name and camera version fill the three trailing positions, matching
		// app version, product name and firmware in the name list.
		settingValueCaptureMode.add(cameraFixedInfo.getCameraName());

		if (cameraProperty.hasFunction(20511)) {
			settingValueCaptureMode.add(cameraFixedInfo.getCameraVersion());
		}
		WriteLogToDevice.writeLog("[Normal] -- " + "UIDisplayResource: ", "end getSettingValueCaptureMode settingValueCaptureMode =" + settingValueCaptureMode.size());
		return this.settingValueCaptureMode;
	}

	/**
	 * @Title: getSettingValueVideoMode
	 * @Description: This method is used to get information of video mode. 
	 */
	public ArrayList<String> getSettingValueVideoMode() {
		WriteLogToDevice.writeLog("[Normal] -- " + "UIDisplayResource: ", "begin getSettingValueVideoMode");
		settingValueVideoMode.clear();
		if (cameraProperty.hasFunction(CameraProperties.WHITE_BALANCE)) {
			UIInfo uiInfo = sdkReflectToUI.getReflectUIInfo(1, cameraProperty.getCurrentWhiteBalance());
			settingValueVideoMode.add(uiInfo.uiStringInSetting);
		}
		if (cameraProperty.hasFunction(CameraProperties.LIGHT_FREQUENCY)) {
			UIInfo uiInfo = sdkReflectToUI.getReflectUIInfo(2, cameraProperty.getCurrentLightFrequency());
			settingValueVideoMode.add(uiInfo.uiStringInSetting);
		}
		if (cameraProperty.hasFunction(CameraProperties.DATE_STAMP)) {
			UIInfo uiInfo = sdkReflectToUI.getReflectUIInfo(3, cameraProperty.getCurrentDateStamp());
			settingValueVideoMode.add(uiInfo.uiStringInSetting);
		}
		// the format entry has no value
		settingValueVideoMode.add("");
		// Category 10 for slow motion. It is appended after the format placeholder, matching where
		// initSettingMenu adds the slow motion name.
		if (cameraProperty.hasFunction(CameraProperties.SLOW_MOTION)) {
			UIInfo uiInfo = sdkReflectToUI.getReflectUIInfo(10, cameraProperty.getCurrentSlowMotion());
			settingValueVideoMode.add(uiInfo.uiStringInSetting);
		}
		
		if (cameraProperty.hasFunction(CameraProperties.UPSIDE_DOWN)) {
			UIInfo uiInfo = sdkReflectToUI.getReflectUIInfo(11, cameraProperty.getCurrentUpsideDown());
			settingValueVideoMode.add(uiInfo.uiStringInSetting);
		}
		
		if (cameraProperty.hasFunction(CameraProperties.CAMERA_SSID)) {
			settingValueVideoMode.add("");
		}
		
		settingValueVideoMode.add(baseResource.getAPPVersion());
		settingValueVideoMode.add(cameraFixedInfo.getCameraName());
		if (cameraProperty.hasFunction(20511)) {
			settingValueVideoMode.add(cameraFixedInfo.getCameraVersion());
		}
		WriteLogToDevice.writeLog("[Normal] -- " + "UIDisplayResource: ", "end getSettingValueVideoMode settingValueVideoMode =" + settingValueVideoMode.size());
		return this.settingValueVideoMode;
	}

	/**
	 * @Title: getSettingValueTimeLapseMode
	 * @Description: This method is used to get information of time lapse mode. 
	 */
	public ArrayList<String> getSettingValueTimeLapseMode() {
		WriteLogToDevice.writeLog("[Normal] -- " + "UIDisplayResource: ", "begin getSettingValueTimeLapseMode");
		// The order here follows the time-lapse name list: white balance, light frequency, format,
		// the three time-lapse entries, upside-down, wifi, then the fixed trailing entries.
		settingValueTimeLapseMode.clear();
		if (cameraProperty.hasFunction(CameraProperties.WHITE_BALANCE)) {
			UIInfo uiInfo = sdkReflectToUI.getReflectUIInfo(1, cameraProperty.getCurrentWhiteBalance());
			settingValueTimeLapseMode.add(uiInfo.uiStringInSetting);
		}
		if (cameraProperty.hasFunction(CameraProperties.LIGHT_FREQUENCY)) {
			UIInfo uiInfo = sdkReflectToUI.getReflectUIInfo(2, cameraProperty.getCurrentLightFrequency());
			settingValueTimeLapseMode.add(uiInfo.uiStringInSetting);
		}
		// Format placeholder. Because time-lapse has no date stamp entry, this is the third value
		// when both white balance and light frequency are supported.
		settingValueTimeLapseMode.add("");
		if (cameraProperty.cameraModeSupport(ICatchMode.ICH_MODE_TIMELAPSE) == true) {
			// A mode entry is added only when the app's time-lapse mode is still, which uses index
			// 1 of BaseResource's mode strings, or video, which uses index 0.
			if (AppProperties.getInstance().getTimeLapseMode() == TimeLapseMode.TIME_LAPSE_MODE_STILL) {
				settingValueTimeLapseMode.add(baseResource.getTimeLapseMode()[1]);
			} else if(AppProperties.getInstance().getTimeLapseMode() == TimeLapseMode.TIME_LAPSE_MODE_VIDEO){
				settingValueTimeLapseMode.add(baseResource.getTimeLapseMode()[0]);
			}
			// The interval text comes from TimeLapseInterval and the duration from category 9 of
			// SDKReflectToUI.
			settingValueTimeLapseMode.add(TimeLapseInterval.getInstance().getCurrentValue());
			UIInfo uiInfo = sdkReflectToUI.getReflectUIInfo(9, cameraProperty.getCurrentTimeLapseDuration());
			settingValueTimeLapseMode.add(uiInfo.uiStringInSetting);
		}
		if (cameraProperty.hasFunction(CameraProperties.UPSIDE_DOWN)) {
			UIInfo uiInfo = sdkReflectToUI.getReflectUIInfo(11, cameraProperty.getCurrentUpsideDown());
			settingValueTimeLapseMode.add(uiInfo.uiStringInSetting);
		}
		if (cameraProperty.hasFunction(CameraProperties.CAMERA_SSID)) {
			settingValueTimeLapseMode.add("");
		}
		settingValueTimeLapseMode.add(baseResource.getAPPVersion());
		settingValueTimeLapseMode.add(cameraFixedInfo.getCameraName());
		
		if (cameraProperty.hasFunction(20511)) {
			settingValueTimeLapseMode.add(cameraFixedInfo.getCameraVersion());
		}
		WriteLogToDevice.writeLog("[Normal] -- " + "UIDisplayResource: ", "end getSettingValueVideoMode getSettingValueTimeLapseMode =" + settingValueTimeLapseMode.size());
		return this.settingValueTimeLapseMode;
	}

	/**
	 * Served directly from BaseResource instead of an array built in this class.
	 */
	public String[] getSlowMotion() {

		return baseResource.getSlowMotionUIString();
	}

	/**
	 * Returns the live list, which initSettingMenu clears and refills in place.
	 */
	public ArrayList<Integer> getSettingNameVideoMode() {
		return settingNameVideoMode;
	}

	public String[] getImageSize() {
		return imageSizeArray;
	}

	public String[] getVideoSize() {
		return videoSizeArray;
	}

	/**
	 * @Title: initWhiteBalanceUIString
	 * @Description: This method is used to init UI String of WhiteBalance.
	 */
	public void initWhiteBalanceUIString() {
		WriteLogToDevice.writeLog("[Normal] -- " + "UIDisplayResource: ", "begin initWhiteBalanceUIString");
		// An empty supported list yields a zero-length array. Each entry uses the category 1
		// lookup that getCurrentWhiteBalance also uses, so the current value's text can be found
		// among these entries.
		if (cameraProperty.hasFunction(CameraProperties.WHITE_BALANCE) == false) {
			return;
		}
		List<Integer> wbList = cameraProperty.getSupportedWhiteBalances();
		int count = wbList.size();
		whitebalanceArray = new String[count];
		for (int i = 0; i < count; i++) {
			UIInfo uiInfo = sdkReflectToUI.getReflectUIInfo(1, wbList.get(i).intValue());
			whitebalanceArray[i] = uiInfo.uiStringInSetting;
		}
		WriteLogToDevice.writeLog("[Normal] -- " + "UIDisplayResource: ", "end initWhiteBalanceUIString whitebalanceArray =" + whitebalanceArray.length);
	}

	public String[] getWhiteBalanceUIString() {
		return whitebalanceArray;
	}

	public void initEleFreUIString() {
		WriteLogToDevice.writeLog("[Normal] -- " + "UIDisplayResource: ", "begin initEleFreUIString");
		// Category 2 strings, the same lookup the capture, video and time-lapse value lists use
		// for light frequency.
		if (cameraProperty.hasFunction(CameraProperties.LIGHT_FREQUENCY) == false) {
			return;
		}
		List<Integer> liList = cameraProperty.getSupportedLightFrequencies();
		int count = liList.size();
		frequencyArray = new String[count];
		for (int i = 0; i < count; i++) {
			UIInfo uiInfo = sdkReflectToUI.getReflectUIInfo(2, liList.get(i).intValue());
			frequencyArray[i] = uiInfo.uiStringInSetting;
		}
		WriteLogToDevice.writeLog("[Normal] -- " + "UIDisplayResource: ", "end initEleFreUIString frequencyArray =" + frequencyArray.length);
	}

	public String[] getEleFreValueUIString() {
		return frequencyArray;
	}

	public void initDateStampUIString() {
		WriteLogToDevice.writeLog("[Normal] -- " + "UIDisplayResource: ", "begin initDateStampUIString");
		// Category 3 strings, matching the date stamp value in the capture and video value lists.
		if (cameraProperty.hasFunction(CameraProperties.DATE_STAMP) == false) {
			return;
		}
		List<Integer> dsList = cameraProperty.getSupportedDateStamps();
		int count = dsList.size();
		dateStampArray = new String[count];
		for (int i = 0; i < count; i++) {
			UIInfo uiInfo = sdkReflectToUI.getReflectUIInfo(3, dsList.get(i).intValue());
			dateStampArray[i] = uiInfo.uiStringInSetting;
		}
		WriteLogToDevice.writeLog("[Normal] -- " + "UIDisplayResource: ", "end initDateStampUIString dateStampArray =" + dateStampArray.length);
	}

	public String[] getDateStampUIString() {
		return dateStampArray;
	}

	public void initBurstNumUIString() {
		WriteLogToDevice.writeLog("[Normal] -- " + "UIDisplayResource: ", "begin initBurstNumUIString");
		if (cameraProperty.hasFunction(CameraProperties.BURST_NUMBER) == false) {
			return;
		}
		List<Integer> bnList = cameraProperty.getSupportedBurstNums();
		// A null or empty list returns early, which leaves burstNumArray as it was. That is null
		// on the first init.
		if (bnList == null || bnList.size() == 0) {
			return;
		}
		int count = bnList.size();
		burstNumArray = new String[count];
		for (int i = 0; i < count; i++) {
			UIInfo uiInfo = sdkReflectToUI.getReflectUIInfo(0, bnList.get(i).intValue());
			burstNumArray[i] = uiInfo.uiStringInSetting;
		}
		WriteLogToDevice.writeLog("[Normal] -- " + "UIDisplayResource: ", "end initBurstNumUIString burstNumArray =" + burstNumArray);
	}

	public String[] getBurstNumUIString() {
		return burstNumArray;
	}

	public void initDelayTimeUIString() {
		WriteLogToDevice.writeLog("[Normal] -- " + "UIDisplayResource: ", "begin initDelayTimeUIString");
		// Category 6 strings, the same lookup getCurrentCaptureDelay uses.
		if (cameraProperty.hasFunction(CameraProperties.CAPTURE_DELAY) == false) {
			return;
		}
		List<Integer> dtList = cameraProperty.getSupportedCaptureDelays();
		int count = dtList.size();
		delayTimeArray = new String[count];
		for (int i = 0; i < count; i++) {
			UIInfo uiInfo = sdkReflectToUI.getReflectUIInfo(6, dtList.get(i).intValue());
			delayTimeArray[i] = uiInfo.uiStringInSetting;
		}
		WriteLogToDevice.writeLog("[Normal] -- " + "UIDisplayResource: ", "end initDelayTimeUIString delayTimeArray =" + delayTimeArray.length);
	}

	public String[] getDelayTimeUIString() {
		return delayTimeArray;
	}

	public ArrayList<Integer> getSettingNameCaptureMode() {
		return settingNameCaptureMode;
	}

	/**
	 * @Title: getCurrentImageSize
	 * @Description: This method is used to get the current image size.
	 */
	public UIInfo getCurrentImageSize() {
		WriteLogToDevice.writeLog("[Normal] -- " + "UIDisplayResource: ", "begin " + "initDelayTimeUIString");
		String value = cameraProperty.getCurrentImageSize();
		// Image size is looked up by its string in category 4, rather than by an integer like the
		// other categories. getCurrentVideoSize does the same with category 5.
		UIInfo mUIInfo = sdkReflectToUI.getReflectUIInfo(4, value);
		WriteLogToDevice.writeLog("[Normal] -- " + "UIDisplayResource: ", "end getCurrentImageSize");
		return mUIInfo;
	}

	public UIInfo getCurrentVideoSize() {
		WriteLogToDevice.writeLog("[Normal] -- " + "UIDisplayResource: ", "begin getCurrentVideoSize");
		String value = cameraProperty.getCurrentVideoSize();
		UIInfo mUIInfo = sdkReflectToUI.getReflectUIInfo(5, value);
		WriteLogToDevice.writeLog("[Normal] -- " + "UIDisplayResource: ", "end getCurrentVideoSize");
		return mUIInfo;
	}

	public UIInfo getCurrentWhiteBalance() {
		WriteLogToDevice.writeLog("[Normal] -- " + "UIDisplayResource: ", "begin getCurrentWhiteBalance");
		int value = cameraProperty.getCurrentWhiteBalance();
		UIInfo mUIInfo = sdkReflectToUI.getReflectUIInfo(1, value);
		WriteLogToDevice.writeLog("[Normal] -- " + "UIDisplayResource: ", "end getCurrentWhiteBalance");
		return mUIInfo;
	}

	public UIInfo getCurrentBurstNum() {
		WriteLogToDevice.writeLog("[Normal] -- " + "UIDisplayResource: ", "begin getCurrentBurstNum");
		int value = cameraProperty.getCurrentBurstNum();
		UIInfo mUIInfo = sdkReflectToUI.getReflectUIInfo(0, value);
		WriteLogToDevice.writeLog("[Normal] -- " + "UIDisplayResource: ", "end getCurrentBurstNum");
		return mUIInfo;
	}

	public UIInfo getCurrentCaptureDelay() {
		WriteLogToDevice.writeLog("[Normal] -- " + "UIDisplayResource: ", "begin getCurrentCaptureDelay");
		int value = cameraProperty.getCurrentCaptureDelay();
		UIInfo mUIInfo = sdkReflectToUI.getReflectUIInfo(6, value);
		WriteLogToDevice.writeLog("[Normal] -- " + "UIDisplayResource: ", "end getCurrentCaptureDelay");
		return mUIInfo;
	}

	/**
	 * The count is returned as a decimal string, so 250 becomes "250".
	 */
	public String getRemainImageNum() {
		WriteLogToDevice.writeLog("[Normal] -- " + "UIDisplayResource: ", "begin getRemainImageNum");
		int num = 0;
		num = cameraProperty.getRemainImageNum();
		WriteLogToDevice.writeLog("[Normal] -- " + "UIDisplayResource: ", "end getRemainImageNum num =" + num);
		return ((Integer) num).toString();
	}

	public String getRecordingRemainTime() {
		WriteLogToDevice.writeLog("[Normal] -- " + "UIDisplayResource: ", "begin getRecordingRemainTime");
		int num = 0;
		// The remaining seconds are formatted as hours:minutes:seconds by secondsToHours.
		num = cameraProperty.getRecordingRemainTime();
		WriteLogToDevice.writeLog("[Normal] -- " + "UIDisplayResource: ", "end getRecordingRemainTime num =" + secondsToHours(num));
		return secondsToHours(num);
	}

	/**
	 * Splits seconds into hours, minutes and seconds with integer division and pads any part below
	 * 10 with a leading zero. For 3725: hour is 1, minute is 125 / 60 = 2 and second is 5, giving
	 * "01:02:05". Hours are not capped, so 360000 gives "100:00:00".
	 */
	public static String secondsToHours(int seconds) {

		Integer hour = seconds / 3600;
		Integer minute = (seconds % 3600) / 60;
		Integer second = seconds % 60;

		String time = "";
		/* format */
		if (hour < 10) {
			time = time + "0" + hour.toString();
		} else {
			time = time + hour.toString();
		}

		time = time + ":";

		if (minute < 10) {
			time = time + "0" + minute.toString();
		} else {
			time = time + minute.toString();
		}

		time = time + ":";

		if (second < 10) {
			time = time + "0" + second.toString();
		} else {
			time = time + second.toString();
		}
		return time;
	}

	public String[] getTimeLapseMode() {
		return timeLapseMode;
	}

	/**
	 * Stores the given array reference. initTimeLapseMode passes BaseResource's mode strings here.
	 */
	public void setTimeLapseMode(String[] timeLapseMode) {
		this.timeLapseMode = timeLapseMode;
	}

	public ArrayList<Integer> getSettingNameTimeLapseMode() {
		return settingNameTimeLapseMode;
	}

	/**
	 * Replaces the list reference. initSettingMenu then clears and fills whatever list is set
	 * here.
	 */
	public void setSettingNameTimeLapseMode(ArrayList<Integer> settingNameTimeLapseMode) {
		this.settingNameTimeLapseMode = settingNameTimeLapseMode;
	}

	/**
	 * Stays null until initTimeLapseDuration runs with time-lapse support. Slots may be null where
	 * the lookup was UNDEFINED.
	 */
	public String[] getTimeLapseDuration() {
		return timeLapseDuration;
	}

	/**
	 * Filled only by initTimeLapseInterval, which initUIDisplayResource does not call, so it stays
	 * null until a caller runs it.
	 */
	public String[] getTimeLapseInterval() {
		return timeLapseInterval;
	}

	/**
	 * Served directly from BaseResource, while the upside-down value in each mode's value list
	 * comes from category 11.
	 */
	public String[] getUpside() {
		return baseResource.getUpsideUIString();
	}


}
