/*
 * A parcelable record of one recommended app, so lists of these records can be put into Intent
 * extras.
 */
package com.lanbezo.iloveyoga.app.JavaBean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 推荐应用的数据：名称、状态、图标、包名和下载地址，可随 Intent 传递。
 */
public class AppDataItem implements Parcelable {
	private String appName;
	private int appStatus;
	private String pic;
	private String pkg;
	private String url;

	/**
	 * Reads the fields in exactly the order writeToParcel writes them (name, status, picture,
	 * package, URL); changing one order without the other shifts every field after it.
	 */
	public static final Parcelable.Creator<AppDataItem> CREATOR = new Parcelable.Creator<AppDataItem>() {
		@Override
		public AppDataItem createFromParcel(Parcel source) {
			AppDataItem item = new AppDataItem();
			item.appName = source.readString();
			item.appStatus = source.readInt();
			item.pic = source.readString();
			item.pkg = source.readString();
			item.url = source.readString();
			return item;
		}

		@Override
		public AppDataItem[] newArray(int size) {
			return new AppDataItem[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(appName);
		dest.writeInt(appStatus);
		dest.writeString(pic);
		dest.writeString(pkg);
		dest.writeString(url);
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public int getAppStatus() {
		return appStatus;
	}

	public void setAppStatus(int appStatus) {
		this.appStatus = appStatus;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getPkg() {
		return pkg;
	}

	public void setPkg(String pkg) {
		this.pkg = pkg;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
