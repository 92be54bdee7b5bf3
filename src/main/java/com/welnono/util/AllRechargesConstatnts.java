/*
 * A mutable holder for one all-recharges row. Callers fill it one field at a time through the
 * setters and read it back through the getters. Values are stored and returned exactly as given,
 * with no parsing, trimming or checks, so status, amount and date keep whatever text the setter
 * received.
 */
package com.welnono.util;

import android.content.Context;

/**
 * Holds one row of the all recharges report. Every field is a string and starts null.
 */
public class AllRechargesConstatnts {

	private String srNo = null;
	private String recharge_id = null;
	private String operator = null;
	private String api = null;
	private String status = null;
	private String mobile = null;
	private String txn_id = null;
	/**
	 * The amount is text. Sorting or summing rows means the caller has to parse it, and a
	 * non-numeric value is stored without complaint.
	 */
	private String amount = null;
	private String usertype = null;
	private String userid = null;
	private String username = null;
	private String reseller = null;
	/**
	 * The date is kept in whatever format the setter receives. No date parsing happens here.
	 */
	private String date = null;

	private Context context = null;

	public AllRechargesConstatnts(Context ctx){
		context = ctx;
	}

	public String getSrNo()
	{
		return srNo;
	}

	public void setSrNo(String srNo)
	{
		this.srNo = srNo;
	}

	/**
	 * The accessor names differ from the field names in three cases: recharge_id uses RechargeID,
	 * txn_id uses TxnID and usertype uses UserType. Search by the method name.
	 */
	public String getRechargeID()
	{
		return recharge_id;
	}

	public void setRechargeID(String recharge_id)
	{
		this.recharge_id = recharge_id;
	}

	public String getOperator()
	{
		return operator;
	}

	public void setOperator(String operator)
	{
		this.operator = operator;
	}

	public String getAPI()
	{
		return api;
	}

	public void setAPI(String api)
	{
		this.api = api;
	}

	public String getStatus()
	{
		return status;
	}

	public void setStatus(String status)
	{
		this.status = status;
	}

	public String getMobile()
	{
		return mobile;
	}

	public void setMobile(String mobile)
	{
		this.mobile = mobile;
	}

	public String getTxnID()
	{
		return txn_id;
	}

	public void setTxnID(String txn_id)
	{
		this.txn_id = txn_id;
	}

	public String getAmount()
	{
		return amount;
	}

	public void setAmount(String amount)
	{
		this.amount = amount;
	}

	public String getUserType()
	{
		return usertype;
	}

	public void setUserType(String usertype)
	{
		this.usertype = usertype;
	}

	public String getUserid()
	{
		return userid;
	}

	public void setUserid(String userid)
	{
		this.userid = userid;
	}

	public String getUsername()
	{
		return username;
	}

	public void setUsername(String username)
	{
		this.username = username;
	}

	public String getReseller()
	{
		return reseller;
	}

	public void setReseller(String reseller)
	{
		this.reseller = reseller;
	}

	public String getDate()
	{
		return date;
	}

	public void setDate(String date)
	{
		this.date = date;
	}
}
