/*
 * Holds one recharge history record: mobile number, operator name, transaction id, operator
 * reference, date, status, balance, recharge id, amount, cost and serial number. Every field is a
 * string stored exactly as set, and its getter returns null until that setter runs.
 */
package com.welnono.util;

import android.content.Context;

public class HistoryRechargeConstants {

	private String rec_mobnumber = null;
	private String rec_optrname = null;
	private String rec_trans_id = null;
	private String rec_optr_ref = null;
	private String rec_date = null;
	private String rec_status = null;
	private String balance = null;
	private String rechargeID = null;
	private String recharge_amount = null;
	private String yourCost = null;
	private String OprName = null;
	private String SrNo = null;
	
	Context context;
	
	public HistoryRechargeConstants(Context ctx){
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
	

	
	public String getRechargeID()
	{
		return rechargeID;
	}
	
	public void setRechargeID(String rechargeID)
	{
		this.rechargeID = rechargeID;
	}
	
	/**
	 * Cost, balance and amount are kept as text with no parsing, so a value such as "12.50" comes
	 * back exactly as it was set.
	 */
	public String getYourCost()
	{
		return yourCost;
	}

	public void setYourCost(String yourCost)
	{
		this.yourCost = yourCost;
	}
	
	
	public String getBalance()
	{
		return balance;
	}
	
	public void setBalance(String balance)
	{
		this.balance = balance;
	}
	
	public String getRecMobNo()
	{
		return rec_mobnumber;
	}
	
	public void setRecMobNo(String recmobno)
	{
		this.rec_mobnumber = recmobno;
	}
	
	public String getOptrName()
	{
		return rec_optrname;
	}

	public void setOptrName(String name)
	{
		this.rec_optrname = name;
	}
	
	public String getRecAmount()
	{
		return recharge_amount;
	}

	public void setRecAmount(String recamount)
	{
		this.recharge_amount = recamount;
	}
	
	
	public String getTransId()
	{
		return rec_trans_id;
	}

	public void setTransId(String txnid)
	{
		this.rec_trans_id = txnid;
	}
	
	/**
	 * The operator reference accessors are spelled getoptrrefNo and setoptrrefNo, all lowercase at
	 * the start, and callers must use those exact names.
	 */
	public String getoptrrefNo()
	{
		return rec_optr_ref;
	}

	public void setoptrrefNo(String optrrefno)
	{
		this.rec_optr_ref = optrrefno;
	}


	public String getRec_date()
	{
		return rec_date;
	}

	/**
	 * The setter is named setRecdDate while the getter is getRec_date; both read and write
	 * rec_date.
	 */
	public void setRecdDate(String recdate)
	{
		this.rec_date = recdate;
	}
	
	public String getRecStatus()
	{
		return rec_status;
	}

	public void setRecStatus(String recstatus)
	{
		this.rec_status = recstatus;
	}
	
}
