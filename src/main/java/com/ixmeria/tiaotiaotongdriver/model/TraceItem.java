/*
 * A cargo and transport record, used as the base for search and waybill items, whose fields are
 * all strings filled through setters. Most getters map null to "", but cargoId, cargoCd,
 * cargoName, loadPlace and dumpPlace return the stored value as it is. The status predicates and
 * getStatusLabel turn the cargoStatus string into a group or a display label, and subclasses
 * override the label with their own mapping.
 */
package com.ixmeria.tiaotiaotongdriver.model;

public class TraceItem 
{
	private String  cargoId;
	private String  cargoCd;
	private String  cargoName;
	private String  loadPlace;
	private String  dumpPlace;
	private String  freightFee;	
	private String  cargoStatus;
	
	private String  transportId;
	private String  transportCd;
	private String  driverId;
	private String  driverPhoneNo;
	private String  driverName;
	private String  weight;
	private String  volume;
	private String  otherReq;

	public String getCargoId() 
	{
		return cargoId;
	}
	
	public void setCargoId(String  cargoId) { this.cargoId = cargoId; }
	
	public String getCargoCd()
	{
		return cargoCd;
	}

	public void setCargoCd(String cargoCd) { this.cargoCd = cargoCd; }
	
	public String getCargoName()
	{
		return cargoName;
	}

	public void setCargoName(String cargoName) 
	{
		this.cargoName = cargoName;
	}

	public String getLoadPlace()
	{
		return loadPlace;
	}

	public void setLoadPlace(String loadPlace) 
	{
		this.loadPlace = loadPlace;
	}

	public String getDumpPlace()
	{
		return dumpPlace;
	}

	public void setDumpPlace(String dumpPlace) 
	{
		this.dumpPlace = dumpPlace;
	}

	public String getFreightFee()
	{
		return freightFee == null ? "" : freightFee;
	}

	public void setFreightFee(String freightFee) 
	{
		this.freightFee = freightFee;
	}

	public String getCargoStatus()
	{
		return cargoStatus == null ? "" : cargoStatus;
	}

	public void setCargoStatus(String cargoStatus)
	{
		this.cargoStatus = cargoStatus;
	}
	
	public String getTransportId() { return transportId == null ? "" :transportId; }
	
	public void setTransportId(String transportId) { this.transportId = transportId; }
	
	public String getTransportCd() { return transportCd == null ? "" : transportCd; }
	
	public void setTransportCd(String transportCd) { this.transportCd = transportCd; }

	public String getDriverId() { return driverId == null ? "" : driverId; }
	
	public void setDriverId(String driverId) { this.driverId = driverId; }
	
	public String getDriverPhoneNo() { return driverPhoneNo == null ? "" : driverPhoneNo; }
	
	public void setDriverPhoneNo(String driverPhoneNo) { this.driverPhoneNo = driverPhoneNo; }
	
	public String getDriverName() { return driverName == null ? "" :driverName; }
	
	public void setDriverName(String driverName) { this.driverName = driverName; }

	/**
	 * Precondition: setCargoStatus has been called with a non-null value. These predicates call
	 * equals on the raw field rather than on getCargoStatus.
	 */
	public boolean isWaitConfirm()
	{
		return cargoStatus.equals("waitConfirmed");
	}
	
	/**
	 * Groups three statuses as waiting for payment. The same three share the "待支付" label in
	 * getStatusLabel.
	 */
	public boolean isWaitPay()
	{
		return cargoStatus.equals("confirmed") 
			   || cargoStatus.equals("waitPay")
			   || cargoStatus.equals("paying"); 
			   
	}
	
	public String getWeight() { return weight == null ?  "" : weight; }
	
	public void setWeight(String weight) { this.weight = weight; }
	
	public String getVolume() { return volume == null ? "" : volume; }
	
	public void setVolume(String volume) { this.volume = volume; }
	
	public String getOtherReq() { return otherReq == null ? "" : otherReq;}
	
	public void setOtherReq(String otherReq) { this.otherReq = otherReq; }
	
	/**
	 * True only for "transporting", the status that getStatusLabel labels "已配车".
	 */
	public boolean isCarAssigned() 
	{
		return cargoStatus.equals("transporting"); 
	}
	
	/**
	 * An unset status counts as "". Statuses not listed here, such as
	 * "revoked", "closed", "signed" or "completed", give "".
	 */
	public String getStatusLabel()
	{
		String szLabel = "";
		
		switch (getCargoStatus())
		{
			case "waitConfirmed": 
				szLabel = "待确认";	
				break;
				
			case "confirmed": 
			case "waitPay":
			case "paying":
				szLabel = "待支付";	
				break;
				
			// Four statuses, from waitPushed through locked, share one label, and dealed and
			// waitStarted share the next one.
			case "waitPushed":
			case "pushing":
			case "pushed":
			case "locked":
				szLabel = "已付款";
				break;
				
			case "dealed":
			case "waitStarted": 
				szLabel = "待发车"; 
				break;
			
			case "transporting":
				szLabel = "已配车";
				break;
		}
		
		return szLabel;
	}
	
	/**
	 * Both a null field and the literal text "null" give "", so a missing value never shows with
	 * its unit. Otherwise the unit is appended: a volume of "12" gives "12立方".
	 */
	public String getVolumeLabel() {
		return (volume == null || volume.equals("null")) ? "" : getVolume() + "立方";
	}
	
	/**
	 * Follows the same rule for weight: "5" gives "5吨", and null or "null" gives "".
	 */
	public String getWeightLabel() {
		return (weight == null || weight.equals("null")) ? "" : getWeight() + "吨";
	}
}
