/*
 * Holds one API entry as a name and an id, both null until set; toString returns the name, so any
 * display that renders these objects as text shows the API name.
 */
package com.welnono.util;

import android.content.Context;

public class APIconstants {

	private String api_name = null;
	private String api_id = null;
	
	private Context context = null;
	
	public APIconstants(Context ctx){
		context = ctx;
	}

	public String getAPIName()
	{
		return api_name;
	}

	public void setAPIName(String name)
	{
		this.api_name = name;
	}
	
	public String getAPIId()
	{
		return api_id;
	}

	public void setAPIId(String id)
	{
		this.api_id = id;
	}
	
	@Override public String toString() {
	    return api_name;
	  }
	
}
