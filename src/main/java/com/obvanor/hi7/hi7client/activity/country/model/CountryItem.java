/*
 * Plain holder for a country's code, name and spell strings, each with a getter and setter and no
 * checks.
 */
package com.obvanor.hi7.hi7client.activity.country.model;

public class CountryItem {
	private String code;
	private String name;
	private String spell;
	public String getSpell() {
		return spell;
	}
	public void setSpell(String spell) {
		this.spell = spell;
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
