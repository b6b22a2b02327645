/*
 * Lets the user pick a dialling code, from four fixed header rows or from a searchable,
 * letter-indexed list read from a bundled SQLite table. onCreate finds the views, adds the header,
 * wires clicks, and loads all rows before closing the database. Every list change goes through
 * showCities. Each new CountryAdapter rebuilds the shared letterPositions and sectionTitles that
 * the letter strip reads to jump and to show a fading overlay. A choice returns the code under
 * "intent_key_country_code" with result 2000 and finishes.
 */
package com.obvanor.hi7.hi7client.activity.country;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.country.db.CountryDatabase;
import com.obvanor.hi7.hi7client.activity.country.model.CountryItem;
import com.obvanor.hi7.hi7client.app.WhiteToolbarActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CountryListActivity extends WhiteToolbarActivity {
    private ListView listView;
    private CountryPinLetterListView pinLetterListView;
    private EditText searchInput;
    private BaseAdapter adapter;
    private TextView overlayView;
    /**
     * Rebuilt by each CountryAdapter constructor; it maps a NameSort value to the adapter index of
     * its first row.
     */
    private HashMap<String, Integer> letterPositions;
    private SQLiteDatabase database;
    /**
     * Indexed by adapter position and set only at the first row of each NameSort run; other slots
     * stay null.
     */
    private String[] sectionTitles;
    /**
     * Full list from the database; search filters from this and never changes it.
     */
    private ArrayList<CountryItem> cities;
    private Handler handler;
    private HideOverlayTask hideOverlayTask;
    View headerView;
    private RelativeLayout macauLayout;
    private RelativeLayout taiwanLayout;
    private RelativeLayout hongKongLayout;
    private RelativeLayout chinaLayout;
    private ImageView clearButton;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_list);
        setNavigationRightButtonVisible(true);
        setTitle("选择国家和地区");
        // Order matters: this step finds listView, the header step adds to it, and the click step
        // needs the header's layouts.
        findRightButtonItem();
        updateNavigationButtons();
        updateVirtualKeyHeight();
        // The helper is opened and closed before the file is opened directly at its DATA_DIR path.
        CountryDatabase dbHelper = new CountryDatabase(this, "country_list_name.db");
        dbHelper.open();
        dbHelper.close();
        database = SQLiteDatabase.openOrCreateDatabase(
                CountryDatabase.DATA_DIR + "/" + "country_list_name.db", null);
        // Every row is copied into memory before the database is closed on the next line.
        cities = loadCities();
        database.close();
        pinLetterListView.setOnTouchingLetterChangedListener(new PinLetterListener());
        letterPositions = new HashMap<>();
        handler = new Handler();
        hideOverlayTask = new HideOverlayTask();
        createOverlayView();
        showCities(cities);
        listView.setOnItemClickListener(new CountryItemClickListener());
    }

    /**
     * Needs the four layouts that updateNavigationButtons inflates, so it must run after it.
     */
    private void updateVirtualKeyHeight() {

        macauLayout.setOnClickListener(this);
        hongKongLayout.setOnClickListener(this);
        taiwanLayout.setOnClickListener(this);
        chinaLayout.setOnClickListener(this);
        clearButton.setOnClickListener(this);

    }

    private void findRightButtonItem() {
        clearButton = (ImageView) findViewById(R.id.im_search_clear);
        searchInput = (EditText) findViewById(R.id.et_search_key);
        searchInput.setHint("请输入地区名");
        listView = (ListView) findViewById(R.id.country_list);
        pinLetterListView = (CountryPinLetterListView) findViewById(R.id.country_pin_list);
        addSearchWatcher(searchInput);
    }

    private void updateNavigationButtons() {
        AbsListView.LayoutParams params =
                new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.WRAP_CONTENT);
        headerView = View.inflate(this, R.layout.activity_country_header_view, null);
        headerView.setLayoutParams(params);
        listView.addHeaderView(headerView);
        macauLayout = (RelativeLayout) headerView.findViewById(R.id.rl_aomen);
        taiwanLayout = (RelativeLayout) headerView.findViewById(R.id.rl_taiwan);
        hongKongLayout = (RelativeLayout) headerView.findViewById(R.id.rl_xianggang);
        chinaLayout = (RelativeLayout) headerView.findViewById(R.id.rl_china);
    }

        /**
         * Column mapping as written: code holds CityName, name holds NameSort, spell holds
         * AreaCode.
         */
        private ArrayList<CountryItem> loadCities() {
            ArrayList<CountryItem> list = new ArrayList<>();
            // Sorting by NameSort keeps equal values adjacent, which the adapter's section
            // detection needs.
            Cursor cursor = database.rawQuery("SELECT * FROM T_City ORDER BY NameSort", null);
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                CountryItem city = new CountryItem();
                city.setCode(cursor.getString(cursor.getColumnIndex("CityName")));
                city.setName(cursor.getString(cursor.getColumnIndex("NameSort")));
                city.setSpell(cursor.getString(cursor.getColumnIndex("AreaCode")));
                list.add(city);
            }
            return list;
        }

        /**
         * Each header row returns its fixed code with result 2000 and closes the screen. The clear
         * button only empties the search box.
         */
        @Override protected void onViewClick(View v) {
            switch (v.getId()) {
                case R.id.rl_aomen: {
                    Intent intent = new Intent();
                    intent.putExtra("intent_key_country_code", "+853");
                    setResult(2000, intent);
                    finish();
                }

                break;
                case R.id.rl_taiwan: {
                    Intent intent = new Intent();
                    intent.putExtra("intent_key_country_code", "+886");
                    setResult(2000, intent);
                    finish();
                }

                break;
                case R.id.rl_xianggang: {
                    Intent intent = new Intent();
                    intent.putExtra("intent_key_country_code", "+852");
                    setResult(2000, intent);
                    finish();
                }

                break;
                case R.id.rl_china: {
                    Intent intent = new Intent();
                    intent.putExtra("intent_key_country_code", "+86");
                    setResult(2000, intent);
                    finish();
                }
                break;
                case R.id.im_search_clear:

                    // Emptying the text triggers the watcher's empty branch, which restores the
                    // full list and the header.
                    searchInput.setText("");
                    break;


            }
        }

    private void addSearchWatcher(final EditText searchTextView) {
        searchTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    String msg = searchTextView.getText().toString().trim();
                    List<CountryItem> citiesList = new ArrayList<>();
                    for (CountryItem i : cities) {
                        // Matches a substring of CityName, case-sensitively. Input of only spaces
                        // trims to "", which matches every row.
                        if (i.getCode().contains(msg)) {
                            citiesList.add(i);
                        }
                    }
                    showCities(citiesList);

                    // The header is removed while a filter is active. When the text is emptied it
                    // is added back only if no header is attached.
                    listView.removeHeaderView(headerView);
                } else {
                    showCities(cities);
                    if (listView.getHeaderViewsCount() == 0) {
                        listView.addHeaderView(headerView);
                    }

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * A new adapter is built on every call, which also resets letterPositions and sectionTitles
     * for the shown rows; a null list is ignored.
     */
    private void showCities(List<CountryItem> citiesList) {
        if (null != citiesList) {
            adapter = new CountryAdapter(this, citiesList);
            listView.setAdapter(adapter);
        }
    }

    private class PinLetterListener implements CountryPinLetterListView.OnLetterChangedListener {
        @Override
        public void onLetterChanged(String letter) {
            // Letters with no run in the current list are ignored.
            if (letterPositions.get(letter) != null) {
                int position = letterPositions.get(letter);
                // Adds one, the header row's slot, to the adapter index before scrolling.
                listView.setSelection(position + 1);
                overlayView.setText(sectionTitles[position]);
                overlayView.setVisibility(View.VISIBLE);
                // Removing the pending hide first restarts the 700 ms timer on each letter change,
                // so the overlay stays up while the finger moves.
                handler.removeCallbacks(hideOverlayTask);
                handler.postDelayed(hideOverlayTask, 700);
            }
        }
    }

    private class HideOverlayTask implements Runnable {
        @Override
        public void run() {
            overlayView.setVisibility(View.GONE);
        }
    }

    /**
     * The overlay lives in its own application window. It is neither focusable nor touchable, so
     * touches pass through to the list.
     */
    private void createOverlayView() {
        overlayView = (TextView) LayoutInflater.from(this)
                .inflate(R.layout.item_country_overlay, null);
        overlayView.setVisibility(View.INVISIBLE);
        int width = WindowManager.LayoutParams.WRAP_CONTENT;
        int height = WindowManager.LayoutParams.WRAP_CONTENT;
        int flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        int type = WindowManager.LayoutParams.TYPE_APPLICATION;
        int format = PixelFormat.TRANSLUCENT;
        WindowManager.LayoutParams param =
                new WindowManager.LayoutParams(width, height, type, flags, format);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(overlayView, param);
    }

    private class CountryAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<CountryItem> cities;

        /**
         * Example: names A, A, B give letterPositions {A:0, B:2} and sectionTitles [A, null, B].
         * Row 0 is compared with " ", so it opens a section unless its name is " ".
         */
        public CountryAdapter(Context context, List<CountryItem> cityList) {
            inflater = LayoutInflater.from(context);
            cities = cityList;
            letterPositions = new HashMap<>();
            sectionTitles = new String[cityList.size()];
            for (int i = 0; i < cityList.size(); i++) {
                String currentStr = cityList.get(i).getName();
                String previewStr = (i - 1) >= 0 ? cityList.get(i - 1).getName() : " ";
                if (!previewStr.equals(currentStr)) {
                    String name = cityList.get(i).getName();
                    letterPositions.put(name, i);
                    sectionTitles[i] = name;
                }
            }
        }

        @Override public int getCount() {
            return cities.size();
        }

        @Override public Object getItem(int position) {
            return cities.get(position);
        }

        @Override public long getItemId(int position) {
            return position;
        }

        @Override public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_country_list, null);
                viewHolder = new ViewHolder();
                viewHolder.letterView = (TextView) convertView.findViewById(R.id.alpha);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
                viewHolder.codeView = (TextView) convertView.findViewById(R.id.code);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Name shows CityName and code shows AreaCode, following loadCities' mapping.
            viewHolder.nameView.setText(cities.get(position).getCode());
            viewHolder.codeView.setText(cities.get(position).getSpell());
            String currentStr = cities.get(position).getName();
            String previewStr = (position - 1) >= 0 ? cities.get(position - 1).getName() : " ";
            // The section title shows only on the first row of each NameSort run, the same rule
            // the constructor uses.
            if (!previewStr.equals(currentStr)) {
                viewHolder.letterView.setVisibility(View.VISIBLE);
                viewHolder.letterView.setText(currentStr);

            } else {
                viewHolder.letterView.setVisibility(View.GONE);
            }
            return convertView;
        }

        private class ViewHolder {
            TextView letterView;
            TextView nameView;
            TextView codeView;
            View dividerView;
        }
    }

    class CountryItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {

            // Skip the header row only while it is attached
            if (pos >= listView.getHeaderViewsCount()) {
                // When a header is attached, ListView's adapter is a HeaderViewListAdapter, whose
                // getItem subtracts the header count from pos.
                CountryItem country = (CountryItem) listView.getAdapter().getItem(pos);

                Intent intent = new Intent();
                // Spell holds the AreaCode column, returned as the country code.
                intent.putExtra("intent_key_country_code", country.getSpell());
                setResult(2000, intent);
                finish();
            }
        }

    }
}
