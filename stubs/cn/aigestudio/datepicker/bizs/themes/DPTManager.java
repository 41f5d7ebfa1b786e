// Stand-in for the calendar library's theme holder (cn.aigestudio.datepicker.bizs.themes.DPTManager).
package cn.aigestudio.datepicker.bizs.themes;

public class DPTManager {

    private static final DPTManager INSTANCE = new DPTManager();

    private DPTheme theme = new DPTheme();

    public static DPTManager getInstance() {
        return INSTANCE;
    }

    /** The theme that pickers created from now on use. */
    public void initCalendar(DPTheme theme) {
        this.theme = theme;
    }

    public DPTheme getTheme() {
        return theme;
    }
}
