/*
 * Holds one traffic option as a name and an id, reached through the T-suffixed accessors such as
 * getStatusNameT; toString returns the name, which is null until setStatusNameT runs.
 */
package com.welnono.util;

import android.content.Context;

public class RechargePlanTraffic {

	private String traffic_name = null;
	private String traffic_id = null;
	
	private Context context = null;
	
	public RechargePlanTraffic(Context ctx){
		context = ctx;
	}

	public String getStatusNameT()
	{
		return traffic_name;
	}

	public void setStatusNameT(String name)
	{
		this.traffic_name = name;
	}
	
	public String getStatusIdT()
	{
		return traffic_id;
	}

	public void setStatusIdT(String id)
	{
		this.traffic_id = id;
	}
	
	@Override public String toString() {
	    return traffic_name;
	  }
	
}
