/*
 * Holds one locally stored lock-operation record (id, creation time, result code and a saved
 * string) and passes it through Android Parcels. The Parcel constructor reads fields in exactly
 * the order writeToParcel writes them, so the two must change together.
 */
package com.dorsario.lock.library.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class DBKeyLogBean implements Parcelable {
    public int recordId;

    /**
     * 创建时间
     */
    public long createTime;

    /**
     * 开锁结果
     */
    public int result;

    public String data;// 保存秘钥串

    public DBKeyLogBean() {

    }

    /**
     * recordId stays 0 here and is set only by the Parcel constructor or by direct assignment.
     */
    public DBKeyLogBean(long creatTime, int result, String data) {
        this.createTime = creatTime;
        this.result = result;
        this.data = data;
    }

    /**
     * Read order int, long, int, string must match writeToParcel, or values land in the wrong
     * fields.
     */
    protected DBKeyLogBean(Parcel in) {
        recordId = in.readInt();
        createTime = in.readLong();
        result = in.readInt();
        data = in.readString();
    }

    public static final Creator<DBKeyLogBean> CREATOR = new Creator<DBKeyLogBean>() {
        @Override
        public DBKeyLogBean createFromParcel(Parcel in) {
            return new DBKeyLogBean(in);
        }

        @Override
        public DBKeyLogBean[] newArray(int size) {
            return new DBKeyLogBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(recordId);
        dest.writeLong(createTime);
        dest.writeInt(result);
        dest.writeString(data);
    }
}
