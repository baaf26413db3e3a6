/*
 * Parameter set for every API request, in one flat class whose fields cover all endpoints. A
 * caller sets only the fields its endpoint needs, and the rest stay null. Text fields keep amounts
 * and codes as strings, while numeric ids and counts are boxed. The getters for productId and fee
 * turn an unset value into zero.
 */
package com.quavito.oneloan.model;

import java.io.Serializable;

/**
 * Request parameters, sent as "params". Numbers are boxed so that unset ones are left out of the
 * JSON.
 */
public class Bean implements Serializable {

    /**
     * Fixed, so a serialized Bean stays readable while its fields stay the same.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Amounts are held as text, so the value goes out exactly as set, with no rounding or number
     * format applied here.
     */
    private String loanAmt;
    private String loanPurpose;
    private String productName;
    private String repayWayPropsName;
    private String address;
    private String nativeAddress;
    private String hasHouse;
    private String yearlySalary;
    private String monthlyRate;
    private String monthlyAccrual;
    private String monthlyPayment;
    private String propsNameFirst;
    private String propsValueFirst;
    private String propsNameSecond;
    private String propsValueSecond;
    private String regionCode;
    private String nativeRegionCode;
    private String repayWay;
    private String cardId;
    private String depositAmt;
    private String withdrawAmt;
    private String uname;
    private String password;
    private String mobile;
    private String captcha;
    private String inviteCode;
    private String newPwd;
    private String identity;
    private String name;
    private String txPassword;
    private String bankNum;
    private String bankId;
    private String areaId;
    /**
     * These stay null until their setter runs. A set 0 is a real value and is sent, unlike an
     * untouched field, so zero and unset are told apart.
     */
    private Integer productId;
    private Integer loanTerm;
    private Integer from;
    private Integer size;
    private Integer loanId;
    private Integer repayId;
    private Integer termTh;
    /**
     * The same holds for fee: it is null until setFee runs, after which even 0.0 counts as set.
     */
    private Double fee;

    /**
     * Stores the text as given; nothing here checks that it is a number.
     */
    public void setLoanAmt(String loanAmt) {
        this.loanAmt = loanAmt;
    }

    /**
     * Only the fields from loanPurpose to propsValueSecond, plus productId and fee, have getters;
     * the rest can be set but not read back from a Bean.
     */
    public String getLoanPurpose() {
        return loanPurpose;
    }

    public void setLoanPurpose(String loanPurpose) {
        this.loanPurpose = loanPurpose;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getRepayWayPropsName() {
        return repayWayPropsName;
    }

    public void setRepayWayPropsName(String repayWayPropsName) {
        this.repayWayPropsName = repayWayPropsName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getNativeAddress() {
        return nativeAddress;
    }

    public void setNativeAddress(String nativeAddress) {
        this.nativeAddress = nativeAddress;
    }

    public String getHasHouse() {
        return hasHouse;
    }

    public void setHasHouse(String hasHouse) {
        this.hasHouse = hasHouse;
    }

    public void setYearlySalary(String yearlySalary) {
        this.yearlySalary = yearlySalary;
    }

    public String getMonthlyRate() {
        return monthlyRate;
    }

    public void setMonthlyRate(String monthlyRate) {
        this.monthlyRate = monthlyRate;
    }

    public String getMonthlyAccrual() {
        return monthlyAccrual;
    }

    public void setMonthlyAccrual(String monthlyAccrual) {
        this.monthlyAccrual = monthlyAccrual;
    }

    public String getMonthlyPayment() {
        return monthlyPayment;
    }

    public void setMonthlyPayment(String monthlyPayment) {
        this.monthlyPayment = monthlyPayment;
    }

    public String getPropsNameFirst() {
        return propsNameFirst;
    }

    public void setPropsNameFirst(String propsNameFirst) {
        this.propsNameFirst = propsNameFirst;
    }

    public String getPropsValueFirst() {
        return propsValueFirst;
    }

    public void setPropsValueFirst(String propsValueFirst) {
        this.propsValueFirst = propsValueFirst;
    }

    public String getPropsNameSecond() {
        return propsNameSecond;
    }

    public void setPropsNameSecond(String propsNameSecond) {
        this.propsNameSecond = propsNameSecond;
    }

    public String getPropsValueSecond() {
        return propsValueSecond;
    }

    public void setPropsValueSecond(String propsValueSecond) {
        this.propsValueSecond = propsValueSecond;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public void setNativeRegionCode(String nativeRegionCode) {
        this.nativeRegionCode = nativeRegionCode;
    }

    public void setRepayWay(String repayWay) {
        this.repayWay = repayWay;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public void setDepositAmt(String depositAmt) {
        this.depositAmt = depositAmt;
    }

    public void setWithdrawAmt(String withdrawAmt) {
        this.withdrawAmt = withdrawAmt;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public void setNewPwd(String newPwd) {
        this.newPwd = newPwd;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTxPassword(String txPassword) {
        this.txPassword = txPassword;
    }

    public void setBankNum(String bankNum) {
        this.bankNum = bankNum;
    }

    public void setBankId(String bankId) {
        this.bankId = bankId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    /**
     * Reading an unset productId gives 0 instead of failing on unboxing null, so a 0 from here
     * means either unset or set to 0.
     */
    public int getProductId() {
        return productId == null ? 0 : productId;
    }

    /**
     * Takes a primitive, so once set the field cannot go back to null through this class, and a
     * Bean reused for another request keeps the old id.
     */
    public void setProductId(int productId) {
        this.productId = productId;
    }

    /**
     * loanTerm, from, size, loanId, repayId and termTh follow the same pattern: each setter
     * autoboxes the int, so calling it marks the field as set.
     */
    public void setLoanTerm(int loanTerm) {
        this.loanTerm = loanTerm;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setLoanId(int loanId) {
        this.loanId = loanId;
    }

    public void setRepayId(int repayId) {
        this.repayId = repayId;
    }

    public void setTermTh(int termTh) {
        this.termTh = termTh;
    }

    /**
     * As with getProductId, unset reads as 0.0. A Bean that never had setFee called and one given
     * setFee(0) both return 0.0.
     */
    public double getFee() {
        return fee == null ? 0 : fee;
    }

    /**
     * Autoboxed to Double, so even setFee(0) leaves the field non-null.
     */
    public void setFee(double fee) {
        this.fee = fee;
    }
}
