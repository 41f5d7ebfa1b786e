/*
 * Holds one village, or site, as Gson reads it from the server, together with its houses. It can
 * be passed as a Parcelable, and the houses are nested through HouseBean.CREATOR. Two helpers add
 * up key counts and gather the KeyBean lists of all houses, falling back to KeysDB for each house
 * that holds no keys in memory.
 */
package com.dorsario.lock.library.remote.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.dorsario.lock.library.remote.db.KeysDB;

import java.util.ArrayList;

/**
 * 小区的实体类
 */
public class VillageBean implements Parcelable {
    @SerializedName("Id")
    public String id;
    @SerializedName("Name")
    public String name;
    /**
     * The -1 defaults survive when the JSON has no such member, because Gson builds the object
     * with this no-argument constructor.
     */
    @SerializedName("Latitude")
    public float latitude =-1;
    @SerializedName("Longitude")
    public float longitude =-1;
    @SerializedName("ProvinceName")
    public String provinceName;
    @SerializedName("CityName")
    public String cityName;
    @SerializedName("Address")
    public String address;
    @SerializedName("ContactNumber")
    public String contactNumber;
    @SerializedName("Type")
    public int type = -1;
    @SerializedName("Houses")
    public ArrayList<HouseBean> houses = new ArrayList<>();

    @SerializedName("IsNeedCheckIn")
    public boolean isNeedCheckIn;

    /**
     * chooseByUser is local only and is not written to the parcel, so it is false after
     * unparcelling.
     */
    public boolean chooseByUser;//是否被用户选中

    /**
     * recommend is kept as the string "0", not as a number.
     */
    public String recommend = "0";


    public VillageBean() {
    }

    protected VillageBean(Parcel in) {
        id = in.readString();
        name = in.readString();
        latitude = in.readFloat();
        longitude = in.readFloat();
        provinceName = in.readString();
        cityName = in.readString();
        address = in.readString();
        contactNumber = in.readString();
        type = in.readInt();
        // The houses must be read at the same position that writeTypedList wrote them in
        // writeToParcel.
        houses = in.createTypedArrayList(HouseBean.CREATOR);
        isNeedCheckIn = in.readByte() != 0;
        recommend = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeFloat(latitude);
        dest.writeFloat(longitude);
        dest.writeString(provinceName);
        dest.writeString(cityName);
        dest.writeString(address);
        dest.writeString(contactNumber);
        dest.writeInt(type);
        dest.writeTypedList(houses);
        dest.writeByte((byte) (isNeedCheckIn ? 1 : 0));
        dest.writeString(recommend);
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public static final Creator<VillageBean> CREATOR = new Creator<VillageBean>() {
        @Override
        public VillageBean createFromParcel(Parcel in) {
            return new VillageBean(in);
        }

        @Override
        public VillageBean[] newArray(int size) {
            return new VillageBean[size];
        }
    };

    /**
     * 获取这个小区里面所有房子的钥匙数量之和
     */
    public int getKeyCount(){
        // Adds up each house's keyCount from the server, not the sizes of its key lists: houses
        // with keyCount 2 and 3 give 5. An empty houses list gives 0.
        int count = 0;
        for (int i = 0; i < houses.size(); i++) {
            count += houses.get(i).keyCount;
        }
        return count;
    }

    //获取所有房子的钥匙，房子没有钥匙列表时从本地数据库读取
    public ArrayList<KeyBean> getAllKeys(Context context){
        // The keys are collected in house order. A house contributes its own keyBeanList when that
        // list is non-empty, and otherwise contributes the rows KeysDB returns for its id. The
        // same key can therefore appear twice if two houses hold it.
        ArrayList<KeyBean> rollbackData = new ArrayList<>();
        for (int i = 0; i < houses.size(); i++) {
            if (houses.get(i).keyBeanList!=null&&houses.get(i).keyBeanList.size()!=0){
                rollbackData.addAll(houses.get(i).keyBeanList);
            }else {
                rollbackData.addAll(KeysDB.getInstance(context).getKeysByHouseId(houses.get(i).id,true));
            }
        }
        return rollbackData;
    }
}
