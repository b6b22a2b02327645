/*
 * Date-of-birth editor: it reads an optional "birthday" extra and shows a DatePicker bounded by a
 * fixed earliest date and today. Each change in the picker updates the age and zodiac sign labels.
 * The completion button returns birthday, age and horoscope with result code 2001, but only when
 * the year-based age is at least 12.
 */
package com.obvanor.hi7.hi7client.activity.information;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.DatePicker;
import android.widget.TextView;

import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.app.ToolbarActivity;

import java.util.Calendar;
import java.util.Date;

public class AddEditBirthdayActivity extends ToolbarActivity implements DatePicker.OnDateChangedListener
{

    private Calendar calendar;
    private DatePicker datePicker;
    /**
     * 出生日期
     */
    private int birthYear = 1990;
    /**
     * The picker starts at these defaults when no birthday extra is given.
     */
    private int birthMonth = 1;
    private int birthDay = 1;

    private TextView ageText;
    private TextView horoscopeText;

    private String birthday;
    private String age;
    private String horoscope;
    private int ageValue;
    private int currentYear;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_edit_birthday);
        setTitle("出生日期");
        setNavigationRightButtonTitle("完成");
        ageText = (TextView) findViewById(R.id.edit_information_brithday_age_text);
        horoscopeText = (TextView) findViewById(R.id.edit_information_brithday_xingzuo_text);
        datePicker = (DatePicker) findViewById(R.id.my_edit_information_birthday_dp);
        calendar = Calendar.getInstance();

        currentYear = Integer.parseInt(String.valueOf(calendar.get(Calendar.YEAR)));


        Intent intent = getIntent();
        String birthStr = intent.getStringExtra("birthday");
        // Expects "year-month-day", optionally followed by a space and more text, which is
        // discarded; the month here is 1-based and is made 0-based for the picker below.
        if (birthStr != null && birthStr.length() > 0)
        {
            String[] birthdayArray = birthStr.split(" ");
            birthday = birthdayArray[0];
            String[] array = birthday.split("-");
            birthYear = Integer.parseInt(array[0]);
            birthMonth = Integer.parseInt(array[1]);
            birthDay = Integer.parseInt(array[2]);

            // Age is a plain year difference that ignores month and day: a birth year 12 less than
            // currentYear gives 12 even before that day is reached.
            ageValue = currentYear - birthYear;
            age = String.valueOf(ageValue);
            horoscope = getHoroscope(birthMonth, birthDay);
        }
        // Reuses calendar for the lower bound, so currentYear has to be read from it before this
        // call.
        calendar.set(1930, 0, 1);
        datePicker.setMinDate(calendar.getTime().getTime());
        datePicker.setMaxDate(new Date().getTime());
        datePicker.init(birthYear, birthMonth - 1, birthDay, this);
        ageText.setText((currentYear - birthYear) + "岁");
        horoscopeText.setText(getHoroscope(birthMonth, birthDay));

    }

    @Override
    public void onDateChanged(DatePicker datePickers, int year, int monthOfYear, int dayOfMonth)
    {
        // DatePicker months are 0-based, hence the +1; the string is unpadded, so monthOfYear 2
        // and day 5 give year-3-5.
        birthday = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
        ageValue = currentYear - year;

        // Under 12 only a toast is shown and the age label and age keep their last value, while
        // birthday and ageValue already hold the new date.
        if(ageValue  < 12){
            toast("此应用需要你年满12岁");
        }else{
            ageText.setText(ageValue + "岁");
            age = String.valueOf(ageValue);
        }

        horoscope = getHoroscope(monthOfYear + 1, dayOfMonth);
        horoscopeText.setText(horoscope);
    }

    @Override
    protected void onNavigationRightButtonClick(MenuItem item)
    {
        super.onNavigationRightButtonClick(item);

        // ageValue stays 0 when neither the extra nor a date change set it, so this branch refuses
        // in that case.
        if(ageValue < 12){
            toast("此应用需要你年满12岁");
        }else{
            Intent intent = new Intent();
            // age and horoscope come from the birthday extra or from onDateChanged.
            intent.putExtra("birthday", birthday);
            intent.putExtra("age", age);
            intent.putExtra("horoscope", horoscope);
            setResult(2001, intent);
            finish();

        }
    }


    /**
     * Each arrValue[m-1] is the cutoff day in month m: an earlier day returns arr[m-1], otherwise
     * arr[m]. arr has 13 entries so December can wrap, e.g. (3,25): 25 ≥ 21 gives 白羊座, and
     * (12,25): 25 ≥ 22 gives arr[12], 摩羯座. month must be 1 to 12.
     */
    private String getHoroscope(int month, int day)
    {
        String n = "";
        String[] arr = new String[]{"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};
        int[] arrValue = new int[]{20, 19, 21, 21, 21, 22, 23, 23, 23, 23, 22, 22};
        if (day < arrValue[month - 1])
            n = arr[month - 1];
        else
            n = arr[month];
        return n;
    }

}
