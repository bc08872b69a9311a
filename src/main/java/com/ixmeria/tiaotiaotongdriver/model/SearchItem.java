/*
 * A search-result cargo item that adds shipper contact details and a date window to TraceItem,
 * with getters that map null to "". It replaces the inherited status label with its own mapping,
 * in which nine statuses, from waitConfirmed through closed, share one label.
 */
package com.ixmeria.tiaotiaotongdriver.model;

public class SearchItem extends TraceItem {
	private String deliverUserName    ;
	private String deliverPhone;
	private String earliestDate;
	private String latestDate;
	
	public String getDeliverUserName() { return deliverUserName == null ? "" : deliverUserName; }
	
	public void  setDeliverUserName(String deliverUserName) { this.deliverUserName = deliverUserName; }
	
	public String getDeliverPhone() { return deliverPhone == null ? "" : deliverPhone; }
	
	public void setDeliverPhone(String deliverPhone) { this.deliverPhone = deliverPhone; }
	
	public String getEarliestDate() { return earliestDate == null ? "" : earliestDate; }
	
	public void setEarliestDate(String earliestDate) { this.earliestDate = earliestDate; }
	
	public String getLatestDate() { return latestDate == null ? "" : latestDate; }
	
	public void setLatestDate(String latestDate) { this.latestDate = latestDate; } 

	/**
	 * Every status that TraceItem labels is listed again here, so the inherited value survives
	 * only for unlisted statuses, where it is "". Example: "paying" gives "待支付" in TraceItem but
	 * becomes "未成交" here.
	 */
	public String getStatusLabel() {
		String szLabel = super.getStatusLabel();
		
		String status = getCargoStatus();
		switch(status) 
		{
		case "waitConfirmed": 
		case "confirmed":
		case "waitPay":
		case "paying":
		case "waitPushed":
		case "pushing":
		case "pushed":
		case "revoked":
		case "closed":
			szLabel = "未成交"; break;
			
		case "locked": szLabel = "已抢单"; break;
		case "dealed": szLabel = "已成交"; break;
		case "waitStarted": szLabel = "待发车"; break;
		case "transporting": szLabel = "运输中"; break;
		case "signed": 
		case "completed": szLabel = "已完成"; break;
		}
		return szLabel;
	}
	
	/**
	 * These checks go through getCargoStatus, so an unset status gives false instead of throwing.
	 */
	public boolean isLocked() {
		return getCargoStatus().equals("locked"); 
	}
	
	public boolean isWaitTransport() {
		return getCargoStatus().equals("waitStarted");
	}
	
	public boolean isWaitSign() {
		return getCargoStatus().equals("transporting");
	}
}
