/*
 * Screen for typing a custom book name. The toolbar right button returns the name under "bookName"
 * with result code 2001, but only after checking that it is non-empty and not already known to
 * BookDao; otherwise a toast explains why and the screen stays open.
 */
package com.obvanor.hi7.hi7client.activity.information.book;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.EditText;

import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.app.ToolbarActivity;
import com.obvanor.hi7.hi7client.database.BookDao;

/**
 * Desc:    自定义书籍
 */

public class AddEditBookDetailActivity extends ToolbarActivity {
    private EditText nameInput;
    private BookDao checker = new BookDao();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("自定义书籍");
        setNavigationRightButtonTitle("完成");
        setContentView(R.layout.activity_add_edit_book_detail);
        nameInput = (EditText) findViewById(R.id.edit_information_book_detail_et);
    }

    @Override
    protected void onNavigationRightButtonClick(MenuItem menu) {
        super.onNavigationRightButtonClick(menu);
        String bookName = nameInput.getText().toString();
        if (!TextUtils.isEmpty(bookName)) {
            // Duplicate names get a toast instead of a result, so the caller only ever receives a
            // name that bookExists rejected.
            if (!checker.bookExists(bookName)){
                Intent intent = new Intent();
                intent.putExtra("bookName", bookName);
                setResult(2001, intent);
                finish();
            }else {
                toast("该书籍已存在");
            }
        } else {
            toast("书籍名字不能为空");
        }
    }
}
