/*
 * Parcelable holder for a province, city and district selection. writeToParcel and CREATOR must
 * handle the three strings in the same order.
 */
package com.example.mi.city;

import android.os.Parcel;
import android.os.Parcelable;

/** 省、市、区三级地址，在选择地区界面之间传递 */
public class City implements Parcelable {
	private String province;
	private String city;
	private String district;

	public City() {
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here is province, city, district, and createFromParcel reads in that order.
		// Reordering one side without the other swaps the values.
		dest.writeString(province);
		dest.writeString(city);
		dest.writeString(district);
	}

	public static final Parcelable.Creator<City> CREATOR = new Parcelable.Creator<City>() {
		@Override
		public City createFromParcel(Parcel source) {
			// Null strings survive the round trip, since Parcel writes and reads a null string as
			// null.
			City c = new City();
			c.province = source.readString();
			c.city = source.readString();
			c.district = source.readString();
			return c;
		}

		@Override
		public City[] newArray(int size) {
			return new City[size];
		}
	};
}
