/*
 * Holds one member row as strings: id, name, username, balance, child count, child balance, total
 * balance, user type, serial number and domain, each null until its setter runs. Only getUserType
 * changes data on the way out; every other getter returns its field exactly as stored.
 */
package com.welnono.util;

import android.content.Context;

public class CDRMmembersConstants {

	private String member_id = null;
	/**
	 * member_name and member_uname are public, so code can assign them directly as well as through
	 * setMemberName and setMemberUname.
	 */
	public String member_name = null;
	public String member_uname = null;
	private String member_bal = null;
	private String userType = null;
	private String SrNo = null;
	private String domain = null;
	private String total_childs = null;
	private String child_bal = null;
	private String total_bal = null;
	
	
	private Context context = null;
	
	public CDRMmembersConstants(Context ctx){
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
	
	
	public String getDomain()
	{
		return domain;
	}

	public void setDomain(String domain)
	{
		this.domain = domain;
	}
	
	
	
	public String getMemberID()
	{
		return member_id;
	}

	public void setMemberID(String member_id)
	{
		this.member_id = member_id;
	}
	
	public String getMemberName()
	{
		return member_name;
	}

	public void setMemberName(String member_name)
	{
		this.member_name = member_name;
	}
	
	public String getMemberUname()
	{
		return this.member_uname;
	}

	public void setMemberUname(String member_uname)
	{
		this.member_uname = member_uname;
	}
	
	public String getTotalChilds()
	{
		return total_childs;
	}

	public void setTotalChilds(String total_childs)
	{
		this.total_childs = total_childs;
	}
	
	public String getChildBal()
	{
		return child_bal;
	}
	
	public void setChildBal(String child_bal)
	{
		this.child_bal = child_bal;
	}
	
	public String getTotalBal()
	{
		return total_bal;
	}

	public void setTotalBal(String total_bal)
	{
		this.total_bal = total_bal;
	}
		
	public String getBalance()
	{
		return member_bal;
	}

	public void setBalance(String member_bal)
	{
		this.member_bal = member_bal;
	}
	
	// Capitalizes the stored user type before returning it
	public String getUserType()
	{
		// Rewrites the stored field, not just the returned value, so "aDMIN" becomes "Admin" and a
		// second call returns the same "Admin". A null type throws NullPointerException, and an
		// empty one throws StringIndexOutOfBoundsException because substring(0, 1) needs at least
		// one character.
		userType = userType.substring(0, 1).toUpperCase()
	               + userType.substring(1).toLowerCase();
		
		return userType;
	}

	public void setUserType(String userType)
	{
		this.userType = userType;
	}
	
}
