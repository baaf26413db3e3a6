/*
 * Carries the chosen address from province to village, with the code of each level, as a
 * `Parcelable`, so it can travel in an `Intent` or `Bundle`. The parcel constructor and
 * `writeToParcel` move the same nine strings in the same order. `CREATOR` is what the platform
 * calls to rebuild an instance from a parcel.
 */
package com.quavito.oneloan.common.adress.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The chosen province, city, district and village with their region codes.
 */
public class CityEntity implements Parcelable {

    /**
     * Display names of each level; the matching codes are kept in the fields below.
     */
    private String province;
    private String city;
    private String district;
    private String village;
    private String provinceCode;
    private String cityCode;
    private String districtCode;
    private String villageCode;
    /** Code of the last level chosen. */
    private String regionId;

    public CityEntity() {
    }

    /**
     * Reads fields in exactly the order `writeToParcel` writes them; adding or moving a field
     * means changing both methods the same way.
     */
    protected CityEntity(Parcel in) {
        province = in.readString();
        city = in.readString();
        district = in.readString();
        village = in.readString();
        provinceCode = in.readString();
        cityCode = in.readString();
        districtCode = in.readString();
        villageCode = in.readString();
        regionId = in.readString();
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

    public String getVillage() {
        return village;
    }

    public void setVillage(String village) {
        this.village = village;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getDistrictCode() {
        return districtCode;
    }

    public void setDistrictCode(String districtCode) {
        this.districtCode = districtCode;
    }

    public String getVillageCode() {
        return villageCode;
    }

    public void setVillageCode(String villageCode) {
        this.villageCode = villageCode;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(province);
        dest.writeString(city);
        dest.writeString(district);
        dest.writeString(village);
        dest.writeString(provinceCode);
        dest.writeString(cityCode);
        dest.writeString(districtCode);
        dest.writeString(villageCode);
        dest.writeString(regionId);
    }

    /**
     * The platform finds this field by name when unparcelling; removing it or renaming it breaks
     * reading instances back.
     */
    public static final Creator<CityEntity> CREATOR = new Creator<CityEntity>() {
        @Override
        public CityEntity createFromParcel(Parcel in) {
            return new CityEntity(in);
        }

        @Override
        public CityEntity[] newArray(int size) {
            return new CityEntity[size];
        }
    };
}
