/*
 * Holds one sender record: serial number, name, id, mobile number, date of birth, city and state.
 * All are strings stored unchanged, so the date of birth keeps whatever format the caller
 * supplied.
 */
package com.welnono.util;

import android.content.Context;

public class MT_All_SenderConstants {

	private String SrNo = null;
	private String sender_name = null;
	private String sender_id = null;
	/**
	 * senderMobile is public, so it can be read or written without the accessors, and both routes
	 * see the same value.
	 */
	public String senderMobile = null;
	private String dob = null;
	private String city = null;
	private String state = null;
	
	private Context context = null;
	
	public MT_All_SenderConstants(Context ctx){
		context = ctx;
	}

	public String getSrNo()
	{
		return SrNo;
	}

	public void setSrNo(String SrNo)
	{
		this.SrNo = SrNo;
	}
	

	public String getSenderName()
	{
		return sender_name;
	}

	public void setSenderName(String sender_name)
	{
		this.sender_name = sender_name;
	}
	
	public String getSenderID()
	{
		return sender_id;
	}

	public void setSenderID(String sender_id)
	{
		this.sender_id = sender_id;
	}
	
	
	public String getSenderMobile()
	{
		return senderMobile;
	}

	public void setSenderMobile(String senderMobile)
	{
		this.senderMobile = senderMobile;
	}
	
	public String getDOB()
	{
		return dob;
	}

	public void setDOB(String dob)
	{
		this.dob = dob;
	}
	
	public String getCity()
	{
		return city;
	}

	public void setCity(String city)
	{
		this.city = city;
	}
	
	public String getState()
	{
		return state;
	}

	public void setState(String state)
	{
		this.state = state;
	}
	
}
