/*
 * Holds one cell category entry with its category, flag, count, size and price, using plain
 * getters and setters and a toString that prints every field. Nothing here validates or derives
 * these values.
 */
package com.melvobex.android.greenland.iwork.app.dto.iwork;

public class CabinetCategoryDto {
    private String cellCategory;
    private String cellCategoryFlag;
    /**
     * cellNumber and price are boxed types, so they stay null until set, and unboxing a null one
     * throws NullPointerException.
     */
    private Integer cellNumber;
    private String cellSize;
    private Float price;

    public String getCellCategory() {
        return cellCategory;
    }

    public void setCellCategory(String cellCategory) {
        this.cellCategory = cellCategory;
    }

    public String getCellCategoryFlag() {
        return cellCategoryFlag;
    }

    public void setCellCategoryFlag(String cellCategoryFlag) {
        this.cellCategoryFlag = cellCategoryFlag;
    }

    public Integer getCellNumber() {
        return cellNumber;
    }

    public void setCellNumber(Integer cellNumber) {
        this.cellNumber = cellNumber;
    }

    public String getCellSize() {
        return cellSize;
    }

    public void setCellSize(String cellSize) {
        this.cellSize = cellSize;
    }

    public Float getPrice() {
        return price;
    }

    public void setPrice(Float price) {
        this.price = price;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and numbers are not. For example, a cellSize
        // of "S" and a price of 5.0 print as cellSize='S', price=5.0. Null fields print as null.
        return "CabinetCategoryDto{" +
                "cellCategory='" + cellCategory + '\'' +
                ", cellCategoryFlag='" + cellCategoryFlag + '\'' +
                ", cellNumber=" + cellNumber +
                ", cellSize='" + cellSize + '\'' +
                ", price=" + price +
                '}';
    }
}
