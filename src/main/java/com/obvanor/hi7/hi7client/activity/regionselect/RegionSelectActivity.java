/*
 * Lets the user pick a place by drilling down from country to province to city using data in a
 * local countryall.db, or take the device's located address shown in the list header. The level
 * field tracks the depth (0 countries, 1 provinces, 2 cities). It decides what a row click does in
 * selectRegion and how far onBackPressed steps back. Both paths end in finishWithResult, which
 * packs the chosen names and regionPid into the result Intent, closes the database and finishes
 * the screen.
 */
package com.obvanor.hi7.hi7client.activity.regionselect;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvanor.hi7.foundation.location.MSLocation;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.country.db.CountryDatabase;
import com.obvanor.hi7.hi7client.activity.regionselect.db.CountryRegionDao;
import com.obvanor.hi7.hi7client.app.ToolbarActivity;
import com.obvanor.hi7.hi7client.callback.DataCallback;
import com.obvanor.hi7.hi7client.h.LocationProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * 信息发布地易位置选择: 选择国家，区域。
 */
public class  RegionSelectActivity extends ToolbarActivity {

    /**
     * Extra keys of the result Intent written by finishWithResult.
     */
    public static  final  String REGION_COUNTRY="region_country";
    public static  final  String REGION_PROVINCE="region_province";
    public static  final  String REGION_CITY="region_city";
    public static  final  String REGION_DISTRICT="REGION_DISTRICT";
    public static  final  String REGION_PID="REGION_REGION_PID";

    //当前级别
    private  int  level=0;
    //记录地址数据
    private List<RegionItem> countries;//国家
    private List<RegionItem> provinces;//省／市
    private List<RegionItem> cities;//城市
    private String countryName;//国家
    private String provinceName;//选中的省
    private String cityName;//选中的市名称
    private String districtName;//区
    private String regionPid;//pid



    //当前列表展示
    private List<RegionItem> displayedItems;
    private ListView listView;
    private RegionAdapter adapter;
    private View headerView ;
    private TextView addressView;
    private ImageView locationIcon;

    //定位数据
    private String locationDistrict="";//区
    private String locationCity="";//选中的市名称
    private String locationProvince="";//选中的省
    private String locationCountry="";//国家
    /**
     * Set by the location callback; the header click returns a result only while this is true.
     */
    private boolean locationFound=false;

    private CountryRegionDao  regionDao;
    /**
     * Opened in onCreate and closed in finishWithResult; regionDao runs its queries through it.
     */
    private SQLiteDatabase database;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_region);
        //初始化数据库数据
        CountryDatabase countryDatabase= new  CountryDatabase(this,"countryall.db");
        countryDatabase.open();
        countryDatabase.close();
        database = SQLiteDatabase.openOrCreateDatabase(CountryDatabase.DATA_DIR + "/countryall.db", null);
        regionDao=new CountryRegionDao(this,database);



        displayedItems = new ArrayList<>();
        adapter = new RegionAdapter(this, displayedItems);
        listView = (ListView) findViewById(R.id.list);
        // The header is inflated against the list without being attached, then added as a list
        // header so it scrolls with the rows; its auto-position area sends clicks to this
        // activity's onClick.
        headerView = getLayoutInflater().inflate(R.layout.activity_select_region_head, listView, false);
        headerView.findViewById(R.id.ll_auto_position).setOnClickListener(this);
        addressView = (TextView) headerView.findViewById(R.id.auto_address);
        locationIcon = (ImageView) headerView.findViewById(R.id.iv_location);
        listView.addHeaderView(headerView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the tag set in RegionAdapter.getView rather than from
                // position, so the one-row header offset does not shift the choice; a clicked row
                // without tv_name is ignored.
                TextView textView = (TextView) view.findViewById(R.id.tv_name);
                if (textView != null) {
                    RegionItem item = (RegionItem) textView.getTag();
                    selectRegion(item);
                }
            }
        });
        setTitle("选择国家地区");

        // The first screen is level 0, showing every country.
        countries = regionDao.queryCountries();
        listView.setAdapter(adapter);
        adapter.replaceItems(countries);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Location is requested on every onStart, so coming back to this screen refreshes the
        // header address.
        requestLocation();
    }

    private void requestLocation() {
        final LocationProvider provider = LocationProvider.getInstance();
        provider.locate(new DataCallback() {
            @Override
            public void onFailure(@Nullable Object o) {
                applyLocationError((Exception) o);
            }

            @Override
            public void onSuccess(@Nullable Object data) {
                applyLocation((MSLocation) data);
            }

            // Saves each part of the location so a header click can return it, and shows the
            // address as formatted by the provider.
            public void applyLocation(@Nullable MSLocation location) {
                locationFound = true;
                locationCountry = location.getCountry();
                locationProvince = location.getProvince();
                locationCity = location.getCity();
                locationDistrict = location.getDistrict();
                String addrString = provider.formatAddress(locationCountry, locationProvince, locationCity, locationDistrict);
                addressView.setText(addrString);
            }

            // Marks the location as unusable so header clicks do nothing, swaps the icon and shows
            // the error text.
            public void applyLocationError(@Nullable Exception exception) {
                locationFound = false;
                locationIcon.setImageResource(R.drawable.diqu_tishi);
                addressView.setText(getString(R.string.information_auto_address_error));
            }
        });
    }

    /**
     * 选择地址点击事件
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Before a successful fix, or after an error, header clicks do nothing here.
        if (locationFound) {
            finishWithResult(true);
        }
    }


    /**
     * Moves one level deeper per click. At level 0 it keeps the country name and uses the
     * country's code both as regionPid and to load provinces. At level 1 it keeps the province
     * name and loads cities by the province's subCode. At level 2 it keeps the city name and ends.
     * For example, a country with no PROVINCE rows calls finishWithResult(false) with provinceName
     * set to empty.
     */
    private void selectRegion(RegionItem region) {
        if (level == 0) {
            setTitle("地区");
            countryName = region.getName();
            regionPid = region.getCode();
            provinces = regionDao.queryProvinces(region.getCode());
            if (provinces.size() == 0) {
                provinceName = "";
                finishWithResult(false);
            }
            displayedItems.clear();
            adapter.replaceItems(provinces);
            level++;
        } else if (level == 1) {
            setTitle("地区");
            cities = regionDao.queryCities(region.getSubCode());
            provinceName = region.getName();
            // A province with no cities finishes here, with cityName empty and level still at 1.
            if (cities.size() == 0) {
                cityName = "";
                finishWithResult(false);
            } else {
                displayedItems.clear();
                adapter.replaceItems(cities);
                level++;
            }
        } else if (level == 2) {
            cityName = region.getName();
            level++;
            finishWithResult(false);
        }
    }

    /**
     * 回填数据
     *
     * @param isLocation 回填之前是否定位
     */
    private void finishWithResult(boolean isLocation) {
        // The manual branch sends the names stored by selectRegion, and the location branch sends
        // the parts saved by applyLocation. Both send regionPid, which is the code of the last
        // picked country, or null if no country was picked.
        Intent intent = new Intent();
        if (!isLocation) {//不需要定位
            //选择自己点击的所有地址
            intent.putExtra(REGION_COUNTRY, countryName);
            intent.putExtra(REGION_PROVINCE, provinceName);
            intent.putExtra(REGION_CITY, cityName);
            intent.putExtra(REGION_DISTRICT, districtName);
            intent.putExtra(REGION_PID, regionPid);
        } else {//需要定位
            intent.putExtra(REGION_COUNTRY, locationCountry);
            intent.putExtra(REGION_PROVINCE, locationProvince);
            intent.putExtra(REGION_CITY, locationCity);
            intent.putExtra(REGION_DISTRICT, locationDistrict);
            intent.putExtra(REGION_PID, regionPid);
        }
        // The result carries code 2001 together with the extras above.
        setResult(2001, intent);
        // After this close no query can run, so this must stay the last database use before
        // finish.
        database.close();
        finish();
    }

    @Override
    public void onBackPressed() {
        // At level 0, back leaves the screen. At levels 1 and 2 it only swaps the list back to the
        // stored countries or provinces and lowers level by one, without querying again.
        if (level == 0) {
            super.onBackPressed();
        }
        if (level == 1) {
            setTitle("选择国家地区");
            displayedItems.clear();
            adapter.replaceItems(countries);
            level--;
        } else if (level == 2) {
            setTitle("地区");
            displayedItems.clear();
            adapter.replaceItems(provinces);
            level--;
        }
    }
}
