package com.obvanor.hi7.hi7client.activity.information;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.EditText;

import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.app.ToolbarActivity;

/**
 * 编辑心情（".activity.information.Mood"），写自MyInformationEditActivity这个调用者和另一版本的UserMoodActivity：
 * 传入"mood"，保存时以2001返回"mood"，由编辑资料界面一起提交
 */
public class MoodActivity extends ToolbarActivity {
    private EditText moodEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mood);
        setTitle("编辑心情");
        setNavigationRightButtonTitle("保存");
        moodEdit = (EditText) findViewById(R.id.mood_edit);
        moodEdit.setText(getIntent().getStringExtra("mood"));
    }

    @Override
    protected void onNavigationRightButtonClick(MenuItem menu) {
        super.onNavigationRightButtonClick(menu);
        setResult(2001, new Intent().putExtra("mood", moodEdit.getText().toString()));
        finish();
    }
}
