package com.welnono.util;

import android.content.Context;

/**
 * Holds an operator entry. The name is stored in the field cust_name.
 */
public class OperatorConstants {

	private String cust_name = null;
	private String opr_id = null;
	
	private Context context = null;
	
	public OperatorConstants(Context ctx){
		context = ctx;
	}

	public String getOprName()
	{
		return cust_name;
	}

	public void setOprName(String name)
	{
		this.cust_name = name;
	}
	
	public String getOprId()
	{
		return opr_id;
	}

	public void setOprId(String id)
	{
		this.opr_id = id;
	}
	
	/**
	 * Returns the operator name, so text built from this object shows the name. It returns null
	 * before setOprName.
	 */
	@Override public String toString() {
	    return cust_name;
	  }
	
}
