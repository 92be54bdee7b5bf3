/*
 * Holds an operator name and id, both null until set; toString returns the name, so text
 * renderings of the object show it rather than the id.
 */
package com.welnono.util;

import android.content.Context;

public class TransactionConstant {

	private String opr_name = null;
	private String opr_id = null;
	
	private Context context = null;
	
	public TransactionConstant(Context ctx){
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
	
	@Override public String toString() {
	    return opr_name;
	  }
	
}
