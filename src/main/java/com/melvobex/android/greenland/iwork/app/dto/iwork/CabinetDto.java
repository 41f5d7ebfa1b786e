/*
 * Groups a station string with its list of CabinetCategoryDto entries; the list reference is
 * stored and returned exactly as given.
 */
package com.melvobex.android.greenland.iwork.app.dto.iwork;

import java.util.List;

public class CabinetDto {

    private String station;
    private List<CabinetCategoryDto> cellList;

    public String getStation() {
        return station;
    }

    public void setStation(String station) {
        this.station = station;
    }

    public List<CabinetCategoryDto> getCellList() {
        return cellList;
    }

    public void setCellList(List<CabinetCategoryDto> cellList) {
        this.cellList = cellList;
    }

    @Override
    public String toString() {
        // cellList is printed through List.toString, which calls each entry's toString, so the
        // output nests CabinetCategoryDto{...} blocks; a null list prints as null.
        return "CabinetDto{" +
                "station='" + station + '\'' +
                ", cellList=" + cellList +
                '}';
    }
}
