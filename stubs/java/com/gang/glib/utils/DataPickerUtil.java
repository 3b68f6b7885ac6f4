// Stand-in for com.gang.glib.utils.DataPickerUtil: a date picker dialog handing the picked day to DataCall.start.
package com.gang.glib.utils;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

public class DataPickerUtil {
    private final Context context;
    private final DataCall call;

    public DataPickerUtil(Context context, DataCall call) {
        this.context = context;
        this.call = call;
    }

    /** Shows the picker on today; the picked day (at 00:00) goes to start(Date). */
    public void checkData() {
        Calendar now = Calendar.getInstance();
        new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                Calendar picked = Calendar.getInstance();
                picked.clear();
                picked.set(year, month, day);
                call.start(picked.getTime());
            }
        }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).show();
    }

    public interface DataCall {
        void start(Date date);

        void end(Date date);
    }
}
