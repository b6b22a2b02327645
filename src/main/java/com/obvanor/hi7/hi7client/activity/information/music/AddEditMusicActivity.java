/*
 * Lets the user pick favourite music from a list and returns the picks as one comma-separated
 * string. onCreate reads the incoming picks and binds the shared musics list to
 * MusicSelectAdapter. It then fills that list from InformationCache or, when the cache is empty,
 * from a server request whose results are cached in turn. Taps toggle entries against the static
 * MyInformationActivity.mHobbyCount limit of 15, and the custom button opens AddEditMusicDetail
 * and adds its result on top. The right toolbar button joins the checked names and finishes with
 * result code 2001.
 */
package com.obvanor.hi7.hi7client.activity.information.music;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.foundation.net.HttpCallbackEmptyImplements;
import com.obvanor.hi7.foundation.net.MSHttpException;
import com.obvanor.hi7.foundation.net.MSHttpRequest;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.information.MyInformationActivity;
import com.obvanor.hi7.hi7client.app.ToolbarActivity;
import com.obvanor.hi7.hi7client.bottle.InformationCache;
import com.obvanor.hi7.hi7client.http.ApiRequests;
import com.obvanor.hi7.hi7client.http.BusinessRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AddEditMusicActivity extends ToolbarActivity implements AdapterView.OnItemClickListener {

    private ListView listView;
    private MusicSelectAdapter listAdapter;
    private TextView customTextView;
    /**
     * The adapter reads this same list object, so changes need notifyDataSetChanged to appear.
     */
    private List<MusicEntity> musics = new ArrayList<>();
    /**
     * Comma-separated names from the "hobbyMusic" extra; may be null or empty, checked each time
     * with TextUtils.isEmpty.
     */
    private String selectedMusics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_edit_music);
        setTitle("音乐");
        setNavigationRightButtonTitle("完成");
        selectedMusics = getIntent().getStringExtra("hobbyMusic");
        customTextView = (TextView) findViewById(R.id.edit_information_custom_text);
        customTextView.setText("创建我自己的音乐");
        customTextView.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.add_edit_music_list);
        listView.setOnItemClickListener(this);
        listAdapter = new MusicSelectAdapter(musics, this);
        listView.setAdapter(listAdapter);
        // Must follow setAdapter, since both loading paths only notify the adapter already
        // attached.
        updateVirtualKeyHeight();
    }

    // Loads cached music and marks the selected entries; falls back to the server when the cache is empty
    private void updateVirtualKeyHeight() {
        musics.addAll(InformationCache.getInstance().getMusic());
        if(musics.size()>0) {
            for(int i=0;i<musics.size();i++){
                if(!TextUtils.isEmpty(selectedMusics)){
                    // Exact string match against the split names; the string is split again for
                    // every entry.
                    if(Arrays.asList(selectedMusics.split(",")).contains(musics.get(i).getmMusicName())){
                        musics.get(i).setChecked(true);
                    }
                }
            }
            // Missing selected names are cached as checked and inserted at index 0, so picks "X,Y"
            // both missing put Y above X.
            if(!TextUtils.isEmpty(selectedMusics)){
                String[]addMusics = selectedMusics.split(",");
                for (int i=0;i<addMusics.length;i++){
                    if(!InformationCache.getInstance().hasMusic(addMusics[i])){
                        InformationCache.getInstance().saveMusic(new MusicEntity(addMusics[i], true));
                        musics.add(0, new MusicEntity(addMusics[i], true));
                    }
                }
            }
            listAdapter.notifyDataSetChanged();
        } else {
            // With an empty cache the list stays empty until the request succeeds.
            getMusicFromNet();
        }
    }

    /**
     * 标题栏右键点击
     * @param item
     */
    @Override
    protected void onNavigationRightButtonClick(MenuItem item) {
        super.onNavigationRightButtonClick(item);
        // Collects checked names in list order, each with a trailing comma.
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < musics.size(); i++) {
            if (musics.get(i).isChecked()) {
                stringBuffer.append(musics.get(i).getmMusicName());
                stringBuffer.append(",");
            }
        }
        String str = stringBuffer.toString();
        Intent intent = new Intent();
        // Removes the last comma, e.g. "A,C," becomes "A,C"; with nothing checked "Musics" is sent
        // as an empty string.
        if (str.length() > 0) {
            intent.putExtra("Musics", str.substring(0, str.length() - 1));
        } else {
            intent.putExtra("Musics", "");
        }
        setResult(2001, intent);
        finish();
    }

    @Override
    protected void onViewClick(View v) {
        super.onViewClick(v);
        // Request code 52012 is the value onActivityResult matches below.
        ActivityManager.getActivityManager().startWithActionForResult(".activity.information.music.AddEditMusicDetail", null, 52012);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes must match AddEditMusicDetailActivity's result; the name key here is lowercase
        // "musicName", unlike the movie screen's "MovieName".
        if (resultCode == 2001 && requestCode == 52012) {
            String musicName = data.getStringExtra("musicName");
            // The new entry is unchecked, placed first and cached so it shows again next time.
            MusicEntity musicEntity = new MusicEntity(musicName, false);
            musics.add(0, musicEntity);
            InformationCache.getInstance().saveMusic(musicEntity);
            listAdapter.notifyDataSetChanged();
        }
    }

    public void getMusicFromNet() {
        // Library request with argument "2"; the movie screen passes "1".
        BusinessRequest request = ApiRequests.hobbyLibRequest("2");
        request.setCallback(new HttpCallbackEmptyImplements() {
            @Override
            public void onSuccess(MSHttpRequest req, Object resultObject) {
                super.onSuccess(req, resultObject);
                // Treats the payload as a JSONArray of names; an unreadable element is logged and
                // skipped.
                JSONArray ja = (JSONArray) resultObject;
                for (int i = 0; i < ja.length(); i++) {
                    try {
                        MusicEntity ekId = null;
                        String music = ja.getString(i);
                        if (!TextUtils.isEmpty(selectedMusics)) {
                            if (Arrays.asList(selectedMusics.split(",")).contains(music)) {
                                ekId = new MusicEntity(music, true);
                            } else {
                                ekId = new MusicEntity(music, false);
                            }
                        } else {
                            ekId = new MusicEntity(music, false);
                        }
                        // Caching each server name first lets the hasMusic check below skip picks
                        // the server already returned.
                        InformationCache.getInstance().saveMusic(ekId);
                        musics.add(ekId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (!TextUtils.isEmpty(selectedMusics)) {
                    String[] selected = selectedMusics.split(",");
                    if (selected != null && selected.length > 0) {
                        for (int i = 0; i < selected.length; i++) {
                            // Picks the server did not return are appended as checked entries.
                            if (!InformationCache.getInstance().hasMusic(selected[i])) {
                                InformationCache.getInstance().saveMusic(new MusicEntity(selected[i], true));
                                musics.add(new MusicEntity(selected[i], true));
                            }
                        }
                    }
                }
                // Reversal moves the appended picks to the top and flips the server order: server
                // A,B with picks "B,C" yields C,B,A.
                Collections.reverse(musics);
                listAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(MSHttpRequest req, MSHttpException e, @Nullable Object resultObject) {
                super.onFailure(req, e, resultObject);
            }
        });
        request.execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Unchecking always decrements the counter; checking needs it below 15, else the entry is
        // left unchecked and a toast shown.
        if (musics.get(position).isChecked()) {
            musics.get(position).setChecked(false);
            // The counter is static and the movie screen changes it too, so both lists share one
            // limit of 15.
            MyInformationActivity.mHobbyCount--;
        } else {
            if (MyInformationActivity.mHobbyCount < 15) {
                musics.get(position).setChecked(true);
                MyInformationActivity.mHobbyCount++;
            } else {
                toast("您的选择已经超过了15个");
            }
        }
        // Runs after every tap, refused or not, removing the tapped entry from InformationCache.
        InformationCache.getInstance().deleteMusic(musics.get(position));
        listAdapter.notifyDataSetChanged();
    }
}
