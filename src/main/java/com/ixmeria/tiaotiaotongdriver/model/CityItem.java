package com.ixmeria.tiaotiaotongdriver.model;

import java.util.Map;

/**
 * One province, city or district. The region code stays null until set, which ProvinceActivity uses
 * to tell its "全国" entry apart. The children stay null until the level below has been loaded.
 */
public class CityItem {
	private String mszRegionCode;
	private String mszParentCode;
	private String mszRegionName;
	private int    mnType;
	private String mszAbbName;
	private String mszZipCode;
	private Map<String, CityItem> mChildren;

	public String getRegionCode() { return mszRegionCode; }
	
	public void setRegionCode(String szRegionCode) { mszRegionCode = szRegionCode; }
	
	public void setParentCode(String szParentCode) { mszParentCode = szParentCode; }
	
	public String getRegionName() { return mszRegionName; }
	
	public void setRegionName(String szRegionName) { mszRegionName = szRegionName; }
	
	public void setType(int nType) { mnType = nType; }
	
	public String getAbbName() { return mszAbbName; }
	
	public void setAbbName(String szAbbName) { mszAbbName = szAbbName; }
	
	public void setZipCode(String szZipCode) { mszZipCode = szZipCode; }
	
	public Map<String, CityItem> getChildren() { return mChildren; }
	
	/**
	 * Keeps the caller's map itself, not a copy.
	 */
	public void setChildren(Map<String, CityItem> children) { mChildren = children; }
}
