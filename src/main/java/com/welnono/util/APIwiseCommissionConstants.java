package com.welnono.util;

import android.content.Context;

/**
 * Holds one row of the API-wise commission report: a commission row with the API it went through.
 */
public class APIwiseCommissionConstants extends CommissionConstants {

	/**
	 * This is the only field added to the inherited commission row; it is null until setAPI runs.
	 */
	private String api = null;

	public APIwiseCommissionConstants(Context ctx){
		super(ctx);
	}

	public String getAPI()
	{
		return api;
	}

	public void setAPI(String api)
	{
		this.api = api;
	}
}
