/*
 * Holds one beneficiary record: serial number, beneficiary number and name, bank name, IFSC code,
 * account number, MobileMMIAadharNo, and IMPS, NEFT and delete statuses. Each is a plain string
 * that is neither checked nor converted, and a getter returns null until its setter runs.
 */
package com.welnono.util;

import android.content.Context;

public class MTBenificiaryConstants {

	private String SrNo = null;
	private String BenNo = null;
	private String BenName = null;
	/**
	 * BankName is public, so it can be assigned directly without going through setBankName.
	 */
	public String BankName = null;
	private String IFSCcode = null;
	private String AccNo = null;
	private String MobileMMIAadharNo = null;
	/**
	 * The status fields are kept as strings, so whatever flag text a caller sets is returned
	 * unchanged.
	 */
	private String IMPSIfscStatus = null;
	private String NEFTstatus = null;
	private String DeleteStatus = null;
	
	
	private Context context = null;
	
	public MTBenificiaryConstants(Context ctx){
		context = ctx;
	}

	public String getSrNo()
	{
		return SrNo;
	}

	public void setSrNo(String SrNo)
	{
		this.SrNo = SrNo;
	}
	
	public String getBenNo()
	{
		return BenNo;
	}

	public void setBenNo(String BenNo)
	{
		this.BenNo = BenNo;
	}
	
	public String getBenName()
	{
		return BenName;
	}

	public void setBenName(String BenName)
	{
		this.BenName = BenName;
	}
	
	public String getBankName()
	{
		return BankName;
	}

	public void setBankName(String BankName)
	{
		this.BankName = BankName;
	}

	public String getIFSCcode()
	{
		return IFSCcode;
	}

	public void setIFSCcode(String IFSCcode)
	{
		this.IFSCcode = IFSCcode;
	}
	
	public String getAccNo()
	{
		return AccNo;
	}

	public void setAccNo(String AccNo)
	{
		this.AccNo = AccNo;
	}
	
	
	public String getMobileMMIAadharNo()
	{
		return MobileMMIAadharNo;
	}

	public void setMobileMMIAadharNo(String MobileMMIAadharNo)
	{
		this.MobileMMIAadharNo = MobileMMIAadharNo;
	}
	
	public String getIMPSIfscStatus()
	{
		return IMPSIfscStatus;
	}

	public void setIMPSIfscStatus(String IMPSIfscStatus)
	{
		this.IMPSIfscStatus = IMPSIfscStatus;
	}
	
	
	public String getNEFTstatus()
	{
		return NEFTstatus;
	}

	/**
	 * This setter spells NEFTStatus with a capital S while the getter is getNEFTstatus; both use
	 * the same NEFTstatus field.
	 */
	public void setNEFTStatus(String NEFTstatus)
	{
		this.NEFTstatus = NEFTstatus;
	}
	
	public String getDeleteStatus()
	{
		return DeleteStatus;
	}

	public void setDeleteStatus(String DeleteStatus)
	{
		this.DeleteStatus = DeleteStatus;
	}
	
}
