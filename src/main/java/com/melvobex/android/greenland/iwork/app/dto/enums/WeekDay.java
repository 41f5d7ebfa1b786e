/*
 * Lists Monday to Friday with value 1 to 5, one above ordinal(). getName returns the constant's
 * own name.
 */
package com.melvobex.android.greenland.iwork.app.dto.enums;

/**
 * 功能：星期（食堂菜单只排工作日）
 */
public enum WeekDay {
    星期一(1),
    星期二(2),
    星期三(3),
    星期四(4),
    星期五(5);

    public int value;

    private WeekDay(int value) {
        this.value = value;
    }

    public String getName() {
        return this.name();
    }
}
