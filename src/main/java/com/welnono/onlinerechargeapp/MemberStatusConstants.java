/*
 * A holder that pairs a member-status name with its id. toString returns the name, so a list or
 * spinner adapter shows the name as its text. Both fields are null until they are set.
 */
package com.welnono.onlinerechargeapp;

import android.content.Context;

class MemberStatusConstants {

    private String MemberStatus_name=null;
    private String MemberStatus_id= null;

    private Context context=null;

    public MemberStatusConstants(Context ctx)
    {
        context=ctx;
    }


    public String getMemberStatusName() {
        return MemberStatus_name;
    }

    public void setMemberStatusName(String MemberStatus_name) {
        this.MemberStatus_name = MemberStatus_name;
    }

    public String getMemberStatusId() {
        return MemberStatus_id;
    }

    public void setMemberStatusId(String MemberStatus_id) {
        this.MemberStatus_id = MemberStatus_id;
    }

    /**
     * Returns the raw name, which is null if setMemberStatusName was never called.
     */
    public String toString()
    {
        return MemberStatus_name;
    }


}
