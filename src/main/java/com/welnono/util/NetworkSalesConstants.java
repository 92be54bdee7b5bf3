/*
 * Holds one sales summary row: serial number, operator name, API name, transaction count, amount
 * and commission. Every value is a string, so counts and money come back exactly as set, and any
 * arithmetic needs the caller to parse them first.
 */
package com.welnono.util;

import android.content.Context;

public class NetworkSalesConstants {

	private String srNo = null;
	private String opr_name = null;
	private String api_name = null;
	private String transactions = null;
	private String amount = null;
	private String commission = null;
	
	private Context context = null;
	
	public NetworkSalesConstants(Context ctx){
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
	 * api_name and opr_name have separate accessor pairs, getAPIName and getOprName, so one row
	 * records both the API and the operator.
	 */
	public String getAPIName()
	{
		return api_name;
	}

	public void setAPIName(String api_name)
	{
		this.api_name = api_name;
	}
	
	public String getOprName()
	{
		return opr_name;
	}

	public void setOprName(String opr_name)
	{
		this.opr_name = opr_name;
	}	
	
	public String getTransactions()
	{
		return transactions;
	}

	public void setTransactions(String transactions)
	{
		this.transactions = transactions;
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
	
}
