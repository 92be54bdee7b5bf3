/*
 * Holds one operator option as a name and an id; getStatusName and getStatusId return the operator
 * name and id, and toString gives the name, or null if none has been set.
 */
package com.welnono.util;

import android.content.Context;

public class RechargePlanOperator {

	private String operator_name = null;
	private String operator_id = null;
	
	private Context context = null;
	
	public RechargePlanOperator(Context ctx){
		context = ctx;
	}

	public String getStatusName()
	{
		return operator_name;
	}

	public void setStatusName(String name)
	{
		this.operator_name = name;
	}
	
	public String getStatusId()
	{
		return operator_id;
	}

	public void setStatusId(String id)
	{
		this.operator_id = id;
	}
	
	@Override public String toString() {
	    return operator_name;
	  }
	
}
