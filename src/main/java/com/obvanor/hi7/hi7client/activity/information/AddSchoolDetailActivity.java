/*
 * Edits one school entry: a school name chosen through the school search screen and an entry year
 * chosen in a year dialog, both returned to the caller on done. The starting SchoolEntity comes
 * from the "school" intent extra, and a school picked on the search screen replaces it in
 * onActivityResult. On done, the shown name and year text are checked and sent back with result
 * code 2001 as "mSchool", "mDate" and "mId", where mId is the current school's tid.
 */
package com.obvanor.hi7.hi7client.activity.information;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.foundation.utils.StringUtils;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.information.entity.SchoolEntity;
import com.obvanor.hi7.hi7client.app.ToolbarActivity;
import com.obvanor.hi7.hi7client.callback.YearPickerDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddSchoolDetailActivity extends ToolbarActivity {
    private TextView schoolNameView, dateView;
    private LinearLayout schoolLayout;

    private SchoolEntity school;
    private String schoolName, date;
    /**
     * Matched in onActivityResult to recognise the reply from the school search screen.
     */
    private static final int REQUEST_SCHOOL = 0x14b5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_school_detail);
        setTitle("添加学校");
        setNavigationRightButtonTitle("完成");
        school = getIntent().getParcelableExtra("school");

        schoolNameView = (TextView) findViewById(R.id.add_school_detail_text);
        dateView = (TextView) findViewById(R.id.add_school_detail_time_text);
        schoolLayout = (LinearLayout) findViewById(R.id.add_school_detail_ll);
        // The activity is the click listener; clicks are handled in onViewClick.
        schoolLayout.setOnClickListener(this);
        schoolNameView.setOnClickListener(this);

        if (school != null) {
            schoolNameView.setText(school.getName());
            // An empty school date is shown as the edit_information_019 text instead.
            dateView.setText(StringUtils.isNull(school.getDate()) ? getString(R.string.edit_information_019) : school.getDate());
        }
    }

    @Override
    protected void onNavigationRightButtonClick(MenuItem item) {
        super.onNavigationRightButtonClick(item);
        // Both values are taken from the views, so what is checked and returned is exactly the
        // displayed text.
        schoolName = schoolNameView.getText().toString();
        date = dateView.getText().toString();
        if (TextUtils.isEmpty(schoolName)) {
            toast("请选择学校");
        } else if (!HasDigit(date)) {
            toast("请选择入学年份");
        }
        // The checks are repeated so the result is sent only when both pass; the toasts above
        // report only the first missing item.
        if (!TextUtils.isEmpty(schoolName)&&HasDigit(date)) {
            Intent i = new Intent();
            i.putExtra("mSchool", schoolName);
            i.putExtra("mDate", date);
            i.putExtra("mId", String.valueOf(school.getTid()));
            setResult(2001, i);
            finish();
        }
    }

    @Override
    protected void onViewClick(View v) {
        super.onViewClick(v);
        switch (v.getId()) {
            case R.id.add_school_detail_text:
                Intent intent = new Intent();
                // Opens the school search screen by action name; its RESULT_OK reply carries the
                // chosen school under "school".
                ActivityManager.getActivityManager().startWithActionForResult(".activity.information.AddEditSchoolName", intent, REQUEST_SCHOOL);
                break;
            case R.id.add_school_detail_ll:
                new YearPickerDialog(this, true).showDialog(new YearPickerDialog.OnPickedListener() {
                            @Override
                            public void onDateSelected(String date) {
                                setDate(date);
                            }
                        });
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or unrelated result leaves the current school and name unchanged.
        if (resultCode==RESULT_OK&&requestCode==REQUEST_SCHOOL){
            school = data.getParcelableExtra("school");
            if (school != null) {
                schoolNameView.setText(school.getName());
            }
        }
    }

    private void setDate(String date) {
        // Shows the picked year, which onNavigationRightButtonClick then reads back from the view.
        dateView.setText(date);
        this.date = date;
    }

    /**
     * Returns true when the text contains at least one digit anywhere: "2015" and "x1" match,
     * "abc" and "" do not.
     */
    public boolean HasDigit(String content) {
        boolean condition = false;
        Pattern p = Pattern.compile(".*\\d+.*");
        Matcher m = p.matcher(content);
        if (m.matches())
            condition = true;
        return condition;
    }

}
