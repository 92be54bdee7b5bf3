package com.welnono.util;

import android.content.Context;

/**
 * Holds one operator entry, a name and an id. Both start null.
 */
public class OperatorConstants {

	private String opr_name = null;
	private String opr_id = null;
	
	private Context context = null;
	
	public OperatorConstants(Context ctx){
		context = ctx;
	}

	public String getOprName()
	{
		return opr_name;
	}

	public void setOprName(String name)
	{
		this.opr_name = name;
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
	    return opr_name;
	  }
	
}
