/*
 * Builds an AlertDialog from R.layout.dialog_date_time holding a date picker and a 24-hour time
 * picker, starts both at the current moment, and writes the confirmed choice into a TextView.
 * showDialog makes this object the listener of both pickers. Every change ends in onDateChanged,
 * which rebuilds timeText as "yyyy-MM-dd HH:mm:ss" from both pickers and shows it as the dialog
 * title. On confirm, timeText goes to DateTimeUtils.timeUntil: a null or "-1" result shows a
 * toast; otherwise the TextView gets timeText as its tag and the result in its text.
 */
package com.obvanor.hi7.hi7client.callback;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.widget.ToastHelper;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class OpenDatePickerDialog implements DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener {
    /**
     * Assigned by showDialog. onDateChanged sets its title, so no picker callback may reach
     * onDateChanged before this is set.
     */
    private AlertDialog dialog;
    private Activity activity;

    private DatePicker datePicker;
    private TimePicker timePicker;

    private String dateText;
    /**
     * The last formatted picker moment, read by the confirm button; null until onDateChanged first
     * runs.
     */
    private String timeText;

    public OpenDatePickerDialog(Activity context) {
        this.activity = context;
    }

    public void initCurrentTime(DatePicker datePicker, TimePicker timePicker) {
        Calendar calendar = Calendar.getInstance();

        dateText = "" + calendar.get(Calendar.YEAR) + "年" +
                calendar.get(Calendar.MONTH) + "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日"
                + " " + calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE);

        // Passing this to init registers the date listener; init itself does not call it back.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), this);

        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
    }

    public AlertDialog showDialog(final TextView textView) {
        LayoutInflater inflater = activity.getLayoutInflater();
        final LinearLayout dateTimeLayout = (LinearLayout) inflater.inflate(R.layout.dialog_date_time, null);
        datePicker = (DatePicker) dateTimeLayout.findViewById(R.id.datepicker);

        timePicker = (TimePicker) dateTimeLayout.findViewById(R.id.timepicker);
        timePicker.setVisibility(View.VISIBLE);

        // 修改日历控件的大小
        styleNumberPickers(datePicker);
        // The first spinner found in each picker gets a 152 px width and 10 px margins; the rest
        // get 120 px and 5 px.
        styleNumberPickers(timePicker);

        // 初始化
        initCurrentTime(datePicker, timePicker);
        // 设置
        timePicker.setIs24HourView(true);
        // Attached only after initCurrentTime has set the start time, so those setters cannot
        // reach onDateChanged while dialog is still null.
        timePicker.setOnTimeChangedListener(this);
        dialog = new AlertDialog.Builder(activity).setView(dateTimeLayout)
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {

                                String timeUntil = DateTimeUtils.timeUntil(timeText);
                                if (timeUntil == null || timeUntil.equals("-1")) {
                                    // The two branches differ only in the mShowing value written
                                    // before dismissing: false for a rejected time here, true for
                                    // an accepted one.
                                    dismissAsHidden(dialog);
                                    ToastHelper.showToast("请重新选择开启时间");
                                } else {
                                    dismissAsShowing(dialog);
                                    // The tag keeps the formatted moment for later use, while the
                                    // text shows the timeUntil result.
                                    textView.setTag(timeText);
                                    textView.setText("多少天后可以打开：" + timeUntil);
                                }
                            }
                        })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dismissAsShowing(dialog);
                    }
                }).show();

        // Fills timeText and the title once, because no callback has run yet. Without this call,
        // confirming with no change would pass null to timeUntil.
        onDateChanged(datePicker, 0, 0, 0);
        return dialog;
    }

    @Override
    public void onTimeChanged(TimePicker timePicker, int i, int i1) {
        // The hour and minute arguments are ignored; onDateChanged rereads the full moment from
        // both pickers.
        onDateChanged(datePicker, 0, 0, 0);
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();

        // All arguments are ignored and the values come straight from both pickers. Seconds keep
        // the current clock's value, because this set() leaves them as getInstance filled them.
        calendar.set(datePicker.getYear(), datePicker.getMonth(),
                datePicker.getDayOfMonth(), timePicker.getCurrentHour(), timePicker.getCurrentMinute());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        timeText = simpleDateFormat.format(calendar.getTime());
        dialog.setTitle(timeText);
    }

    private void styleNumberPickers(FrameLayout datePicker) {

        List<NumberPicker> pickers = findNumberPickers((ViewGroup) datePicker);

        for (int i = 0; i < pickers.size(); i++) {
            if (i == 0) {
                setFirstPickerParams(pickers.get(0));
            } else {
                setNormalPickerParams(pickers.get(i));
            }
        }
    }

    /**
     * get Numberpickers
     *
     * @param parent view
     * @return pickers
     */
    private List<NumberPicker> findNumberPickers(ViewGroup parent) {
        // Depth-first search. The first LinearLayout child whose subtree yields any pickers
        // returns that list at once; otherwise direct NumberPicker children are collected. A null
        // parent gives an empty list.
        List<NumberPicker> result = new ArrayList<NumberPicker>();

        if (parent != null) {
            for (int index = 0; index < parent.getChildCount(); ++index) {
                View child = parent.getChildAt(index);

                if (child instanceof NumberPicker) {
                    result.add((NumberPicker) child);
                } else if (child instanceof LinearLayout) {
                    List<NumberPicker> childPickers = findNumberPickers((ViewGroup) child);
                    if (childPickers.size() > 0) {
                        return childPickers;
                    }
                }
            }
        }
        return result;
    }

    private void setNormalPickerParams(NumberPicker picker) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                120, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(5, 0, 5, 0);
        // The width and margins are raw pixels, not dp.
        picker.setLayoutParams(params);
    }

    private void setFirstPickerParams(NumberPicker picker) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                152, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(10, 0, 10, 0);
        picker.setLayoutParams(params);
    }

    private void dismissAsShowing(DialogInterface dialogInterface) {
        try {
            // Reflects on the mShowing field declared by the dialog's superclass and writes true
            // before dismissing. If the lookup or the write throws, the exception is swallowed and
            // dismiss is skipped.
            Field field = dialogInterface.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialogInterface, true);
            dialogInterface.dismiss();
        } catch (Exception e) {
            // ignore
        }
    }

    private void dismissAsHidden(DialogInterface dialogInterface) {
        try {
            // Same reflective lookup as dismissAsShowing, but writes false into mShowing before
            // dismissing.
            Field field = dialogInterface.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialogInterface, false);
            dialogInterface.dismiss();
        } catch (Exception e) {
            // ignore
        }
    }
}
