/*
 * Holds one recharge plan as an amount, a data value and a description, all strings returned
 * exactly as stored.
 */
package com.welnono.util;

import android.content.Context;

public class RechargePlansConstants {

	private String plan_amount = null;
	private String plan_data = null;
	private String plan_description = null;
	
	private Context context = null;
	
	public RechargePlansConstants(Context ctx){
		context = ctx;
	}

	public String getPlanAmount()
	{
		return plan_amount;
	}

	public void setPlanAmount(String amount)
	{
		this.plan_amount = amount;
	}
	
	public String getPlanData()
	{
		return plan_data;
	}

	public void setPlanData(String data)
	{
		this.plan_data = data;
	}
	
	/**
	 * The getter is spelled getPlandescription with a lowercase d while the setter is
	 * setPlanDescription; both use plan_description.
	 */
	public String getPlandescription()
	{
		return plan_description;
	}

	public void setPlanDescription(String desc)
	{
		this.plan_description = desc;
	}
	
}
