/*
 * Holds one shared set of account, vehicle, pricing and certification values, all kept as strings
 * except a Boolean corporate flag. They are reached through a single instance that is created
 * eagerly. Callers fill it with setters and read it back with getters, and no method checks,
 * converts or copies the values it is given. Most fields start as the empty string, but the
 * available funds and the corporate flag start as null, so readers must handle both cases.
 */
package com.ixmeria.tiaotiaotongdriver.model;

public class OwnerInfo {
    private String mszUserId 	= "";
    private String mszPassword	= "";
    private String mszCaptcha	= "";
    private String mszUserName	= "";
    
    private String mszVehicleId = "";
    private String mszLicensePlatNo 	= "";
   
    private String mszCarType			= "";
    private String mszCarBodyLength 	= "";
    private String mszCarLoadWeight 	= "";
    private String mszCarOilConsumption = "";
    private String mszInsurancePayDate	= "";
   
    /**
     * Prices are kept as plain strings with no numeric parsing, so any formatting or validation is
     * the caller's job.
     */
    private String mszCharteredPrice	 	= "";
    private String mszPerTonPrice 		= "";
    private String mszPerCubicPrice 	= "";
    private String mszPerKmPrice 		= "";
    /**
     * Starts as null, unlike the other string fields, so getAvailableFunds returns null until
     * setAvailableFunds is called.
     */
    private String mszAvailableFunds    = null;
    
    private String mszPhoneNo			= "";
    
    /**
     * This boxed Boolean starts as null, so getIsCorp gives three states: unset, true and false.
     * Unboxing it before any set throws NullPointerException.
     */
    private Boolean mbIsCorp 			= null;
    private String  mszStatus		 	= "";
    private String mszCertificateNo 	= "";
    private String mszContact 			= "";
    
    private String mszPhotoType			= "";
    private String mszPhotoUrl			= "";
    
    /**
     * Created when the class is initialised. The private constructor makes getInstance the only
     * way to reach an instance, so every caller reads and writes these same values.
     */
    private static OwnerInfo sOwnerInfo = new OwnerInfo();
    
    private OwnerInfo() {
    	
    }
    
    /**
     * Returns the same object on every call. Nothing in this class resets the fields, so values
     * stay until a setter overwrites them.
     */
    public static OwnerInfo getInstance()
    { 
    	return sOwnerInfo;	
    }
  
    public String getPassword() { return mszPassword; }
    
    public void setPassword(String szPassword) { mszPassword = szPassword; }
    
    public String getCaptcha() { return mszCaptcha; }
    
    public void setCaptcha(String captcha) { mszCaptcha = captcha; }
   
    public String getUserId() { return mszUserId; }
    
    public void setUserId(String szUserId) { mszUserId = szUserId; }
    
    public String getUserName() { return mszUserName; }
    
    public void setUserName(String szUserName) { mszUserName = szUserName; }
    
    public String getPhoneNo() { return mszPhoneNo; }
    
    public void setPhoneNo(String szPhoneNo) { mszPhoneNo = szPhoneNo; }
    
    public Boolean getIsCorp() { return mbIsCorp; }
    
    public void setIsCorp(Boolean bIsCorp) {  mbIsCorp = bIsCorp; }
    
    public String getStatus() { return mszStatus; }
    
    public void setStatus(String szStatus) { mszStatus = szStatus; }

    public String getCertificateNo() { return mszCertificateNo; }
    
    public void setCertificateNo(String szCertificateNo) { mszCertificateNo = szCertificateNo; }

    public String getContact() { return mszContact; }
    
    public void setContact(String szContact) { mszContact = szContact; }
    
    public String getPhotoType() { return mszPhotoType; }
    
    public void setPhotoType(String szPhotoType) { mszPhotoType = szPhotoType; }
    
    public String getPhotoUrl() { return mszPhotoUrl; }
    
    public void setPhotoUrl(String szPhotoUrl) { mszPhotoUrl = szPhotoUrl; }
    
    /**
     * True only when the status equals "through" exactly, with case counted. The initial "" gives
     * false.
     */
    public boolean isCertificatePassed()
    {
    	return mszStatus.equals("through"); 
    }
    
    public String getVehicleId() { return mszVehicleId; }
    
    public void setVehicleId(String szVehicleId) { mszVehicleId = szVehicleId; }
    
    public String getLicensePlatNo() { return mszLicensePlatNo; }
    
    public void setLicensePlatNo(String szLicensePlatNo) { mszLicensePlatNo = szLicensePlatNo; }
    
    public String getCarType() { return mszCarType; }
    
    public void setCarType(String szCarType) { mszCarType = szCarType; }
    
    /**
     * Turns a null passed to setCarBodyLength back into "". All other getters here, apart from
     * getCarLoadWeight, return the stored value as it is, null included.
     */
    public String getCarBodyLength() { return mszCarBodyLength == null ? "": mszCarBodyLength; }
    
    public void setCarBodyLength(String szCarBodyLength) { mszCarBodyLength = szCarBodyLength; }
 
    /**
     * Uses the same null-to-"" mapping as getCarBodyLength.
     */
    public String getCarLoadWeight() { return mszCarLoadWeight == null ? "" : mszCarLoadWeight; }
    
    public void setCarLoadWeight(String szCarLoadWeight) { mszCarLoadWeight = szCarLoadWeight; }
   
    public String getCarOilConsumption() { return mszCarOilConsumption; }
    
    public void setCarOilConsumption(String szCarOilConsumption) { mszCarOilConsumption = szCarOilConsumption; }
   
    public String getInsurancePayDate() { return mszInsurancePayDate; }
    
    public void setInsurancePayDate(String szInsurancePayDate) { mszInsurancePayDate = szInsurancePayDate; }
    
    public String getCharteredPrice() { return mszCharteredPrice; }
    
    public void setCharteredPrice(String szCharteredPrice) { mszCharteredPrice = szCharteredPrice;}
    
    public String getPerTonPrice() { return mszPerTonPrice; }
    
    public void setPerTonPrice(String szPerTonPrice) { mszPerTonPrice = szPerTonPrice; }
   
    public String getPerCubicPrice() { return mszPerCubicPrice; }
    
    public void setPerCubicPrice(String szPerCubicPrice) { mszPerCubicPrice = szPerCubicPrice; }
    
    public String getPerKmPrice() { return mszPerKmPrice; }
    
    public void setPerKmPrice(String szPerKmPrice) { mszPerKmPrice = szPerKmPrice; }
    
    /**
     * Passing null returns the field to its initial unset state.
     */
    public void setAvailableFunds(String szFunds){ mszAvailableFunds = szFunds; }
    
    public String getAvailableFunds(){ return mszAvailableFunds; }
}
