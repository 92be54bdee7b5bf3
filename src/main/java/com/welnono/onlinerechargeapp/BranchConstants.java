/*
 * Holds one branch's name and id with plain getters and setters; toString returns the name, so an
 * ArrayAdapter showing these objects displays the branch name.
 */
package com.welnono.onlinerechargeapp;

import android.content.Context;

class BranchConstants {
	private String branch_name = null;
	private String branch_id = null;
	private Context context=null;

	public BranchConstants(Context ctx) {
		context = ctx;
	}
	public String getBranchName() {
		return branch_name;
	}
	public void setBranchName(String branch_name) {
		this.branch_name = branch_name;
	}
	public String getBranchId() {
		return branch_id;
	}
	public void setBranchId(String branch_id) {
		this.branch_id = branch_id;
	}

	@Override
	public String toString() {
		return branch_name;
	}
}
