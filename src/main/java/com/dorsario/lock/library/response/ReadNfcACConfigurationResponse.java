/*
 * Parses an NFC access-control configuration reply. The payload sits between a marker starting
 * with "AA" and "NFCGETSUCC". It is read as hex text, two characters per byte, into a fixed first
 * group. A second group follows, laid out according to whether the marker is "AABB" or "AACC".
 * parseStatus accepts "NFCGETSUCC" or "FAIL" in any case.
 */
package com.dorsario.lock.library.response;

import android.util.Log;

import com.dorsario.lock.library.Response;
import com.dorsario.lock.library.TslBluetoothManager;

public class ReadNfcACConfigurationResponse extends Response {

    /**
     * Each field is null until parseErrorCode succeeds.
     */
    private String accessControlType ;                  //门禁刷卡类型，1个字节
    private String readCardMode ;	                    //有卡读卡方式，1个字节
    private String delayTime ;                          //延迟时间，1个字节
    private String villageId ;                          //小区ID，4个字节
    private String buildId ;	                        //楼ID，2个字节
    private String floorId ;                            //单元ID，1个字节
    private String villageId2 ;                         //小区ID，4个字节
    private String buildId2;                            //楼ID，2个字节
    private String floorId2 ;                           //单元ID，1个字节
    private String accessControlId ;                    //门禁编号，2个字节

    public ReadNfcACConfigurationResponse(String data) {
        super(data);
    }

    @Override
    protected int parseErrorCode(String data) {
        int errorCode = 0;
        int index = data.indexOf("NFCGETSUCC");
        // Either marker may appear anywhere in the reply. "NFCGETSUCC" must start at position 30
        // or later, the length of an AACC payload.
        if (index >= 30 && (data.contains("AABB") || data.contains("AACC"))) {
            // Takes the first "AA" in the reply, which can come before the AABB/AACC marker. If
            // neither marker starts there, the second group stays unset.
            int markerIndex = data.indexOf("AA");
            // The payload starts after the four marker characters. Example: marker at 0 and
            // "NFCGETSUCC" at 34 give a 30-character payload, exactly the AACC layout.
            String message = data.substring(markerIndex + 4, index);
            accessControlType = message.substring(0, 2);                    //门禁刷卡类型，1个字节
            readCardMode = message.substring(2, 4);	                        //有卡读卡方式，1个字节
            delayTime = message.substring(4, 6);                            //延迟时间，1个字节
            villageId = message.substring(6, 14);                           //小区ID，4个字节
            buildId = message.substring(14, 18);	                        //楼ID，2个字节
            floorId = message.substring(18, 20);                            //单元ID，1个字节
            // The AABB layout has a 4-byte village and a 2-byte building, so it needs 38 payload
            // characters.
            if (data.startsWith("AABB", markerIndex)){
                villageId2 = message.substring(20, 28);                     //小区ID，4个字节
                buildId2 = message.substring(28, 32);                       //楼ID，2个字节
                floorId2 = message.substring(32, 34);                       //单元ID，1个字节
                accessControlId = message.substring(34, 38);                //门禁编号，2个字节
            }else if (data.startsWith("AACC", markerIndex)){
                villageId2 = message.substring(20, 22);                     //小区ID，1个字节
                buildId2 = message.substring(22, 24);                       //楼ID，1个字节
                floorId2 = message.substring(24, 26);                       //单元ID，1个字节
                accessControlId = message.substring(26, 30);                //门禁编号，2个字节
            }

            // Logs every parsed field through toString when debug logging is on.
            if (TslBluetoothManager.DEBUG_LOG()) {
                Log.i("BluetoothGatt", this.getClass().getSimpleName() + " ret: " + this.toString());
            }

        } else {
            errorCode = ERROR_DATA_FORMAT;
        }
        return errorCode;
    }

    @Override
    protected boolean parseStatus(String data) {
        if (data.contains("NFCGETSUCC") || data.toUpperCase().contains("FAIL")) {
            return true;
        }
        return false;
    }

    public String getAccessControlType() {
        return accessControlType;
    }

    public String getReadCardMode() {
        return readCardMode;
    }

    public String getDelayTime() {
        return delayTime;
    }

    public String getVillageId() {
        return villageId;
    }

    public String getBuildId() {
        return buildId;
    }

    public String getFloorId() {
        return floorId;
    }

    public String getVillageId2() {
        return villageId2;
    }

    public String getBuildId2() {
        return buildId2;
    }

    public String getFloorId2() {
        return floorId2;
    }

    public String getAccessControlId() {
        return accessControlId;
    }

    @Override
    public String toString() {
        return "ReadNfcACConfigurationResponse{" +
                "accessControlType='" + accessControlType + '\'' +
                ", readCardMode='" + readCardMode + '\'' +
                ", delayTime='" + delayTime + '\'' +
                ", villageId='" + villageId + '\'' +
                ", buildId='" + buildId + '\'' +
                ", floorId='" + floorId + '\'' +
                ", villageId2='" + villageId2 + '\'' +
                ", buildId2='" + buildId2 + '\'' +
                ", floorId2='" + floorId2 + '\'' +
                ", accessControlId='" + accessControlId + '\'' +
                '}';
    }
}
