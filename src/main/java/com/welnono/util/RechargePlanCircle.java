/*
 * Holds one circle option as a name and an id. The accessors are named StatusName and StatusId but
 * read and write the circle fields, and toString returns the circle name.
 */
package com.welnono.util;

import android.content.Context;

public class RechargePlanCircle {

	private String circle_name = null;
	private String circle_id = null;
	
	private Context context = null;
	
	public RechargePlanCircle(Context ctx){
		context = ctx;
	}

	public String getStatusName()
	{
		return circle_name;
	}

	public void setStatusName(String name)
	{
		this.circle_name = name;
	}
	
	public String getStatusId()
	{
		return circle_id;
	}

	public void setStatusId(String id)
	{
		this.circle_id = id;
	}
	
	@Override public String toString() {
	    return circle_name;
	  }
	
}
