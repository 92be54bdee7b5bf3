/*
 * One row of the commission table, holding the serial number, operator, operator id, commission,
 * surcharge, short code and service. All values are strings, filled by MyCommission's loader from
 * the web reply and read by its adapter for display. Every field is null until its setter is
 * called.
 */
package com.welnono.onlinerechargeapp;

import android.content.Context;

class MyCommissionConstants
{
    private String operator_id=null;
    private String operator= null;
    /**
     * Read and written through getCommission and setCommission; it holds the reply's
     * "commission_percent" value.
     */
    private String commision = null;
    private String surcharge = null;
    private String short_code = null;
    private String service = null;
    /**
     * Set by the loader from the row's 1-based position in the reply, not from any server field.
     */
    private String SrNo = null;

    private Context context=null;

    public MyCommissionConstants(Context ctx)
    {
        context=ctx;
    }
    public String getSrNo() {
        return SrNo;
    }

    public void setSrNo(String SrNo) {
        this.SrNo = SrNo;
    }

    public String getOperatorID() {
        return operator_id;
    }

    public void setOperatorID(String operator_id) {
        this.operator_id = operator_id;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getCommission() {
        return commision;
    }

    public void setCommission(String commision) {
        this.commision = commision;
    }

    public String getSurcharge() {
        return surcharge;
    }

    public void setSurcharge(String surcharge) {
        this.surcharge = surcharge;
    }

    public String getShortCode() {
        return short_code;
    }

    public void setShortCode(String short_code) {
        this.short_code = short_code;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }


}
