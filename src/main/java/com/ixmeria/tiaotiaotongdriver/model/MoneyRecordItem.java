package com.ixmeria.tiaotiaotongdriver.model;

/**
 * One account transaction, with its date and time shown apart.
 */
public class MoneyRecordItem
{
	private String mszId         = "";
	private String mszCreateDate = "";
	private String mszRemark     = "";
	private String mszAmount     = "";
	private String mszType       = "";
	
	public void setId(String szId) { mszId = szId; }
	
	public void setCreateDate(String szCreateDate) { mszCreateDate = szCreateDate; }
	
	/**
	 * The part of createDate ("yyyy-MM-dd HH:mm:ss") before the space, or all of it if it has none.
	 */
	public String getDateLabel()
	{
		int nSpace = mszCreateDate.indexOf(' ');
		return nSpace < 0 ? mszCreateDate : mszCreateDate.substring(0, nSpace);
	}
	
	/**
	 * The part of createDate after the space, or "" if it has none.
	 */
	public String getTimeLabel()
	{
		int nSpace = mszCreateDate.indexOf(' ');
		return nSpace < 0 ? "" : mszCreateDate.substring(nSpace + 1);
	}
	
	public String getRemark() { return mszRemark; }
	
	public void setRemark(String szRemark) { mszRemark = szRemark; }
	
	public String getAmount() { return mszAmount; }
	
	public void setAmount(String szAmount) { mszAmount = szAmount; }
	
	/**
	 * The transaction type: "0" recharge, "1" withdraw.
	 */
	public void setType(String szType) { mszType = szType; }
}
