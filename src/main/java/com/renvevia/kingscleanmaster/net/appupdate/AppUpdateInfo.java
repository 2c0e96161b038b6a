/*
 * Turns a JSON update-check response into a mutable holder for the newest app version's download
 * details. The constructor does all parsing, and the setters let callers overwrite any parsed
 * field afterwards. When DATA's URL is "NA", only status and downloadUrl are filled, and the other
 * fields keep their defaults of 0 or null.
 */
package com.renvevia.kingscleanmaster.net.appupdate;

import com.belvanex.sdks.optimize.KgLog;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUpdateInfo {
	public static final int UPDATE_TYPE_NORMAL_CODE = 1;
	/**
	 * 非强制更新
	 */
	public static final int UPDATE_TYPE_REC_CODE = 2;
	/**
	 * 强制更新
	 */
	public static final int UPDATE_TYPE_FORCE_CODE = 3;

	/**
	 * These are the values expected in downloadType, in the same way as the UPDATE_TYPE codes are
	 * expected in updateType.
	 */
	public static final int DOWNLOAD_TYPE_NORMAL = 1;
	public static final int DOWNLOAD_TYPE_AUTO = 2;
	/** HTTP请求返回的STATUS值 **/
	private int status;
	private long lastUpdate;
	/** App最新版本下载地址 */
	private String downloadUrl;
	/** App最新版本名称 */
	private String versionName;
	/** 更新类型 */
	private int updateType;
	/** 下载类型 */
	private int downloadType;
	/** App详细更新说明 */
	private String detail;
	/** 新包的大小 */
	private long packageSize;
	
	public long getPackageSize() {
		return packageSize;
	}

	public void setPackageSize(long packageSize) {
		this.packageSize = packageSize;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(long lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public int getUpdateType() {
		return updateType;
	}

	public void setUpdateType(int updateType) {
		this.updateType = updateType;
	}

	public int getDownloadType() {
		return downloadType;
	}

	public void setDownloadType(int downloadType) {
		this.downloadType = downloadType;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	/**
	 * Each getInt, getLong or getString call throws JSONException if its key is absent or cannot
	 * be converted, so a malformed payload fails construction instead of returning an object.
	 */
	public AppUpdateInfo(String jsonobj) throws JSONException {
		KgLog.d("json", "--------------AppUpdateInfo: "+ jsonobj);
		JSONObject response = new JSONObject(jsonobj);
		// STATUS and DATA are read unconditionally, so both must be present even when no update
		// exists.
		status = response.getInt("STATUS");
		JSONObject data = response.getJSONObject("DATA");
		downloadUrl = data.getString("URL");
		// A URL of "NA" means no release details, so the remaining keys are skipped and may be
		// absent from DATA.
		if(downloadUrl!=null && !downloadUrl.equals("NA")){
			lastUpdate = data.getLong("LASTUPDATE");
			versionName = data.getString("VERSION_NAME");
			updateType = data.getInt("UPDATE_TYPE");
			downloadType = data.getInt("DOWNLOAD_TYPE");
			detail = data.getString("DETAILED");
			packageSize = data.getLong("SIZE");
		}
		
	}

	@Override
	public String toString() {
		// Lists every field except packageSize.
		return "AppUpdateInfo [status=" + status + ", lastUpdate="
				+ lastUpdate + ", downloadUrl=" + downloadUrl
				+ ", versionName=" + versionName + ", updateType=" + updateType
				+ ", downloadType=" + downloadType + ", detail=" + detail + "]";
	}

}
