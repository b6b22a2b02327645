/*
 * Collects a new personal tag name and returns it under "myTag" with result 2001 when the name is
 * non-empty and MyTagDao does not already report it; otherwise it toasts and stays open.
 */
package com.obvanor.hi7.hi7client.activity.information.mytag;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.EditText;

import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.app.ToolbarActivity;
import com.obvanor.hi7.hi7client.database.MyTagDao;

public class AddEditMyTagDetailActivity extends ToolbarActivity {

    private EditText nameEdit;
    private MyTagDao checker = new MyTagDao();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("自定义个性标签");
        setNavigationRightButtonTitle("完成");
        setContentView(R.layout.activity_add_edit_book_detail);
        nameEdit = findViewById(R.id.edit_information_book_detail_et);
    }

    @Override
    protected void onNavigationRightButtonClick(MenuItem item) {
        super.onNavigationRightButtonClick(item);
        String name = nameEdit.getText().toString();
        if (!TextUtils.isEmpty(name)) {
            // TextUtils.isEmpty only rejects "" here, so a name of spaces still reaches this
            // existence check and can be returned.
            if (!checker.myTagExists(name)) {
                Intent intent = new Intent();
                intent.putExtra("myTag", name);
                // Result 2001 together with request code 52014 is what AddEditMyTagActivity
                // accepts.
                setResult(2001, intent);
                finish();
            } else {
                toast("该个性标签已存在");
            }
        } else {
            toast("个性标签名字不能为空");
        }
    }
}
