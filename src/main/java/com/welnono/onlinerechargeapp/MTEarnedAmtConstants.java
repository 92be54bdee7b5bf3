/*
 * A plain holder for one row of earned-amount data. Each setter stores the given string as it is,
 * and the matching getter returns it unchanged, with no parsing, trimming or checks. A field that
 * is never set reads back as null.
 */
package com.welnono.onlinerechargeapp;

import android.content.Context;

// holds one row of the agent's earned amount (commission on a top-up)
class MTEarnedAmtConstants {

    private String SrNo = null;
    private String agentName = null;
    private String topupID = null;
    private String balance = null;
    private String commission = null;
    /**
     * The percentage is kept as text in whatever format the setter received. Any arithmetic with
     * it, or with commission or balance, needs the caller to parse it first.
     */
    private String percentage = null;
    private String dateTime = null;
    private Context context = null;

    /**
     * The only constructor needs a Context, and every row field must be set afterwards through the
     * setters.
     */
    public MTEarnedAmtConstants(Context ctx) {
        context = ctx;
    }

    public String getSrNo() {
        return SrNo;
    }
    public void setSrNo(String SrNo) {
        this.SrNo = SrNo;
    }
    public String getAgentName() {
        return agentName;
    }
    public void setAgentName(String agentName) {
        this.agentName = agentName;
    }
    public String getTopupID() {
        return topupID;
    }
    public void setTopupID(String topupID) {
        this.topupID = topupID;
    }
    public String getBalance() {
        return balance;
    }
    public void setBalance(String balance) {
        this.balance = balance;
    }
    public String getCommission() {
        return commission;
    }
    public void setCommission(String commission) {
        this.commission = commission;
    }
    public String getPercentage() {
        return percentage;
    }
    public void setPercentage(String percentage) {
        this.percentage = percentage;
    }
    public String getDateTime() {
        return dateTime;
    }
    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }
}
