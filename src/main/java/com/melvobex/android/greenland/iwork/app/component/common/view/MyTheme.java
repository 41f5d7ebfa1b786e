/*
 * Supplies fixed ARGB colours to the datepicker library's DPTheme, overriding the background,
 * selection circle, title bar, today, festival, date text, weekend and holiday colours.
 */
package com.melvobex.android.greenland.iwork.app.component.common.view;

import android.graphics.Color;

import cn.aigestudio.datepicker.bizs.themes.DPTheme;

public class MyTheme extends DPTheme {
	@Override
	public int colorBG() {
		return Color.WHITE; //改变背景色
	}

	/**
	 * 改变背景色
	 *
	 * @return
	 */
	@Override
	public int colorBGCircle() {
		// Alpha 0x44 over black gives a translucent dark circle behind the selected date.
		return 0x44000000; //改变选中的背景色
	}

    //标题
    @Override
    public int colorTitleBG() {
        return 0xFFFF8800; //标题背景颜色
    }


    /**
     * 标题颜色
     */
    @Override
    public int colorTitle() {
        // Alpha 0xEE keeps the title text white and nearly opaque.
        return 0xEEFFFFFF;
    }

    @Override
    public int colorToday() {
        return 0xFF99CC00; //改变今天文字颜色
    }

    @Override
    public int colorG() {
        return 0xFFFFBB33; //节日的颜色
    }

    @Override
    public int colorF() {
        return 0xEEC08AA4;//改变日期字体颜色
    }

    @Override
    public int colorWeekend() {
        return 0xEEF78082;//周末的颜色
    }

    /**
     * 节假日颜色
     */
    @Override
    public int colorHoliday() {
        return 0x80FED6D6;
    }
}
