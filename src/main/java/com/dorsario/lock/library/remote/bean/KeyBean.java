/*
 * Represents a key as the app uses it, built either from a server LockAuth or from a parcel.
 * Besides the server fields it holds local ones such as mac, rssi, isBLEDevice and houseId, which
 * the LockAuth constructor does not set. Keys are equal when their ids match. Two comparators sort
 * keys by signal strength or by the server's sort order.
 */
package com.dorsario.lock.library.remote.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;

/**
 * APP端钥匙的实体类
 */
public class KeyBean implements Parcelable {
    public String id;//钥匙唯一的标识
    public String name;//钥匙的别名
    public String cipher;
    public String mac;
    public boolean isBLEDevice = false;//是否是蓝牙钥匙
    /**
     * -1 is the value when no signal reading has been stored; the rssi comparator sorts on this
     * field.
     */
    public int rssi = -1;
    public int type = -1;
    public boolean isTerminusKey = false;//是否是终端的钥匙
    public boolean isShareable = false;//是否可以被共享
    public int authType = -1;//key类型
    public long startTime = -1;
    public long endTime = -1;
    public long createTime = -1;
    public boolean isShow = false;
    public boolean isNeedCheckIn = false;

    public String houseId;
    public String userFrom;//钥匙是从什么人给过来
    public String userFromName;
    public int remoteSort = 0;//服务器端的钥匙顺序
    public int remoteState;//服务器的钥匙状态

    /**
     * isDSOpened is not written to the parcel, so a copy made from a parcel always has false here.
     */
    public boolean isDSOpened = false;//远程开门对应的一个字段

    //从服务器获取到的就是 chip id
    public String remoteChipId;

    public int groupId;
    public String groupName;

    public KeyBean() {
    }

    /**
     * Fields are read in the same order writeToParcel writes them. createTime, isShow, groupName,
     * groupId and isNeedCheckIn come last, so new fields must be added at the same position in both methods.
     */
    protected KeyBean(Parcel in) {
        id = in.readString();
        name = in.readString();
        cipher = in.readString();
        mac = in.readString();
        isBLEDevice = in.readByte() != 0;
        rssi = in.readInt();
        type = in.readInt();
        isTerminusKey = in.readByte() != 0;
        isShareable = in.readByte() != 0;
        authType = in.readInt();
        startTime = in.readLong();
        endTime = in.readLong();
        houseId = in.readString();
        userFrom = in.readString();
        userFromName = in.readString();
        remoteSort = in.readInt();
        remoteState = in.readInt();
        remoteChipId = in.readString();
        createTime = in.readLong();
        isShow = in.readByte() != 0;
        groupName = in.readString();
        groupId = in.readInt();
        isNeedCheckIn = in.readByte() != 0;
    }

    public static final Creator<KeyBean> CREATOR = new Creator<KeyBean>() {
        @Override
        public KeyBean createFromParcel(Parcel in) {
            return new KeyBean(in);
        }

        @Override
        public KeyBean[] newArray(int size) {
            return new KeyBean[size];
        }
    };


    /**
     * Copies the server fields and renames them: alias becomes name, userFromMobile becomes
     * userFrom, and lockCode becomes remoteChipId. mac, isBLEDevice, rssi, isTerminusKey, houseId
     * and isDSOpened keep their defaults.
     */
    public KeyBean(LockAuth key) {
        this.id = key.id;
        this.name = key.alias;
        this.cipher = key.cipher;
        this.isShareable = key.isShareable;
        this.type = key.type;
        this.authType = key.authType;
        this.startTime = key.startTime;
        this.endTime = key.endTime;
        this.userFrom = key.userFromMobile;
        this.userFromName = key.userFromName;
        this.remoteSort = key.sort;
        this.remoteState = key.state;
        this.remoteChipId = key.lockCode;
        this.createTime = key.createTime;
        // Any non-zero server value counts as shown: 0 gives false, and 1 or 2 give true.
        this.isShow = key.isShow != 0;
        this.isNeedCheckIn = key.isNeedCheckIn;
        this.groupId = key.groupId;
        this.groupName = key.groupName;
    }

    /**
     * Only id is compared, so two keys with the same id but different names or times are equal,
     * and two keys with null ids are equal too. hashCode uses the same single field, which keeps
     * hash sets and maps consistent with this.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        KeyBean keyBean = (KeyBean) o;

        return id != null ? id.equals(keyBean.id) : keyBean.id == null;

    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(cipher);
        dest.writeString(mac);
        dest.writeByte((byte) (isBLEDevice ? 1 : 0));
        dest.writeInt(rssi);
        dest.writeInt(type);
        dest.writeByte((byte) (isTerminusKey ? 1 : 0));
        dest.writeByte((byte) (isShareable ? 1 : 0));
        dest.writeInt(authType);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeString(houseId);
        dest.writeString(userFrom);
        dest.writeString(userFromName);
        dest.writeInt(remoteSort);
        dest.writeInt(remoteState);
        dest.writeString(remoteChipId);
        dest.writeLong(createTime);
        dest.writeByte((byte) (isShow ? 1 : 0));
        dest.writeString(groupName);
        dest.writeInt(groupId);
        dest.writeByte((byte) (isNeedCheckIn ? 1 : 0));
    }

    //按 rssi 从小到大排列
    public static class KeyBeanComparable implements Comparator<KeyBean> {

        @Override
        public int compare(KeyBean lhs, KeyBean rhs) {
            // A negative result puts lhs first. For rssi -80 and -60 the result is -80 - (-60) =
            // -20, so -80 comes before -60 in ascending order.
            return lhs.rssi - rhs.rssi;
        }
    }

    //远程钥匙的排序：按 remoteSort 从小到大排列
    public static class PublicKeyBeanComparable implements Comparator<KeyBean> {

        @Override
        public int compare(KeyBean lhs, KeyBean rhs) {
            // For remoteSort 1 and 3 the result is 1 - 3 = -2, so the key with sort 1 comes first.
            return lhs.remoteSort - rhs.remoteSort;
        }
    }
}
