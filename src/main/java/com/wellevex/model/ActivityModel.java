/*
 * Holds one activity entry as Gson builds it from the HasActivity "result" array, whose keys must
 * match these field names: a pay type, a maximum discount, a name and a capital proportion.
 */
package com.wellevex.model;

public class ActivityModel {
	private int paytype;
	private float maxdiscount;
	private String name;
	private float capitalproportion;
	
	public int getPaytype() {
		return paytype;
	}
	public void setPaytype(int paytype) {
		this.paytype = paytype;
	}
	public float getMaxdiscount() {
		return maxdiscount;
	}
	public void setMaxdiscount(float maxdiscount) {
		this.maxdiscount = maxdiscount;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public float getCapitalproportion() {
		return capitalproportion;
	}
	public void setCapitalproportion(float capitalproportion) {
		this.capitalproportion = capitalproportion;
	}
	/**
	 * No no-argument constructor is declared, so Gson allocates instances without calling this
	 * one, and fields absent from the JSON stay 0 or null.
	 */
	public ActivityModel(int paytype, float maxdiscount, String name,
			float capitalproportion) {
		
		this.paytype = paytype;
		this.maxdiscount = maxdiscount;
		this.name = name;
		this.capitalproportion = capitalproportion;
	}
	
}
