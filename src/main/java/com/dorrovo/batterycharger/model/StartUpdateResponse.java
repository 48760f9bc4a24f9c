/*
 * Plain holder for the outcome of starting an update: a result string, a numeric result code and
 * the update id, set and read through bean accessors.
 */
package com.dorrovo.batterycharger.model;

public class StartUpdateResponse {
	
	private String mResult;
	private int mResultCode;
	private int mUpdateId;
	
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
	public int getmUpdateId() {
		return mUpdateId;
	}
	public void setmUpdateId(int mUpdateId) {
		this.mUpdateId = mUpdateId;
	}

}
