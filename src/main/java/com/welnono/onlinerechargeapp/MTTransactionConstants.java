/*
 * Holds one money-transfer transaction record as strings, each with a getter and setter. Every
 * field stays null until set, and values are stored exactly as given, with no parsing or checking.
 * txn_id and amt are public, so they can be set directly as well as through setTxnID and setAmt.
 */
package com.welnono.onlinerechargeapp;

import android.content.Context;

//holds the data of one money transfer transaction
class MTTransactionConstants {

    private String SrNo = null;
    private String sender_name = null;
    /**
     * Public, so reading or writing the field directly gives the same value as getTxnID and
     * setTxnID.
     */
    public String txn_id= null;
    public String amt= null;
    private String surcharge = null;
    private String totalCost = null;
    private String yourCost = null;
    private String commission = null;
    private String prevamt = null;
    private String avaiAmt = null;
    private String status= null;
    private String dateTime = null;

    /**
     * The constructor stores this Context, but none of its methods use it. An instance holds
     * a reference to whatever Context is passed in.
     */
    private Context context = null;

    /**
     * The Context is only kept in the context field; no member here reads it.
     */
    public MTTransactionConstants(Context ctx) {
        context = ctx;
    }

    public String getSrNo() {
        return SrNo;
    }
    public void setSrNo(String SrNo) {
        this.SrNo = SrNo;
    }

    public String getSenderName() {
        return sender_name;
    }
    public void setSenderName(String sender_name) {
        this.sender_name = sender_name;
    }

    public String getTxnID() {
        return txn_id;
    }
    public void setTxnID(String txn_id) {
        this.txn_id = txn_id;
    }

    public String getAmt() {
        return amt;
    }
    public void setAmt(String amt) {
        this.amt = amt;
    }

    /**
     * Amounts such as surcharge, totalCost and prevamt are kept as raw strings, so any arithmetic
     * needs the caller to parse them.
     */
    public String getSurcharge() {return surcharge;}
    public void setSurcharge(String surcharge) {
        this.surcharge = surcharge;
    }

    public String getTotalCost() {return totalCost;}
    public void setTotalCost(String totalCost) {
        this.totalCost = totalCost;
    }

    public String getYourCost() {
        return yourCost;
    }
    public void setYourCost(String yourCost) {
        this.yourCost = yourCost;
    }

    public String getCommssion() {return commission;}
    public void setCommssion(String commission) {
        this.commission = commission;
    }

    public String getPrevAmt() {return prevamt;}
    public void setPrevAmt(String prevamt) {
        this.prevamt = prevamt;
    }

    public String getAvailAmt() {return avaiAmt;}
    public void setAvailAmt(String avaiAmt) {
        this.avaiAmt = avaiAmt;
    }

    public String getStatus() {return status;}
    public void setStatus(String status) {
        this.status = status;
    }

    public String getDateTime() {return dateTime;}
    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

}
