/*
 * Carries a loan application as a flat serializable object whose getters and setters store and
 * return each value unchanged, and whose toString renders every field on one line. Besides the
 * fields it shares with LoanEntity, it declares loanAmt, loanTerm and repayWay. Several shared
 * properties differ in name or type between the two classes: yearlySalary, regionCode,
 * nativeRegionCode and productId are singular here, and serviceCharge is a String rather than a
 * double. Code that moves data between the two classes therefore has to map those properties by
 * hand.
 */
package com.quavito.oneloan.entity;

import java.io.Serializable;
import java.util.Arrays;

/**
 * No constructor is declared, so the default one leaves every String and array field null, fee and
 * loanAmt at 0.0, and loanTerm and productId at 0.
 */
public class LoanPojo implements Serializable {
    private String address;
    private String nativeAddress;
    private String hasHouse;
    private String yearlySalary;
    private String monthlyRate;
    private String monthlyAccrual;
    private String monthlyPayment;
    /**
     * Kept as text, unlike fee, which is a double, so toString prints serviceCharge inside quotes
     * and fee bare.
     */
    private String serviceCharge;
    private String propsNameFirst;
    private String propsValueFirst;
    private String propsNameSecond;
    private String propsValueSecond;
    private String[] materials;
    private String repayWayPropsName;
    private double fee;
    private String loanPurpose;
    private String productName;
    /**
     * loanAmt, loanTerm and repayWay describe the requested loan and are not among the fields
     * LoanEntity declares itself.
     */
    private double loanAmt;
    private int loanTerm;
    private String repayWay;
    private String regionCode;
    private String nativeRegionCode;
    /**
     * An int, so a product id that was never set reads as 0 rather than null.
     */
    private int productId;

    public String getRegionCode() {
        return regionCode;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public String getNativeRegionCode() {
        return nativeRegionCode;
    }

    public void setNativeRegionCode(String nativeRegionCode) {
        this.nativeRegionCode = nativeRegionCode;
    }

    /**
     * The array passed to setMaterials is stored as is, and this returns that same array, so
     * element changes made by either side show up in this object.
     */
    public String[] getMaterials() {
        return materials;
    }

    public void setMaterials(String[] materials) {
        this.materials = materials;
    }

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

    public String getYearlySalary() {
        return yearlySalary;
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

    public String getServiceCharge() {
        return serviceCharge;
    }

    public void setServiceCharge(String serviceCharge) {
        this.serviceCharge = serviceCharge;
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

    public double getFee() {
        return fee;
    }

    public void setFee(double fee) {
        this.fee = fee;
    }

    public double getLoanAmt() {
        return loanAmt;
    }

    public void setLoanAmt(double loanAmt) {
        this.loanAmt = loanAmt;
    }

    public int getLoanTerm() {
        return loanTerm;
    }

    public void setLoanTerm(int loanTerm) {
        this.loanTerm = loanTerm;
    }

    public String getRepayWay() {
        return repayWay;
    }

    public void setRepayWay(String repayWay) {
        this.repayWay = repayWay;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    /**
     * Lists the fields in a fixed order that starts with materials rather than following
     * declaration order. Strings appear in single quotes and numbers bare, so loanAmt 50000.0 and
     * loanTerm 12 print as loanAmt=50000.0, loanTerm=12. A null String prints as 'null' inside the
     * quotes, so a missing value looks the same as the text null.
     */
    @Override
    public String toString() {
        // Arrays.toString prints the elements, so materials {ID, payslip} shows as materials=[ID,
        // payslip] and a null array as materials=null, instead of an array type and hash code.
        return "LoanPojo{" +
                "materials=" + Arrays.toString(materials) +
                ", loanPurpose='" + loanPurpose + '\'' +
                ", productName='" + productName + '\'' +
                ", repayWayPropsName='" + repayWayPropsName + '\'' +
                ", address='" + address + '\'' +
                ", nativeAddress='" + nativeAddress + '\'' +
                ", hasHouse='" + hasHouse + '\'' +
                ", yearlySalary='" + yearlySalary + '\'' +
                ", monthlyRate='" + monthlyRate + '\'' +
                ", monthlyAccrual='" + monthlyAccrual + '\'' +
                ", monthlyPayment='" + monthlyPayment + '\'' +
                ", serviceCharge='" + serviceCharge + '\'' +
                ", propsNameFirst='" + propsNameFirst + '\'' +
                ", propsValueFirst='" + propsValueFirst + '\'' +
                ", propsNameSecond='" + propsNameSecond + '\'' +
                ", propsValueSecond='" + propsValueSecond + '\'' +
                ", fee=" + fee +
                ", loanAmt=" + loanAmt +
                ", loanTerm=" + loanTerm +
                ", repayWay='" + repayWay + '\'' +
                ", regionCode='" + regionCode + '\'' +
                ", nativeRegionCode='" + nativeRegionCode + '\'' +
                ", productId=" + productId +
                '}';
    }
}
