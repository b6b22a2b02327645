/*
 * School list editor: the list always ends with a placeholder "add" row, and schools passed in the
 * "school" extra are inserted before it. Tapping the last row opens the add screen, and tapping
 * any other row offers edit or delete. Add and edit results come back through onActivityResult,
 * which puts the new entry at the top. The completion button returns the list minus the
 * placeholder, plus the first school's name, with result code 2001, and onCreate asks
 * SchoolListCache to refresh when its list is stale or missing.
 */
package com.obvanor.hi7.hi7client.activity.information;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.foundation.utils.StringUtils;
import com.obvanor.hi7.foundation.widget.ActionSheet;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.information.adapter.SchoolAdapter;
import com.obvanor.hi7.hi7client.activity.information.entity.SchoolEntity;
import com.obvanor.hi7.hi7client.app.ToolbarActivity;
import com.obvanor.hi7.hi7client.bottle.SchoolListCache;
import com.obvanor.hi7.hi7client.session.SessionManager;

import java.util.ArrayList;

public class AddEditSchoolActivity extends ToolbarActivity implements AdapterView.OnItemClickListener, ActionSheet
        .OnActionSelectedListener
{
    private ListView schoolList;

    private ArrayList<SchoolEntity> schools = new ArrayList<SchoolEntity>();
    private SchoolAdapter schoolAdapter;

    /**
     * Set in onItemClick and read later by onActionSelected and by the edit branch of
     * onActivityResult, so it must still point at the same row when the edit screen returns.
     */
    private int selectedPosition;

    private String userSchoolKey = "user_school";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_edit_school);
        setTitle("添加学校");
        setNavigationRightButtonTitle("完成");
        schoolList = (ListView) findViewById(R.id.add_school_list);
        // This placeholder row stays at the end of schools; onItemClick and the completion button
        // both depend on that position.
        SchoolEntity entity = new SchoolEntity();
        entity.setName(getString(R.string.school_003));
        schools.add(entity);
        schoolAdapter = new SchoolAdapter(this, schools);
        schoolList.setAdapter(schoolAdapter);
        schoolList.setOnItemClickListener(this);
        findRightButtonItem();
        updateVirtualKeyHeight();
    }

    /**
     * 请求学校列表，防止数据缺失
     */
    private void updateVirtualKeyHeight() {
        // Defaults to 0 when no fetch time is stored, so the check below always requests in that
        // case.
        long lastTime = 0;
        Object o = SessionManager.getInstance().getValue("get_school_list_time_key");
        if(o != null)
            lastTime = StringUtils.str2Long(o.toString());

        boolean isExist = SchoolListCache.getInstance().hasSchoolList();
        long now = System.currentTimeMillis();
        // Refreshes when more than 5 days (432,000,000 ms) have passed since the stored time, or
        // when no list is cached.
        if (now - lastTime > 5 * 24 * 60 * 60 * 1000L || !isExist) {
            SchoolListCache.getInstance().requestSchoolList();
        }
    }

    private void findRightButtonItem()
    {
        Intent intent = getIntent();
        ArrayList<SchoolEntity> schoolExtra = intent.getParcelableArrayListExtra("school");
        if (schoolExtra != null && schoolExtra.size() > 0)
        {
            // Inserted at index 0 so the placeholder stays last.
            schools.addAll(0, schoolExtra);
            schoolAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onNavigationRightButtonClick(MenuItem item)
    {
        super.onNavigationRightButtonClick(item);
        Intent intent = new Intent();
        ArrayList<SchoolEntity> list = new ArrayList<SchoolEntity>();
        list.addAll(schools);

        // Drops the placeholder, the last entry, from a copy so the adapter's list is untouched;
        // with only the placeholder left, no extras are set and the result intent is empty.
        if (list.size() > 0)
            list.remove(list.size() - 1);

        if (list.size() > 0)
        {
            intent.putExtra("school", list.get(0).getName());
            intent.putParcelableArrayListExtra("school_list", list);
        }

        setResult(2001, intent);
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {

        this.selectedPosition = position;
        // The last row is the placeholder, so it opens the add screen with request code 52005 and
        // no input.
        if (position == schools.size() - 1)
        {
            ActivityManager.getActivityManager().startWithActionForResult(".activity.information" +
                    ".AddSchoolDetail", null, 52005);
        } else
        {
            new ActionSheet().addAction(R.string.school_001).addAction(R.string.school_002).setListener(this)
                    .canCancel(true).show();
        }

    }

    @Override
    public void onActionSelected(ActionSheet sheet, int index, @Nullable Object tag)
    {
        switch (index)
        {
            case 0:
                Intent intent1 = new Intent();
                // Edit passes the selected entity under "school" with REQUEST_EDIT_SCHOOL.
                intent1.putExtra("school", schools.get(selectedPosition));
                ActivityManager.getActivityManager().startWithActionForResult(".activity.information" +
                        ".AddSchoolDetail", intent1, REQUEST_EDIT_SCHOOL);
                break;
            case 1:
                // Delete removes the row at once; the placeholder never reaches here because
                // tapping it opens the add screen.
                schools.remove(selectedPosition);
                schoolAdapter.notifyDataSetChanged();
                break;

            default:
                break;
        }
    }

    private static final int REQUEST_EDIT_SCHOOL = 52020;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 2001 is handled; both branches read mDate, mSchool and mId from data,
        // with mId turned into the tid through StringUtils.str2Int.
        if (resultCode == 2001)
        {
            if (requestCode == 52005)
            {
                SchoolEntity entity = new SchoolEntity();
                String dateTime = data.getStringExtra("mDate");
                entity.setName(data.getStringExtra("mSchool"));
                entity.setDate(dateTime);
                String id = data.getStringExtra("mId");
                entity.setTid(StringUtils.str2Int(id));
                schools.add(0, entity);
                schoolAdapter.notifyDataSetChanged();
            } else if (requestCode == REQUEST_EDIT_SCHOOL)
            {
                // Editing removes the old row and inserts the updated one at index 0, so an edited
                // school moves to the top.
                schools.remove(selectedPosition);

                SchoolEntity entity = new SchoolEntity();
                String dateTime = data.getStringExtra("mDate");
                entity.setName(data.getStringExtra("mSchool"));
                entity.setDate(dateTime);
                String id = data.getStringExtra("mId");
                entity.setTid(StringUtils.str2Int(id));
                schools.add(0, entity);
                schoolAdapter.notifyDataSetChanged();
            }
        }

    }

}
