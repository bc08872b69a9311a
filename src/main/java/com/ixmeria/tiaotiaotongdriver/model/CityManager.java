/*
 * Holds one process-wide province map keyed by string. set replaces the reference, and get returns
 * it, or null until set is called.
 */
package com.ixmeria.tiaotiaotongdriver.model;

import java.util.Map;

public class CityManager {
	private Map<String, CityItem>    mProvinces;
	private static CityManager sInstance = new CityManager();

	private CityManager() {}
	
	public static CityManager getInstance() { return sInstance; }
	
	public void set(Map<String, CityItem> provinces) {
		mProvinces = provinces;		
	}
	
	public Map<String, CityItem> get() { return mProvinces; }
	
}
