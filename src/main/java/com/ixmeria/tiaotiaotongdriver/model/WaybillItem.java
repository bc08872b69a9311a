/*
 * A waybill record that extends TraceItem with order, departure and signing dates plus vehicle
 * details, each getter mapping null to "". It overrides the status label with its own mapping. It
 * also adds helpers that derive a receipt-upload flag and a vehicle-type label from the stored
 * codes.
 */
package com.ixmeria.tiaotiaotongdriver.model;

public class WaybillItem extends TraceItem {

	private String earliestDate;
	private String latestDate;
	private String orderDate;
	private String goDate;
	private String signedDate;
	private String carLength;
	private String carType;
	private String carLicenseNo;
	
	public String getEarliestDate() { return earliestDate == null ? "" : earliestDate; }
	
	public void setEarliestDate(String earliestDate) { this.earliestDate = earliestDate; }
	
	public String getLatestDate() { return latestDate == null ? "" : latestDate; }
	
	public void setLatestDate(String latestDate) { this.latestDate = latestDate; }
	
	public String getOrderDate() { return orderDate == null ? "" : orderDate; }
	
	public void setOrderDate(String orderDate) { this.orderDate = orderDate; }
	
	public String getGoDate() { return goDate == null ? "" : goDate ; }
	
	public void setGoDate(String goDate) { this.goDate = goDate; }
	
	public String getSignedDate() { return signedDate == null ? "" : signedDate; }
	
	public void setSignedDate(String signedDate) { this.signedDate = signedDate; }
	
	/**
	 * The unit is appended even when the length is unset, so null gives "米" rather than "". A
	 * length of "9.6" gives "9.6米".
	 */
	public String getCarLength() { return (carLength == null ? "" : carLength) + "米"; }
	
	public void setCarLength(String carLength) { this.carLength = carLength; }
	
	public String getCarType() { return carType == null ? "" : carType; }
	
	public void setCarType(String carType) { this.carType = carType; }
	
	public String getCarLicenseNo() { return carLicenseNo == null ? "" :carLicenseNo ; }
	
	public void setCarLicenseNo(String carLicenseNo) { this.carLicenseNo = carLicenseNo; }
	
	/**
	 * True for the two final statuses, signed and completed, which getStatusLabel also maps to one
	 * shared label.
	 */
	public boolean isNeedUploadReceipt() {
		String status = getCargoStatus();
		return status.equals("signed") || status.equals("completed");
	}
	
	/**
	 * Same status grouping as SearchItem.getStatusLabel(), with different labels for
	 * "transporting", "signed" and "completed".
	 */
	public String getStatusLabel() {
		// Every status that TraceItem labels is listed again below, so the inherited value
		// survives only for unlisted statuses, where it is "". Example: "dealed" gives "待发车" in
		// TraceItem but becomes "已成交" here.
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
		case "transporting": szLabel = " 运输中"; break;
		case "signed": 
		case "completed": szLabel = "上传收货人"; break;
		}
		return szLabel;
	}
	
	/**
	 * Reads the raw carType field, so setCarType must have been called with a non-null value
	 * first, because a switch on a null String throws NullPointerException. Codes other than the
	 * four listed give "".
	 */
	public String getCarTypeLabel() {
		String label = "";
		
		switch(carType) 
		{
		case "flatcar": label  = "平板车"; break;
		case "highcar": label  = "高拦车"; break;
		case "semicar": label  = "半挂车"; break;
		case "vancar": label   = "厢式车"; break;
		}
		
		return label;
	}
}
