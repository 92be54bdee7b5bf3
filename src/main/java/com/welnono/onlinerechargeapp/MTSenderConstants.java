/*
 * Holds one money-transfer record as plain strings, with a getter and setter for each value and
 * the Context passed to the constructor. Every string field starts null and is only ever assigned
 * by its setter, with no checks or conversions. txn_id, sender_name and serviceCharge are public,
 * so callers can read or write them directly as well as through their accessors.
 */
package com.welnono.onlinerechargeapp;

import android.content.Context;

/**
 * Package-private, so only classes in this package can create or use these records.
 */
class MTSenderConstants {

    private String SrNo = null, dateTime = null;
    /**
     * These three fields are public, unlike the rest, and an accessor call and a direct write
     * touch the same value.
     */
    public String txn_id = null, sender_name = null, serviceCharge = null;
    private String mobile = null,  benName = null, benMobile = null, ifscCode = null, accNo = null, mmid = null;
    private String transAmt = null, Remarks = null, acctype = null, statusType = null;
    private String transStatus = null, marchantTransID = null, impsRefNo = null;
    /**
     * The Context is set only by the constructor and no setter replaces it.
     */
    private Context context = null;

    /**
     * Stores the given Context as it is and leaves every other field null until its setter is
     * called.
     */
    public MTSenderConstants(Context ctx){
        context = ctx;
    }

    public String getSrNo() {
        return SrNo;
    }

    public void setSrNo(String SrNo) {
        this.SrNo = SrNo;
    }

    /**
     * getTxnID returns the public txn_id field, so a direct write to that field is visible here.
     */
    public String getTxnID() {
        return txn_id;
    }

    public void setTxnID(String txn_id) {
        this.txn_id = txn_id;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    /**
     * Backed by the public sender_name field; the accessor and direct access return the same
     * value.
     */
    public String getSenderName() {
        return sender_name;
    }

    public void setSenderName(String sender_name) {
        this.sender_name = sender_name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getbenName() {
        return benName;
    }

    public void setbenName(String benName) {
        this.benName = benName;
    }

    public String getbenMobile() {
        return benMobile;
    }

    public void setbenMobile(String benMobile) {
        this.benMobile = benMobile;
    }

    public String getIfscCode() {
        return ifscCode;
    }

    public void setIfscCode(String ifscCode) {
        this.ifscCode = ifscCode;
    }

    public String getAccNo() {
        return accNo;
    }

    public void setAccNo(String accNo) {
        this.accNo = accNo;
    }

    public String getMMID() {
        return mmid;
    }

    public void setMMID(String mmid) {
        this.mmid = mmid;
    }

    public String getTransAmt() {
        return transAmt;
    }

    public void setTransAmt(String transAmt) {
        this.transAmt = transAmt;
    }

    /**
     * Backed by the public serviceCharge field, which callers may also set without this setter.
     */
    public String getServiceCharge() {
        return serviceCharge;
    }

    public void setServiceCharge(String serviceCharge) {
        this.serviceCharge = serviceCharge;
    }

    public String getRemarks() {
        return Remarks;
    }

    public void setRemarks(String Remarks) {
        this.Remarks = Remarks;
    }

    public String getAcctype() {
        return acctype;
    }

    public void setAcctype(String acctype) {
        this.acctype = acctype;
    }

    public String getStatusType() {
        return statusType;
    }

    public void setStatusType(String statusType) {
        this.statusType = statusType;
    }

    public String getTransStatus() {
        return transStatus;
    }

    public void setTransStatus(String transStatus) {
        this.transStatus = transStatus;
    }

    public String getMarchantTransID() {
        return marchantTransID;
    }

    public void setMarchantTransID(String marchantTransID) {
        this.marchantTransID = marchantTransID;
    }

    public String getImpsRefNo() {
        return impsRefNo;
    }

    /**
     * The setter's name, setTransImpsRefNo, does not mirror getImpsRefNo, so callers must use this
     * exact name to store the reference number.
     */
    public void setTransImpsRefNo(String impsRefNo) {
        this.impsRefNo=impsRefNo;
    }

}
