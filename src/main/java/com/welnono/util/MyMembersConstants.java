/*
 * Holds one member entry as a user id, a username and a balance, all strings; the balance is not
 * parsed, so it comes back exactly as set, or null if it was never set.
 */
package com.welnono.util;

import android.content.Context;

public class MyMembersConstants {

	private String user_id = null;
	private String user_name = null;
	private String balance = null;
	
	private Context context = null;
	
	public MyMembersConstants(Context ctx){
		context = ctx;
	}

	public String getUserID()
	{
		return user_id;
	}

	public void setUserID(String userid)
	{
		this.user_id = userid;
	}
	
	public String getUsername()
	{
		return user_name;
	}

	public void setUsername(String username)
	{
		this.user_name = username;
	}
	
	
	public String getBalance()
	{
		return balance;
	}

	public void setBalance(String bal)
	{
		this.balance = bal;
	}
	
}
