/*
 * Holds an operator type's id and name as settable strings, both null until set; the Context
 * passed to the constructor is kept but not read here.
 */
package com.welnono.onlinerechargeapp;

import android.content.Context;

class OperatorTypeConstants {
    /**
     * Text views that render the object through toString show the type name, or "null" before
     * setOprTypeName has been called.
     */
    public String toString() {
        return this.oprType_name;
    }

    private String oprType_name = null;
    private String oprType_id = null;
    private Context context = null;

    public OperatorTypeConstants(Context context) {
        this.context = context;
    }

    public String getOprTypeName() {
        return oprType_name;
    }

    public void setOprTypeName(String oprType_name) {
        this.oprType_name = oprType_name;
    }

    public String getOprTypeId() {
        return oprType_id;
    }

    public void setOprTypeId(String oprType_id) {
        this.oprType_id = oprType_id;
    }
}
