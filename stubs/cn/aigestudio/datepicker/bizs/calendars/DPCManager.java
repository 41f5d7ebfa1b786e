// Stand-in for the calendar library's calendar data (cn.aigestudio.datepicker.bizs.calendars.DPCManager):
// the days whose background the pickers decorate.
package cn.aigestudio.datepicker.bizs.calendars;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DPCManager {

    private static final DPCManager INSTANCE = new DPCManager();

    private final Set<String> decorBG = new HashSet<String>();

    public static DPCManager getInstance() {
        return INSTANCE;
    }

    /** Marks these days ("yyyy-M-d"; leading zeros allowed), replacing the earlier marks. */
    public synchronized void setDecorBG(List<String> dates) {
        decorBG.clear();
        for (String date : dates) {
            String[] ymd = date.trim().split("-");
            try {
                decorBG.add(key(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2])));
            } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                // not a date: nothing to mark
            }
        }
    }

    /** Whether that day (month 1-12) is marked. */
    public synchronized boolean isDecorBG(int year, int month, int day) {
        return decorBG.contains(key(year, month, day));
    }

    private static String key(int year, int month, int day) {
        return year + "-" + month + "-" + day;
    }
}
