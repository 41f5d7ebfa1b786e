// Stand-in for the calendar library's colour theme (cn.aigestudio.datepicker.bizs.themes.DPTheme).
// Colours are ARGB ints; subclasses override them.
package cn.aigestudio.datepicker.bizs.themes;

public class DPTheme {

    /** Background of the picker. */
    public int colorBG() {
        return 0xFFFFFFFF;
    }

    /** Circle behind the picked day. */
    public int colorBGCircle() {
        return 0x44000000;
    }

    /** Background of the month title bar. */
    public int colorTitleBG() {
        return 0xFF3F51B5;
    }

    /** Text of the month title bar. */
    public int colorTitle() {
        return 0xFFFFFFFF;
    }

    /** Text of today's date. */
    public int colorToday() {
        return 0xFF2E7D32;
    }

    /** Text of festival names (the stand-in shows none). */
    public int colorG() {
        return 0xFFFFBB33;
    }

    /** Text of the dates. */
    public int colorF() {
        return 0xFF333333;
    }

    /** Text of Saturdays and Sundays. */
    public int colorWeekend() {
        return 0xFFE53935;
    }

    /** Tint of holidays (the stand-in marks none). */
    public int colorHoliday() {
        return 0x80FED6D6;
    }
}
