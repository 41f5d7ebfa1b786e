/*
 * Holds one house in a village as Gson reads it from the server's JSON, and can be passed between
 * Android components as a Parcelable. The server sends its keys as LockAuth entries in keys.
 * keyBeanList holds KeyBean objects instead and is read by VillageBean.getAllKeys. Both lists and
 * every other field go through the parcel in a fixed order.
 */
package com.dorsario.lock.library.remote.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 小区的房子所实体类
 */
public class HouseBean implements Parcelable {
    @SerializedName("Id")
    public String id;
    @SerializedName("Name")
    public String name;
    @SerializedName("BuildingId")
    public String buildingId;
    @SerializedName("BuildingName")
    public String buildingName;
    @SerializedName("FloorId")
    public String floorId;
    @SerializedName("FloorName")
    public String floorName;
    @SerializedName("Address")
    public String address;

    public String keyIds;

    @SerializedName("IsInviting")
    public boolean isInviting = false;
    @SerializedName("IsAdmin")
    public boolean isAdmin = false;
    @SerializedName("KeyCount")
    public int keyCount = 0;
    @SerializedName("Keys")
    public ArrayList<LockAuth> keys = null;

    /**
     * VillageBean.getAllKeys uses this list when it is non-empty and reads the house's keys from
     * KeysDB when it is null or empty.
     */
    public ArrayList<KeyBean> keyBeanList = null;

    public HouseBean() {

    }

    /**
     * Fields are read in the exact order writeToParcel writes them. address and keyIds come last
     * in both methods, even though they are declared earlier, so the two methods must be changed
     * together.
     */
    protected HouseBean(Parcel in) {
        id = in.readString();
        name = in.readString();
        buildingId = in.readString();
        buildingName = in.readString();
        floorId = in.readString();
        floorName = in.readString();
        isInviting = in.readByte() != 0;
        isAdmin = in.readByte() != 0;
        keyCount = in.readInt();
        // createTypedArrayList gives null when writeTypedList was given null, so a null key list
        // stays null after the round trip.
        keys = in.createTypedArrayList(LockAuth.CREATOR);
        keyBeanList = in.createTypedArrayList(KeyBean.CREATOR);
        address = in.readString();
        keyIds = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(buildingId);
        dest.writeString(buildingName);
        dest.writeString(floorId);
        dest.writeString(floorName);
        dest.writeByte((byte) (isInviting ? 1 : 0));
        dest.writeByte((byte) (isAdmin ? 1 : 0));
        dest.writeInt(keyCount);
        dest.writeTypedList(keys);
        dest.writeTypedList(keyBeanList);
        dest.writeString(address);
        dest.writeString(keyIds);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<HouseBean> CREATOR = new Creator<HouseBean>() {
        @Override
        public HouseBean createFromParcel(Parcel in) {
            return new HouseBean(in);
        }

        @Override
        public HouseBean[] newArray(int size) {
            return new HouseBean[size];
        }
    };


}
