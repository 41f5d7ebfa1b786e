// Stand-in for the calendar library's month picker (cn.aigestudio.datepicker.views.DatePicker): a title
// bar with the month and arrows, a week header and a grid of the month's days; a click picks a day.
package cn.aigestudio.datepicker.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

import cn.aigestudio.datepicker.bizs.calendars.DPCManager;
import cn.aigestudio.datepicker.bizs.decors.DPDecor;
import cn.aigestudio.datepicker.bizs.themes.DPTManager;
import cn.aigestudio.datepicker.bizs.themes.DPTheme;
import cn.aigestudio.datepicker.cons.DPMode;

public class DatePicker extends LinearLayout {

    /** Gets the picked day as "yyyy-M-d" (no leading zeros). */
    public interface OnDatePickedListener {
        void onDatePicked(String date);
    }

    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};

    private final DPTheme theme = DPTManager.getInstance().getTheme();
    private final TextView title;
    private final DayView[] cells = new DayView[42];
    private int year;
    private int month;
    private int pickedYear;
    private int pickedMonth;
    private int pickedDay;
    private DPDecor decor;
    private OnDatePickedListener listener;

    public DatePicker(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(theme.colorBG());
        int pad = dp(8);

        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(theme.colorTitleBG());
        TextView prev = barText("<");
        title = barText("");
        TextView next = barText(">");
        bar.addView(prev, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        bar.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        bar.addView(next, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        prev.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showMonth(month == 1 ? year - 1 : year, month == 1 ? 12 : month - 1);
            }
        });
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showMonth(month == 12 ? year + 1 : year, month == 12 ? 1 : month + 1);
            }
        });
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout week = new LinearLayout(context);
        for (int i = 0; i < 7; i++) {
            TextView name = new TextView(context);
            name.setText(WEEK[i]);
            name.setGravity(Gravity.CENTER);
            name.setPadding(0, pad / 2, 0, pad / 2);
            name.setTextColor(i == 0 || i == 6 ? theme.colorWeekend() : theme.colorF());
            week.addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(week, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        for (int row = 0; row < 6; row++) {
            LinearLayout line = new LinearLayout(context);
            for (int col = 0; col < 7; col++) {
                final DayView cell = new DayView(context);
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pick(cell.day);
                    }
                });
                cells[row * 7 + col] = cell;
                line.addView(cell, new LayoutParams(0, dp(40), 1));
            }
            addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        Calendar today = Calendar.getInstance();
        showMonth(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1);
    }

    /** Shows that month (1-12). */
    public void setDate(int year, int month) {
        showMonth(year, month);
    }

    public void setDPDecor(DPDecor decor) {
        this.decor = decor;
        invalidateCells();
    }

    /** DPMode.SINGLE is the only mode: each pick replaces the previous one. */
    public void setMode(DPMode mode) {
    }

    public void setOnDatePickedListener(OnDatePickedListener listener) {
        // This is accepted whatever the mode; the library's DatePicker throws a RuntimeException
        // here unless setMode(DPMode.SINGLE) was called first.
        this.listener = listener;
    }

    private void showMonth(int year, int month) {
        this.year = year;
        this.month = month;
        // Only the number is drawn in each cell; the library's picker also draws lunar dates,
        // festivals and holidays, which this one never marks.
        title.setText(year + "年" + month + "月");
        Calendar first = Calendar.getInstance();
        first.clear();
        first.set(year, month - 1, 1);
        int offset = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int days = first.getActualMaximum(Calendar.DAY_OF_MONTH);
        Calendar now = Calendar.getInstance();
        boolean thisMonth = now.get(Calendar.YEAR) == year && now.get(Calendar.MONTH) + 1 == month;
        for (int i = 0; i < cells.length; i++) {
            DayView cell = cells[i];
            int day = i - offset + 1;
            if (day < 1 || day > days) {
                day = 0;
            }
            cell.day = day;
            cell.setText(day == 0 ? "" : String.valueOf(day));
            cell.setClickable(day != 0);
            int col = i % 7;
            if (thisMonth && day == now.get(Calendar.DAY_OF_MONTH)) {
                cell.setTextColor(theme.colorToday());
            } else if (col == 0 || col == 6) {
                cell.setTextColor(theme.colorWeekend());
            } else {
                cell.setTextColor(theme.colorF());
            }
        }
        invalidateCells();
    }

    private void pick(int day) {
        if (day == 0) {
            return;
        }
        pickedYear = year;
        pickedMonth = month;
        pickedDay = day;
        invalidateCells();
        if (listener != null) {
            listener.onDatePicked(year + "-" + month + "-" + day);
        }
    }

    private void invalidateCells() {
        for (DayView cell : cells) {
            if (cell != null) {
                cell.invalidate();
            }
        }
    }

    private TextView barText(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(theme.colorTitle());
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        view.setPadding(dp(16), dp(10), dp(16), dp(10));
        return view;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /** One day of the grid: the marked-day decoration and the pick circle drawn behind the number. */
    private class DayView extends TextView {
        int day;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Rect rect = new Rect();

        DayView(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (day != 0) {
                int size = Math.min(getWidth(), getHeight());
                int left = (getWidth() - size) / 2;
                int top = (getHeight() - size) / 2;
                rect.set(left, top, left + size, top + size);
                if (decor != null && DPCManager.getInstance().isDecorBG(year, month, day)) {
                    paint.reset();
                    paint.setAntiAlias(true);
                    decor.drawDecorBG(canvas, rect, paint);
                }
                if (pickedDay == day && pickedMonth == month && pickedYear == year) {
                    paint.reset();
                    paint.setAntiAlias(true);
                    paint.setColor(theme.colorBGCircle());
                    canvas.drawCircle(rect.centerX(), rect.centerY(), size / 2f, paint);
                }
            }
            super.onDraw(canvas);
        }
    }
}
