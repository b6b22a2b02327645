/*
 * Builds an AlertDialog from R.layout.dialog_date_time with a date picker and passes the chosen
 * date as text to an OnPickedListener on confirm. With yearOnly set, the latest pickable date is
 * now, two of the picker's inner spinners are hidden on some platform versions, and the text is
 * formatted as "yyyy"; otherwise it is "yyyy-MM-dd". Date changes go to onDateChanged, which
 * rebuilds dateText and puts it in the dialog title. showDialog calls it once after the dialog
 * exists, so dateText is filled even if the user changes nothing.
 */
package com.obvanor.hi7.hi7client.callback;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.obvanor.hi7.hi7client.R;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class YearPickerDialog implements DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener {
    private AlertDialog dialog;

    private DatePicker datePicker;

    /**
     * The text handed to the listener on confirm; written only by onDateChanged.
     */
    private String dateText;

    private String dateTimeText;

    /**
     * Fixed at construction. It is read when the view is built and again on every format.
     */
    private boolean yearOnly = false;
    private Activity activity;

    public YearPickerDialog(Activity context, boolean yearOnly) {
        this.yearOnly = yearOnly;
        activity = context;
    }

    public void initCurrentTime(DatePicker datePicker) {
        Calendar calendar = Calendar.getInstance();


        dateTimeText = "" + calendar.get(Calendar.YEAR) + "年" +
                calendar.get(Calendar.MONTH) + "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日"
                + " " + calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE);

        // Passing this registers the date listener; init does not call it back, so dateText stays
        // unset here.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), this);
    }

    public AlertDialog showDialog(final OnPickedListener listener) {
        LayoutInflater inflater = activity.getLayoutInflater();
        LinearLayout dataTimeLayout = (LinearLayout) inflater.inflate(R.layout.dialog_date_time, null);
        datePicker = (DatePicker) dataTimeLayout.findViewById(R.id.datepicker);
        // 修改日历控件的大小
        styleNumberPickers(datePicker);
        // The hidden spinners are children 1 and 2 of the picker's inner layout, reached by fixed
        // indices whose nesting depth depends on the platform version. For versions HONEYCOMB
        // through ICE_CREAM_SANDWICH neither branch runs, so every spinner stays visible; only the
        // date limit and the "yyyy" format apply.
        if (yearOnly && datePicker != null) {
            int sdkVersion = getSdkVersion();
            // Dates after the present moment cannot be picked.
            datePicker.setMaxDate(new Date().getTime());
            // Hide the other spinners so only the year can be picked
            if (sdkVersion < Build.VERSION_CODES.HONEYCOMB) {
                ((ViewGroup) datePicker.getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
                ((ViewGroup) datePicker.getChildAt(0)).getChildAt(1).setVisibility(View.GONE);
            } else if (sdkVersion > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                ((ViewGroup) ((ViewGroup) datePicker.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
                ((ViewGroup) ((ViewGroup) datePicker.getChildAt(0)).getChildAt(0)).getChildAt(1).setVisibility(View.GONE);
            }
        }

        initCurrentTime(datePicker);
        dialog = new AlertDialog.Builder(activity).setView(dataTimeLayout)
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The listener must not be null, since it is first used here. It
                                // receives the last formatted text before the dialog closes.
                                listener.onDateSelected(dateText);
                                dismissAsShowing(dialog);
                            }
                        })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dismissAsShowing(dialog);
                    }
                }).show();

        // Sets dateText and the title for the starting date. It must run after the builder has
        // assigned dialog, because onDateChanged writes the title.
        onDateChanged(datePicker, 0, 0, 0);
        return dialog;
    }

    @Override
    public void onTimeChanged(TimePicker timePicker, int i, int i1) {
        // Ignores its arguments and refreshes from the date picker only.
        onDateChanged(datePicker, 0, 0, 0);
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();

        // The arguments are ignored and the values come from datePicker. The time fields keep the
        // current clock's values, which the date-only formats leave out.
        calendar.set(datePicker.getYear(), datePicker.getMonth(),
                datePicker.getDayOfMonth());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                yearOnly ? "yyyy" : "yyyy-MM-dd");
        dateText = simpleDateFormat.format(calendar.getTime());
        dialog.setTitle(dateText);
    }

    private void styleNumberPickers(FrameLayout datePicker) {

        // The first spinner found gets a 152 px width and 10 px margins; the rest get 120 px and 5
        // px.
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
     *
     * @return pickers
     */
    private List<NumberPicker> findNumberPickers(ViewGroup parent) {
        // Depth-first search. The first LinearLayout child whose subtree holds pickers returns
        // that list at once; otherwise direct NumberPicker children are gathered. A null parent
        // gives an empty list.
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
            // mShowing is looked up on the dialog's superclass by reflection. Any failure is
            // swallowed and the dismiss is skipped.
            Field field = dialogInterface.getClass().getSuperclass()
                    .getDeclaredField("mShowing");
            field.setAccessible(true);
            // 将mShowing变量设为true，表示对话框正在显示
            field.set(dialogInterface, true);
            dialogInterface.dismiss();
        } catch (Exception e) {
            // ignore
        }
    }

    private void dismissAsHidden(DialogInterface dialogInterface) {
        try {
            // Same reflective lookup as dismissAsShowing, writing false instead of true before
            // dismissing.
            Field field = dialogInterface.getClass().getSuperclass()
                    .getDeclaredField("mShowing");
            field.setAccessible(true);
            // 将mShowing变量设为false，表示对话框已关闭
            field.set(dialogInterface, false);
            dialogInterface.dismiss();
        } catch (Exception e) {
            // ignore
        }
    }

    public int getSdkVersion() {
        int result = 0;
        try {
            // Parses the string Build.VERSION.SDK. A non-numeric value leaves 0, which showDialog
            // treats as older than HONEYCOMB.
            result = Integer.valueOf(Build.VERSION.SDK);
        } catch (NumberFormatException e) {
        }

        return result;
    }

    /**
     * Receives dateText, as "yyyy" or "yyyy-MM-dd" depending on yearOnly.
     */
    public interface OnPickedListener{
        void onDateSelected(String dateTime);
    }
}
