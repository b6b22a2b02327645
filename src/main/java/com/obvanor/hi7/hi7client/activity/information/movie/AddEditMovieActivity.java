/*
 * Lets the user pick favourite movies from a list and returns the picks as one comma-separated
 * string. onCreate reads the incoming picks and binds the shared movies list to
 * MovieSelectAdapter. It then fills that list from InformationCache or, when the cache is empty,
 * from a server request whose results are saved back to the cache. Taps toggle entries against the
 * static MyInformationActivity.mHobbyCount limit of 15, and the custom-name button opens
 * AddEditMovieDetail and adds its result on top. The right toolbar button joins the checked names
 * and finishes with result code 2001.
 */
package com.obvanor.hi7.hi7client.activity.information.movie;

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

public class AddEditMovieActivity extends ToolbarActivity implements AdapterView.OnItemClickListener {

    private ListView listView;
    private MovieSelectAdapter listAdapter;
    private TextView customTextView;
    /**
     * The adapter reads this same list object, so every change here needs notifyDataSetChanged
     * before it shows.
     */
    private List<MovieEntity> movies = new ArrayList<>();
    /**
     * Comma-separated names from the "hobbyMovie" extra; may be null or empty, and every use
     * checks that with TextUtils.isEmpty first.
     */
    private String selectedMovies;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_edit_movie);
        setTitle("电影");
        setNavigationRightButtonTitle("完成");
        selectedMovies = getIntent().getStringExtra("hobbyMovie");
        customTextView = (TextView) findViewById(R.id.edit_information_custom_text);
        customTextView.setText("创建我自己的电影");
        customTextView.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.add_edit_movie_list);
        listView.setOnItemClickListener(this);
        listAdapter = new MovieSelectAdapter(movies, this);
        listView.setAdapter(listAdapter);
        // Must run after the adapter is set, because both the cached path and the network callback
        // only call notifyDataSetChanged on it.
        updateVirtualKeyHeight();
    }

    // Loads cached movies and marks the selected ones; falls back to the server when the cache is empty
    private void updateVirtualKeyHeight() {
        movies.addAll(InformationCache.getInstance().getMovies());
        if(movies.size()>0) {
            for(int i=0;i<movies.size();i++){
                if(!TextUtils.isEmpty(selectedMovies)){
                    // Exact string match against the split names, so spacing and case must agree;
                    // the string is split again on every pass.
                    if(Arrays.asList(selectedMovies.split(",")).contains(movies.get(i).getmMovieName())){
                        movies.get(i).setChecked(true);
                    }
                }
            }
            // Selected names absent from the cache are saved as checked and inserted at index 0,
            // so with "X,Y" both missing the list starts Y, X.
            if(!TextUtils.isEmpty(selectedMovies)){
                String[]addMovies = selectedMovies.split(",");
                for (int i=0;i<addMovies.length;i++){
                    if(!InformationCache.getInstance().hasMovie(addMovies[i])){
                        InformationCache.getInstance().saveMovie(new MovieEntity(addMovies[i], true));
                        movies.add(0,new MovieEntity(addMovies[i], true));
                    }
                }
            }
            listAdapter.notifyDataSetChanged();
        } else {
            // With an empty cache the list stays empty until the request succeeds.
            getMovieFromNet();
        }
    }

    /**
     * 标题栏右键点击
     * @param item
     */
    @Override
    protected void onNavigationRightButtonClick(MenuItem item) {
        super.onNavigationRightButtonClick(item);
        // Collects the checked names in list order, each followed by a comma.
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < movies.size(); i++) {
            if (movies.get(i).isChecked()) {
                stringBuffer.append(movies.get(i).getmMovieName());
                stringBuffer.append(",");
            }
        }
        String str = stringBuffer.toString();
        Intent intent = new Intent();
        // Drops the final comma, e.g. "A,C," becomes "A,C"; with nothing checked the "Movies"
        // extra is an empty string rather than absent.
        if (str.length() > 0) {
            intent.putExtra("Movies",  str.substring(0, str.length() - 1));
        } else {
            intent.putExtra("Movies",  "");
        }
        // 2001 is the code the caller receives; the detail screen returns the same value to this
        // activity.
        setResult(2001, intent);
        finish();
    }

    @Override
    protected void onViewClick(View v) {
        super.onViewClick(v);
        // Request code 52010 is the value onActivityResult checks for below.
        ActivityManager.getActivityManager().startWithActionForResult(".activity.information.movie.AddEditMovieDetail", null, 52010);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must match what AddEditMovieDetailActivity sends, and the name is read from
        // "MovieName", the key that activity writes.
        if (resultCode == 2001 && requestCode == 52010) {
            String movieName = data.getStringExtra("MovieName");
            // Custom entries arrive unchecked, go to the top and into the cache, so they reappear
            // on the next visit.
            MovieEntity movieEntity = new MovieEntity(movieName, false);
            movies.add(0, movieEntity);
            InformationCache.getInstance().saveMovie(movieEntity);
            listAdapter.notifyDataSetChanged();
        }
    }

    public void getMovieFromNet() {
        // Library request with argument "1"; the music screen passes "2".
        BusinessRequest request = ApiRequests.hobbyLibRequest("1");
        request.setCallback(new HttpCallbackEmptyImplements() {
            @Override
            public void onSuccess(MSHttpRequest req, Object resultObject) {
                super.onSuccess(req, resultObject);
                // Treats the success payload as a JSONArray of names; an element that cannot be
                // read as a string is logged and skipped.
                JSONArray ja = (JSONArray) resultObject;
                for (int i = 0; i < ja.length(); i++) {
                    try {
                        String name = ja.getString(i);
                        MovieEntity ekId = null;
                        if (!TextUtils.isEmpty(selectedMovies)) {
                            if (Arrays.asList(selectedMovies.split(",")).contains(name)) {
                                ekId = new MovieEntity(ja.getString(i), true);
                            } else {
                                ekId = new MovieEntity(ja.getString(i), false);
                            }
                        } else {
                            ekId = new MovieEntity(ja.getString(i), false);
                        }
                        // Each server name is cached before the selected-name pass below, so
                        // hasMovie finds it there and it is not added twice.
                        InformationCache.getInstance().saveMovie(ekId);
                        movies.add(ekId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (!TextUtils.isEmpty(selectedMovies)) {
                    String[] selected = selectedMovies.split(",");
                    if (selected != null && selected.length > 0) {
                        for (int i = 0; i < selected.length; i++) {
                            // Selected names the server did not return are appended as checked
                            // entries.
                            if (!InformationCache.getInstance().hasMovie(selected[i])) {
                                InformationCache.getInstance().saveMovie(new MovieEntity(selected[i], true));
                                movies.add(new MovieEntity(selected[i], true));
                            }
                        }
                    }

                }
                // Reversal puts the appended picks first and the server order backwards: server
                // A,B with picks "B,C" gives A,B,C, then C,B,A with B and C checked.
                Collections.reverse(movies);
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
        // Unchecking always frees a slot; checking needs mHobbyCount below 15, otherwise the entry
        // stays unchecked and a toast is shown.
        if (movies.get(position).isChecked()) {
            movies.get(position).setChecked(false);
            // The counter is static and the music screen changes it too, so picks from both
            // screens count toward the same 15.
            MyInformationActivity.mHobbyCount--;
        } else {
            if (MyInformationActivity.mHobbyCount < 15) {
                movies.get(position).setChecked(true);
                MyInformationActivity.mHobbyCount++;
            } else {
                toast("您的选择已经超过了15个");
            }
        }
        // Runs after every tap, including a refused one, and removes the tapped entry from
        // InformationCache.
        InformationCache.getInstance().deleteMovie(movies.get(position));
        listAdapter.notifyDataSetChanged();
    }
}
