/*
 * Holds one row of a country, province or city list: a numeric id, a code, an optional subCode and
 * a display name, all filled through setters.
 */
package com.obvanor.hi7.hi7client.activity.regionselect;

public class RegionItem {

    private int id;
    /**
     * Holds the country id for countries, the owning country id for provinces and the owning
     * province id for cities.
     */
    private String code;
    /**
     * Set only for provinces, where it holds the province id that is passed when looking up
     * cities.
     */
    private String subCode;
    private String name;


    public String getSubCode() {
        return subCode;
    }

    public void setSubCode(String subCode) {
        this.subCode = subCode;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
