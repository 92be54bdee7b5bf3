package com.welnono.onlinerechargeapp;

import android.content.Context;

class MemberStatusConstants {

    private String MemberType_name=null;
    private String MemberType_id= null;

    private Context context=null;

    public MemberStatusConstants(Context ctx)
    {
        context=ctx;
    }


    public String getMemberTypeName() {
        return MemberType_name;
    }

    public void setMemberTypeName(String MemberType_name) {
        this.MemberType_name = MemberType_name;
    }

    public String getMemberTypeId() {
        return MemberType_id;
    }

    public void setMemberTypeId(String MemberType_id) {
        this.MemberType_id = MemberType_id;
    }

    public String toString()
    {
        return MemberType_name;
    }


}
