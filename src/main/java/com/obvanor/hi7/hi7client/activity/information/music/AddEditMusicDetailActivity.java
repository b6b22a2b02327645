/*
 * Screen for typing one custom music name and returning it to AddEditMusicActivity. A non-empty
 * name unknown to MusicDao finishes with result code 2001 and extra "musicName"; otherwise a toast
 * is shown and the screen stays open.
 */
package com.obvanor.hi7.hi7client.activity.information.music;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.EditText;

import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.app.ToolbarActivity;
import com.obvanor.hi7.hi7client.database.MusicDao;

public class AddEditMusicDetailActivity extends ToolbarActivity {

    private EditText nameEdit;
    private MusicDao musicDao = new MusicDao();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("自定义音乐");
        setNavigationRightButtonTitle("完成");
        // Reuses the book detail layout, which supplies the edit text id below.
        setContentView(R.layout.activity_add_edit_book_detail);
        nameEdit = (EditText) findViewById(R.id.edit_information_book_detail_et);
    }

    @Override
    protected void onNavigationRightButtonClick(MenuItem item) {
        super.onNavigationRightButtonClick(item);
        String name = nameEdit.getText().toString();
        if (!TextUtils.isEmpty(name)) {
            // Duplicates are checked in MusicDao, not in InformationCache.
            if (!musicDao.musicExists(name)) {
                Intent intent = new Intent();
                intent.putExtra("musicName", name);
                // 2001 and the lowercase "musicName" key are what
                // AddEditMusicActivity.onActivityResult expects.
                setResult(2001, intent);
                finish();
            } else {
                toast("该音乐已存在");
            }
        } else {
            toast("音乐名字不能为空");
        }
    }
}
