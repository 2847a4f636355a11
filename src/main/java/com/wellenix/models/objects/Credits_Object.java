/*
 * Plain holder for one credits entry, filled through setters with no checks; the strings stay null
 * until set.
 */
package com.wellenix.models.objects;

/**
 * One entry of the user's credits history as parsed by Credits_ArrayBuilder.
 */
public class Credits_Object {
    /**
     * 0 until setId runs.
     */
    private int id;
    private String status;
    /**
     * Date text as received; nothing here parses or checks it.
     */
    private String transaction_date;
    private String currency;
    /**
     * Stored as text, so the value keeps exactly the form the server sent; nothing here parses it.
     */
    private String amount;

    public void setId(int id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTransaction_date() {
        return transaction_date;
    }

    public void setTransaction_date(String transaction_date) {
        this.transaction_date = transaction_date;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
