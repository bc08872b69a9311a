/*
 * Keeps one instance, built when the class loads, behind a private constructor, so every reader
 * and writer shares the same object from getInstance. The fields are plain strings with no
 * checking or locking; a read returns whatever the last setter stored, or "" until a setter has
 * run.
 */
package com.ixmeria.tiaotiaotongdriver.model;

/**
 * Single shared record of the driver's membership. The first five fields come from
 * UserMemberRequest, the name, level and fee from MemberInfoRequest. All start as "".
 */
public class MemberInfo {
    /**
     * Starting at "" rather than null lets readers call String methods before any request has
     * filled the record.
     */
    private String mszUserMemberId	= "";
    private String mszMemberId		= "";
    private String mszFeeRate		= "";
    private String mszEffectiveDate	= "";
    private String mszExpiryDate	= "";
    
    private String mszMemberName	= "";
    private String mszLevel			= "";
    private String mszFee			= "";
    
    /**
     * Built eagerly, so getInstance never returns null.
     */
    private static MemberInfo sMemberInfo = new MemberInfo();
    
    private MemberInfo() {
    	
    }
    
    public static MemberInfo getInstance()
    { 
    	return sMemberInfo;	
    }
    
    public String getUserMemberId() { return mszUserMemberId; }
    
    public void setUserMemberId(String szUserMemberId) { mszUserMemberId = szUserMemberId; }
    
    public String getMemberId() { return mszMemberId; }
    
    public void setMemberId(String szMemberId) { mszMemberId = szMemberId; }
    
    public String getFeeRate() { return mszFeeRate; }
    
    public void setFeeRate(String szFeeRate) { mszFeeRate = szFeeRate; }
    
    public String getEffectiveDate() { return mszEffectiveDate; }
    
    public void setEffectiveDate(String szEffectiveDate) { mszEffectiveDate = szEffectiveDate; }
    
    public String getExpiryDate() { return mszExpiryDate; }
    
    public void setExpiryDate(String szExpiryDate) { mszExpiryDate = szExpiryDate; }
    
    public String getMemberName() { return mszMemberName; }
    
    public void setMemberName(String szMemberName) { mszMemberName = szMemberName; }
    
    /**
     * "1", "2" or "3" once loaded.
     */
    public String getLevel() { return mszLevel; }
    
    /**
     * Stores the value as given; nothing limits it to the three levels.
     */
    public void setLevel(String szLevel) { mszLevel = szLevel; }
    
    /**
     * The fee for extending the current level.
     */
    public String getFee() { return mszFee; }
    
    public void setFee(String szFee) { mszFee = szFee; }
}
