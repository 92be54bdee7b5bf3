package com.welnono.util;

import android.content.Context;

/**
 * Holds one row of the API-wise commission report. Every field is a string and starts null.
 */
public class APIwiseCommissionConstants {

	private String srNo = null;
	private String user = null;
	private String api = null;
	private String operator = null;
	private String amount = null;
	private String commission = null;
	private String percent = null;
	private String balance = null;
	private String datetime = null;

	private Context context = null;

	public APIwiseCommissionConstants(Context ctx){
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

	public String getUser()
	{
		return user;
	}

	public void setUser(String user)
	{
		this.user = user;
	}

	public String getAPI()
	{
		return api;
	}

	public void setAPI(String api)
	{
		this.api = api;
	}

	public String getOperator()
	{
		return operator;
	}

	public void setOperator(String operator)
	{
		this.operator = operator;
	}

	public String getAmount()
	{
		return amount;
	}

	public void setAmount(String amount)
	{
		this.amount = amount;
	}

	public String getCommission()
	{
		return commission;
	}

	public void setCommission(String commission)
	{
		this.commission = commission;
	}

	public String getPercent()
	{
		return percent;
	}

	public void setPercent(String percent)
	{
		this.percent = percent;
	}

	public String getBalance()
	{
		return balance;
	}

	public void setBalance(String balance)
	{
		this.balance = balance;
	}

	public String getDateTime()
	{
		return datetime;
	}

	public void setDateTime(String datetime)
	{
		this.datetime = datetime;
	}
}
