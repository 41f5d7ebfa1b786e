/*
 * Holds a scanned device's name, address, signal and last-seen time. The fields are
 * package-private so the scanners can update signal and time in place. The public constructor
 * normalizes the name, while the Parcel constructor restores it exactly as stored. Equality and
 * hashing use name and address only, so signal updates do not change a device's identity.
 */
package com.dorsario.lock.library.scan;

import android.os.Parcel;
import android.os.Parcelable;

public class ScanDevice implements Parcelable{

    // 设备名字
    String name;
    // 设备地址
    String address;
    // 设备信号强度
    int rssi;
    /**
     * Milliseconds since the epoch, refreshed by each scan result and by updateDeviceTimestamp.
     */
    long timestamp;

    public ScanDevice(String name, String address, int rssi, long timestamp) {
        this.name = name;
        this.address = address;
        this.rssi = rssi;
        this.timestamp = timestamp;
        normalizeName();
    }

    /**
     * For names of 5 to 15 characters whose fifth character is 'G', every 'G' in the name is
     * replaced by "000CBF". Example: "ABCDG12345" becomes "ABCD000CBF12345". A null name throws
     * inside the try and is only printed.
     */
    private String normalizeName() {

        try {
            if (name.length() < 16 && name.length() > 4) {
                if (name.charAt(4) == 'G') {
                    name = name.replace("G", "000CBF");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this.name;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public int getRssi() {
        return rssi;
    }

    public long getTimestamp() {
        return timestamp;
    }


    @Override
    public String toString() {
        return "ScanDevice{" +
                "name='" + name + '\'' +
                ", address='" + address + '\'' +
                ", rssi=" + rssi +
                ", timestamp=" + timestamp +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ScanDevice that = (ScanDevice) o;

        // Signal and timestamp are left out, keeping equals consistent with hashCode while a
        // device is updated.
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        return !(address != null ? !address.equals(that.address) : that.address != null);

    }

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (address != null ? address.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor.
        dest.writeString(name);
        dest.writeString(address);
        dest.writeInt(rssi);
        dest.writeLong(timestamp);
    }

    /**
     * Raw Creator, so both methods return Object and delegate to the typed helpers below.
     */
    public static final Creator<ScanDevice> CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel source) {
            return createDevice(source);
        }

        @Override
        public Object[] newArray(int size) {
            return createDeviceArray(size);
        }

        public ScanDevice createDevice(Parcel in) {
            return new ScanDevice(in);
        }

        public ScanDevice[] createDeviceArray(int size) {
            return new ScanDevice[size];
        }
    };

    /**
     * Skips normalizeName, so a name that was already normalized is not changed again.
     */
    protected ScanDevice(Parcel in) {
        this.name = in.readString();
        this.address = in.readString();
        this.rssi = in.readInt();
        this.timestamp = in.readLong();
    }
}
