/*
 * Holds one key grant as the server sends it in a house's Keys array, with Gson reading the named
 * JSON members. It can be passed as a Parcelable, and KeyBean's constructor turns it into the
 * app's key model. groupId and groupName are the only fields without @Expose, and they are also
 * not written to the parcel.
 */
package com.dorsario.lock.library.remote.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 服务器获取到的cipher bean
 */
public class LockAuth implements Parcelable {
    @Expose
    @SerializedName("Id")
    public String id;

    @Expose
    @SerializedName("Cipher")
    public String cipher;
    @Expose
    @SerializedName("UserFromMobile")
    public String userFromMobile;

    @Expose
    @SerializedName("UserNameFrom")
    public String userFromName;

    @Expose
    @SerializedName("CountryCode")
    public String countryCode;

    @Expose
    @SerializedName("UserTo")
    public String userTo;

    @Expose
    @SerializedName("UserNameTo")
    public String userToName;

    @Expose
    @SerializedName("Alias")
    public String alias;

    @Expose
    @SerializedName("Type")
    public int type;

    @Expose
    @SerializedName("AuthType")
    public int authType;

    @Expose
    @SerializedName("State")
    public int state;

    @Expose
    @SerializedName("StartTime")
    public long startTime;

    @Expose
    @SerializedName("EndTime")
    public long endTime;

    @Expose
    @SerializedName("IsShareable")
    public boolean isShareable = false;

    @Expose
    @SerializedName("LockCode")
    public String lockCode;

    @Expose
    @SerializedName("CreateTime")
    public long createTime;

    @Expose
    @SerializedName("Sort")
    public int sort;
    /**
     * isShow arrives as an int. KeyBean treats any non-zero value as true.
     */
    @Expose
    @SerializedName("IsShow")
    public int isShow;

    //蓝牙钥匙是否需要CheckIn的字段
    @Expose
    @SerializedName("IsNeedCheckIn")
    public boolean isNeedCheckIn;

    /**
     * groupId and groupName are read from JSON but are not in the parcel, so after unparcelling
     * they hold 0 and null.
     */
    @SerializedName("GroupId")
    public int groupId;

    @SerializedName("GroupName")
    public String groupName;

    public LockAuth() {
    }

    /**
     * Fields are read in the same order writeToParcel writes them, and a new field must go at the
     * same position in both methods.
     */
    protected LockAuth(Parcel in) {
        id = in.readString();
        cipher = in.readString();
        userFromMobile = in.readString();
        userFromName = in.readString();
        countryCode = in.readString();
        userTo = in.readString();
        userToName = in.readString();
        alias = in.readString();
        type = in.readInt();
        authType = in.readInt();
        state = in.readInt();
        startTime = in.readLong();
        endTime = in.readLong();
        isShareable = in.readByte() != 0;
        lockCode = in.readString();
        createTime = in.readLong();
        sort = in.readInt();
        isShow = in.readInt();
        isNeedCheckIn = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(cipher);
        dest.writeString(userFromMobile);
        dest.writeString(userFromName);
        dest.writeString(countryCode);
        dest.writeString(userTo);
        dest.writeString(userToName);
        dest.writeString(alias);
        dest.writeInt(type);
        dest.writeInt(authType);
        dest.writeInt(state);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeByte((byte) (isShareable ? 1 : 0));
        dest.writeString(lockCode);
        dest.writeLong(createTime);
        dest.writeInt(sort);
        dest.writeInt(isShow);
        dest.writeByte((byte) (isNeedCheckIn ? 1 : 0));
    }

    public static final Creator<LockAuth> CREATOR = new Creator<LockAuth>() {
        @Override
        public LockAuth createFromParcel(Parcel in) {
            return new LockAuth(in);
        }

        @Override
        public LockAuth[] newArray(int size) {
            return new LockAuth[size];
        }
    };
}
