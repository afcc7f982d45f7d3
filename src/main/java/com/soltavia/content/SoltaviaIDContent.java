/*
 * Holds the account id and check token returned for this account, inside a DataWrapper that can be
 * sent between Android components through a Parcel. The outer class keeps the wrapper in one
 * field, which is null until setData is called. The wrapper writes its two strings to the Parcel,
 * and CREATOR builds a new wrapper by reading them back in the same order.
 */
package com.soltavia.content;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 推石笔帐号
 * 
 */
public class SoltaviaIDContent extends BaseContent {
	private DataWrapper data = null;

	public DataWrapper getData() {
		return data;
	}

	public void setData(DataWrapper data) {
		this.data = data;
	}

	public static class DataWrapper implements Parcelable {
		private String soltavia_id = "";
		private String check_token = "";

		public String getSoltavia_id() {
			return soltavia_id;
		}
		public void setSoltavia_id(String soltavia_id) {
			this.soltavia_id = soltavia_id;
		}
		public String getCheck_token() {
			return check_token;
		}
		public void setCheck_token(String check_token) {
			this.check_token = check_token;
		}

		@Override
		public int describeContents() {
			return 0;
		}
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(soltavia_id);
			dest.writeString(check_token);
		}
		public static final Parcelable.Creator<DataWrapper> CREATOR = new Parcelable.Creator<DataWrapper>() {
					@Override
					public DataWrapper createFromParcel(Parcel in) {
						return readFromParcel(in);
					}

					@Override
					public DataWrapper[] newArray(int size) {
						return newDataWrapperArray(size);
					}

					private DataWrapper readFromParcel(Parcel in) {
						DataWrapper wrapper = new DataWrapper();
						wrapper.setSoltavia_id(in.readString());
						wrapper.setCheck_token(in.readString());
						return wrapper;
					}

					private DataWrapper[] newDataWrapperArray(int size) {
						return new DataWrapper[size];
					}
				};

	}
}
