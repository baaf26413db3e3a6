/*
 * Write-only record of one contact or call entry. It has setters but no getters, so it is filled
 * field by field.
 */
package com.quavito.oneloan.entity;

/**
 * A phone or SIM contact, or a call-log entry.
 */
public class AddressBookEntity {

    private String mContactsId;
    private String mContactsName;
    private String mContactsNumber;
    /**
     * Contact count, stored as text.
     */
    private String times_contacted;
    /**
     * Last-contact time, stored as text.
     */
    private String last_time_contacted;
    /** "本地" or "SIM卡". */
    private String source;
    /** Call type label. */
    private String type;
    /** Running total of call seconds. */
    private long sum_last_time_contacte;

    public void setmContactsId(String mContactsId) {
        this.mContactsId = mContactsId;
    }

    public void setmContactsName(String mContactsName) {
        this.mContactsName = mContactsName;
    }

    public void setmContactsNumber(String mContactsNumber) {
        this.mContactsNumber = mContactsNumber;
    }

    public void setTimes_contacted(String times_contacted) {
        this.times_contacted = times_contacted;
    }

    public void setLast_time_contacted(String last_time_contacted) {
        this.last_time_contacted = last_time_contacted;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setSum_last_time_contacte(long sum_last_time_contacte) {
        this.sum_last_time_contacte = sum_last_time_contacte;
    }
}
