/*
 * Holds four payment string fields, each read and written through a plain getter and setter with
 * no checks.
 */
package com.caldevio.kada.store.model;

import com.caldevio.kada.main.model.BaseModel;

public class PaymentModel extends BaseModel {

    /**
     * The fields are package-private, so classes in this package can bypass the accessors; unset
     * fields read as null.
     */
    String payment_id_pay;
    String pay_wap;
    String pay_str;
    String pay_id;

    public String getPayment_id_pay() {
        return payment_id_pay;
    }

    public void setPayment_id_pay(String payment_id_pay) {
        this.payment_id_pay = payment_id_pay;
    }

    public String getPay_wap() {
        return pay_wap;
    }

    public void setPay_wap(String pay_wap) {
        this.pay_wap = pay_wap;
    }

    public String getPay_str() {
        return pay_str;
    }

    public void setPay_str(String pay_str) {
        this.pay_str = pay_str;
    }

    public String getPay_id() {
        return pay_id;
    }

    public void setPay_id(String pay_id) {
        this.pay_id = pay_id;
    }
}
