/*
 * Holds the state of one update run, including its ids, server, device, running flag, result text
 * and result code, and turns the current result code into a download percentage. The percentage
 * has no setter: each call to getmDownloadPercentage recomputes it from mResultCode through a
 * fixed mapping of stage codes.
 */
package com.dorrovo.batterycharger.model;

import com.dorrovo.batterycharger.upgrade.IUpgradeResultCode;

public class UpdateStatus implements IUpgradeResultCode {
	
	private int mUpdateID;
	private int mAppId;
	private String mApiServer;
	private String mDeviceId;
	private boolean isUpdateRunning;
	private String mResult;
	private int mResultCode;
	/**
	 * Written only by getmDownloadPercentage, so it holds the value from the last read, not from
	 * the last setmResultCode.
	 */
	private int mDownloadPercentage;
	private String mDownloadResponseMessage;

	public int getmUpdateID() {
		return mUpdateID;
	}
	public void setmUpdateID(int mUpdateID) {
		this.mUpdateID = mUpdateID;
	}
	public int getmAppId() {
		return mAppId;
	}
	public void setmAppId(int mAppId) {
		this.mAppId = mAppId;
	}
	public String getmApiServer() {
		return mApiServer;
	}
	public void setmApiServer(String mApiServer) {
		this.mApiServer = mApiServer;
	}
	public String getmDeviceId() {
		return mDeviceId;
	}
	public void setmDeviceId(String mDeviceId) {
		this.mDeviceId = mDeviceId;
	}
	public boolean isUpdateRunning() {
		return isUpdateRunning;
	}
	public void setUpdateRunning(boolean isUpdateRunning) {
		this.isUpdateRunning = isUpdateRunning;
	}
	public String getmResult() {
		return mResult;
	}
	public void setmResult(String mResult) {
		this.mResult = mResult;
	}
	public int getmResultCode() {
		return mResultCode;
	}
	public void setmResultCode(int mResultCode) {
		this.mResultCode = mResultCode;
	}
	
	public int getmDownloadPercentage() {
		// Derived each time, so after setmResultCode(SECONDARY_FW_DL_COMPLETED) this returns 55.
		mDownloadPercentage = getDownloadPercentage(mResultCode);
		return mDownloadPercentage;
	}
	public String getmDownloadResponseMessage() {
		return mDownloadResponseMessage;
	}
	public void setmDownloadResponseMessage(String mDownloadResponseMessage) {
		this.mDownloadResponseMessage = mDownloadResponseMessage;
	}
	// Maps a download result code to a progress percentage.
	private int getDownloadPercentage(int resultCode){
		int percent = 0;
		// Case labels must be compile-time constants from IUpgradeResultCode. Stages rise in order
		// through pre-command, primary download, secondary download, primary install, secondary
		// install and completion, so PRIMARY_FW_INSTALL_STARTED gives 60 and COMPLETED gives 100.
		switch (resultCode) {
		case PRE_COMMAND_COMPLETED:
			percent = 10;
			break;
		case PRIMARY_FW_DL_STARTED:
			percent = 15;
			break;
		case PRIMARY_FW_DL_COMPLETED:
			percent = 30;
			break;
		case SECONDARY_FW_DL_STARTED:
			percent = 35;
			break;
		case SECONDARY_FW_DL_COMPLETED:
			percent = 55;
			break;
		case PRIMARY_FW_INSTALL_STARTED:
			percent = 60;
			break;
		case PRIMARY_FW_INSTALL_COMPLETED:
			percent = 75;
			break;
		case SECONDARY_FW_INSTALL_STARTED:
			percent = 80;
			break;
		case SECONDARY_FW_INSTALL_COMPLETED:
			percent = 95;
			break;
		case COMPLETED:
			percent = 100;
			break;
		// Any code not listed, such as a failure code, gives 0 rather than keeping the last
		// percentage.
		default:
			break;
		}
		return percent;
	}
	
	

}
