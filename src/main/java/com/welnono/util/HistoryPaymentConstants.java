/*
 * Pairs a payment history status name with its id, both null until set; toString yields the name,
 * so rendering the object as text shows the name rather than the id.
 */
package com.welnono.util;

import android.content.Context;

public class HistoryPaymentConstants {

	private String status_name = null;
	private String status_id = null;
	
	private Context context = null;
	
	public HistoryPaymentConstants(Context ctx){
		context = ctx;
	}

	public String getStatusName()
	{
		return status_name;
	}

	public void setStatusName(String name)
	{
		this.status_name = name;
	}
	
	public String getStatusId()
	{
		return status_id;
	}

	public void setStatusId(String id)
	{
		this.status_id = id;
	}
	
	@Override public String toString() {
	    return status_name;
	  }
	
}
