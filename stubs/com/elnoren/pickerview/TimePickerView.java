/*
 * Stand-in for the date picker library (not served; the code calls it under these renamed names):
 * year, month and day wheels limited to a range, a title and a confirm button that hands the
 * chosen date to the listener and closes the picker. Builder a_2: a(Calendar, Calendar) range,
 * a(Calendar) date shown first, c(String) title, a(Type) wheels, a(c_2.e_2) wheel listener,
 * a() build; the flag, gravity and colour setters only style the picker.
 */
package com.elnoren.pickerview;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

import e.g.x.g.c_2;

public class TimePickerView extends e.g.x.g.a_2 {

    public enum Type {
        YEAR_MONTH_DAY
    }

    public interface b_2 {
        void a(Date date, View view);
    }

    public final NumberPicker year;
    public final NumberPicker month;
    public final NumberPicker day;
    public final Button confirm;
    private final a_2 options;

    TimePickerView(a_2 options) {
        super(options.context);
        this.options = options;
        LinearLayout layout = new LinearLayout(options.context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(options.context);
        title.setText(options.title);
        title.setTextColor(options.titleColor);
        LinearLayout wheels = new LinearLayout(options.context);
        year = new NumberPicker(options.context);
        month = new NumberPicker(options.context);
        day = new NumberPicker(options.context);
        wheels.addView(year);
        wheels.addView(month);
        wheels.addView(day);
        // Only a confirm button is built; the picker library's layout also has a cancel button
        // beside it.
        confirm = new Button(options.context);
        confirm.setText("确定");
        confirm.setTextColor(options.confirmColor);
        layout.addView(title);
        layout.addView(wheels);
        layout.addView(confirm);
        dialog.setContentView(layout);
        Calendar shown = options.date != null ? (Calendar) options.date.clone() : Calendar.getInstance();
        // With no range set, start and end are null and this throws, whereas the picker library
        // falls back to a default range of years.
        year.setMinValue(options.start.get(Calendar.YEAR));
        year.setMaxValue(options.end.get(Calendar.YEAR));
        year.setValue(shown.get(Calendar.YEAR));
        limit(shown);
        NumberPicker.OnValueChangeListener changed = (picker, oldValue, newValue) -> {
            limit(selected());
            if (options.wheelListener != null) {
                options.wheelListener.a(year.getValue() - year.getMinValue());
                options.wheelListener.b(month.getValue() - month.getMinValue());
                options.wheelListener.c(day.getValue() - day.getMinValue());
            }
        };
        year.setOnValueChangedListener(changed);
        month.setOnValueChangedListener(changed);
        day.setOnValueChangedListener(changed);
        confirm.setOnClickListener(v -> {
            options.listener.a(selected().getTime(), v);
            dialog.dismiss();
        });
    }

    /** Sets the month and day wheels to what the range allows in the chosen year and month. */
    private void limit(Calendar wanted) {
        Calendar start = options.start;
        Calendar end = options.end;
        int y = wanted.get(Calendar.YEAR);
        month.setMinValue(y == start.get(Calendar.YEAR) ? start.get(Calendar.MONTH) + 1 : 1);
        month.setMaxValue(y == end.get(Calendar.YEAR) ? end.get(Calendar.MONTH) + 1 : 12);
        month.setValue(Math.max(month.getMinValue(), Math.min(month.getMaxValue(), wanted.get(Calendar.MONTH) + 1)));
        Calendar first = Calendar.getInstance();
        first.clear();
        first.set(y, month.getValue() - 1, 1);
        boolean startMonth = y == start.get(Calendar.YEAR) && month.getValue() == start.get(Calendar.MONTH) + 1;
        boolean endMonth = y == end.get(Calendar.YEAR) && month.getValue() == end.get(Calendar.MONTH) + 1;
        day.setMinValue(startMonth ? start.get(Calendar.DAY_OF_MONTH) : 1);
        day.setMaxValue(endMonth ? end.get(Calendar.DAY_OF_MONTH) : first.getActualMaximum(Calendar.DAY_OF_MONTH));
        day.setValue(Math.max(day.getMinValue(), Math.min(day.getMaxValue(), wanted.get(Calendar.DAY_OF_MONTH))));
    }

    private Calendar selected() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year.getValue(), month.getValue() - 1, Math.min(day.getValue(), 28));
        calendar.set(Calendar.DAY_OF_MONTH, Math.min(day.getValue(), calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
        return calendar;
    }

    /** The builder. */
    public static class a_2 {
        final Context context;
        final b_2 listener;
        Calendar start;
        Calendar end;
        Calendar date;
        String title;
        int titleColor = 0xFF333333;
        int confirmColor = 0xFF0099FF;
        c_2.e_2 wheelListener;

        public a_2(Context context, b_2 listener) {
            this.context = context;
            this.listener = listener;
        }

        public a_2 a(boolean flag) {
            return this;
        }

        public a_2 b(boolean flag) {
            return this;
        }

        public a_2 c(boolean flag) {
            return this;
        }

        public a_2 a(int gravity) {
            return this;
        }

        public a_2 a(Calendar start, Calendar end) {
            this.start = start;
            this.end = end;
            return this;
        }

        public a_2 a(Calendar date) {
            this.date = date;
            return this;
        }

        public a_2 c(String title) {
            this.title = title;
            return this;
        }

        public a_2 k(int color) {
            titleColor = color;
            return this;
        }

        public a_2 a(Type type) {
            return this;
        }

        public a_2 c(int color) {
            confirmColor = color;
            return this;
        }

        public a_2 g(int color) {
            return this;
        }

        public a_2 a(c_2.e_2 listener) {
            wheelListener = listener;
            return this;
        }

        public e.g.x.g.a_2 a() {
            return new TimePickerView(this);
        }
    }
}
