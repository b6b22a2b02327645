/*
 * Holds one fixed list of eight countries and regions, built when the singleton is first
 * requested, and answers lookups on it by code, by list position and for the device locale.
 */
package com.obvanor.hi7.hi7client.country;

import android.content.Context;

import com.obvanor.hi7.hi7client.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 可选的国家与地区及其电话区号。
 */
public class CountryDb {
    private static CountryDb instance;
    private final List<Country> countries = new ArrayList<Country>();

    /**
     * The order added here is the order getCountries returns and the index getCountryByPosition
     * uses: 0 is CN, 4 is US, 7 is GB.
     */
    private CountryDb() {
        countries.add(new Country("CN", R.string.ov_country_cn, "86"));
        countries.add(new Country("HK", R.string.ov_country_hk, "852"));
        countries.add(new Country("MO", R.string.ov_country_mo, "853"));
        countries.add(new Country("TW", R.string.ov_country_tw, "886"));
        countries.add(new Country("US", R.string.ov_country_us, "1"));
        countries.add(new Country("JP", R.string.ov_country_jp, "81"));
        countries.add(new Country("KR", R.string.ov_country_kr, "82"));
        countries.add(new Country("GB", R.string.ov_country_gb, "44"));
    }

    public static CountryDb getInstance(Context context) {
        if (instance == null) {
            instance = new CountryDb();
        }
        return instance;
    }

    /**
     * Returns the list itself, not a copy, so a caller that changes it changes every later lookup.
     */
    public List<Country> getCountries() {
        return countries;
    }

    /** 设备所在国家的简称；不在列表中时为空 */
    public String getDeviceCountry() {
        String country = Locale.getDefault().getCountry();
        // The locale's code is returned as it came, not the stored one: a "JP" locale gives "JP",
        // while "FR" is not in the list and gives "".
        return getCountryByShortName(country) != null ? country : "";
    }

    public Country getCountryByShortName(String shortName) {
        for (Country c : countries) {
            // equalsIgnoreCase is false for a null argument, so a null shortName finds nothing and
            // the method returns null.
            if (c.shortName.equalsIgnoreCase(shortName)) {
                return c;
            }
        }
        return null;
    }

    public Country getCountryByPosition(int position) {
        // Positions outside 0 to 7 throw IndexOutOfBoundsException from ArrayList.get.
        return countries.get(position);
    }
}
