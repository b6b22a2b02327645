/*
 * Reads the COUNTRY, PROVINCE and CITY tables of an already open SQLiteDatabase into lists of
 * RegionItem, one item per row. The ids chain the levels: a country's couId is stored as code and
 * is passed to queryProvinces, and a province's proId is stored as subCode and is passed to
 * queryCities. The caller supplies the database and handles its opening and closing.
 */
package com.obvanor.hi7.hi7client.activity.regionselect.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obvanor.hi7.hi7client.activity.regionselect.RegionItem;

import java.util.ArrayList;
import java.util.List;

public class CountryRegionDao {

    private SQLiteDatabase database;
    private Context context;

    public CountryRegionDao(Context context,SQLiteDatabase database) {
        this.context = context;
        this.database = database;

    }

    /**
     * 获取所有国家
     */
    public List<RegionItem> queryCountries() {
        List<RegionItem> list = new ArrayList<>();
        // Column indexes are looked up by name on each row, so the column order in the select does
        // not matter; an empty table gives an empty list.
        Cursor cursor = database.rawQuery("SELECT ID,couId,NAME FROM COUNTRY", null);
        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex("ID"));
            String couId = cursor.getString(cursor.getColumnIndex("couId"));
            String name = cursor.getString(cursor.getColumnIndex("NAME"));

          RegionItem region=new RegionItem();
            region.setId(id);
            region.setCode(couId);
            region.setName(name);
            list.add(region);
        }
        return list;
    }

    /**
     * 获取国家下的所有省
     * @param ccid
     */
    public List<RegionItem> queryProvinces(String ccid) {
        List<RegionItem> list = new ArrayList<>();
        // Each province keeps its countryId as code and its own proId as subCode. String.valueOf
        // turns a null id into the text "null", which is then bound as the filter value.
        Cursor cursor = database.rawQuery("SELECT ID,countryId,proId,NAME FROM PROVINCE WHERE countryId = ?",new String[]{String.valueOf(ccid)});
        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex("ID"));
            String code = cursor.getString(cursor.getColumnIndex("countryId"));
            String subCode = cursor.getString(cursor.getColumnIndex("proId"));
            String name = cursor.getString(cursor.getColumnIndex("NAME"));
            RegionItem region=new RegionItem();
            region.setId(id);
            region.setSubCode(subCode);
            region.setCode(code);
            region.setName(name);
            list.add(region);
        }
        return list;
    }

    /**
     * 省下面的所有
     * @param pid
     */
    public List<RegionItem> queryCities(String pid) {
        List<RegionItem> list = new ArrayList<>();
        // City rows get only a code, taken from provinceId; subCode stays null because no level
        // sits below cities.
        Cursor cursor = database.rawQuery("SELECT ID,provinceId,NAME FROM CITY WHERE provinceId = ?",new String[]{String.valueOf(pid)});
        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex("ID"));
            String code = cursor.getString(cursor.getColumnIndex("provinceId"));
            String name = cursor.getString(cursor.getColumnIndex("NAME"));
            RegionItem region=new RegionItem();
            region.setId(id);
            region.setCode(code);
            region.setName(name);
            list.add(region);
        }
        return list;
    }




}
