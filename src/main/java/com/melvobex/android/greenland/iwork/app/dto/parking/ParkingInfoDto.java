/*
 * Holds a parking record: a numeric id and projectId, a String parkingId, the total space count, a
 * charge picture URL and a data string. Each value is stored as set, with no checks.
 */
package com.melvobex.android.greenland.iwork.app.dto.parking;

public class ParkingInfoDto {

    /**
     * id is a Long while parkingId is a String; they are separate fields, and nothing here keeps
     * them in step.
     */
    private Long id;
    private String parkingId;
    private Long projectId;
    private Integer allParkingNum;
    private String chargePicUrl;
    private String data;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getParkingId() {
        return parkingId;
    }

    public void setParkingId(String parkingId) {
        this.parkingId = parkingId;
    }

    public Long getProjectId() {
        return projectId;
    }

    public void setProjectId(Long projectId) {
        this.projectId = projectId;
    }

    public Integer getAllParkingNum() {
        return allParkingNum;
    }

    public void setAllParkingNum(Integer allParkingNum) {
        this.allParkingNum = allParkingNum;
    }

    public String getChargePicUrl() {
        return chargePicUrl;
    }

    public void setChargePicUrl(String chargePicUrl) {
        this.chargePicUrl = chargePicUrl;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
