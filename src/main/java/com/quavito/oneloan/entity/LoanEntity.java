/*
 * Holds one loan application as a plain serializable data object built on Bean. Most accessors are
 * marked @Override, so they replace Bean's versions. Through dynamic dispatch, any call made
 * through a Bean reference reads and writes the private fields declared near the bottom of this
 * class. A few properties carry no @Override marker: service charge, yearly salary, materials,
 * region codes and product ids. No accessor validates, converts or copies anything, and every
 * setter stores the given value as is, including null.
 */
package com.quavito.oneloan.entity;

import com.quavito.oneloan.model.Bean;

import java.io.Serializable;

/**
 * 产品申请实体类
 *
 */
public class LoanEntity extends Bean implements Serializable {


    /**
     * Because this overrides Bean's accessor, code that sets loanPurpose through a Bean reference
     * and reads it through LoanEntity, or the other way round, sees the same private field of this
     * class.
     */
    @Override
    public String getLoanPurpose() {
        return loanPurpose;
    }

    @Override
    public void setLoanPurpose(String loanPurpose) {
        this.loanPurpose = loanPurpose;
    }

    @Override
    public String getProductName() {
        return productName;
    }

    @Override
    public void setProductName(String productName) {
        this.productName = productName;
    }

    @Override
    public String getRepayWayPropsName() {
        return repayWayPropsName;
    }

    @Override
    public void setRepayWayPropsName(String repayWayPropsName) {
        this.repayWayPropsName = repayWayPropsName;
    }

    @Override
    public String getAddress() {
        return address;
    }

    @Override
    public void setAddress(String address) {
        this.address = address;
    }

    @Override
    public String getNativeAddress() {
        return nativeAddress;
    }

    @Override
    public void setNativeAddress(String nativeAddress) {
        this.nativeAddress = nativeAddress;
    }

    @Override
    public String getHasHouse() {
        return hasHouse;
    }

    @Override
    public void setHasHouse(String hasHouse) {
        this.hasHouse = hasHouse;
    }

    @Override
    public String getMonthlyRate() {
        return monthlyRate;
    }

    @Override
    public void setMonthlyRate(String monthlyRate) {
        this.monthlyRate = monthlyRate;
    }

    @Override
    public String getMonthlyAccrual() {
        return monthlyAccrual;
    }

    @Override
    public void setMonthlyAccrual(String monthlyAccrual) {
        this.monthlyAccrual = monthlyAccrual;
    }

    @Override
    public String getMonthlyPayment() {
        return monthlyPayment;
    }

    @Override
    public void setMonthlyPayment(String monthlyPayment) {
        this.monthlyPayment = monthlyPayment;
    }

    /**
     * Service charge is a double here and is 0.0 until set, while LoanPojo keeps the same property
     * as a String, so moving it between the two classes needs an explicit parse or format.
     */
    public double getServiceCharge() {
        return serviceCharge;
    }

    public void setServiceCharge(double serviceCharge) {
        this.serviceCharge = serviceCharge;
    }

    @Override
    public String getPropsNameFirst() {
        return propsNameFirst;
    }

    @Override
    public void setPropsNameFirst(String propsNameFirst) {
        this.propsNameFirst = propsNameFirst;
    }

    @Override
    public String getPropsValueFirst() {
        return propsValueFirst;
    }

    @Override
    public void setPropsValueFirst(String propsValueFirst) {
        this.propsValueFirst = propsValueFirst;
    }

    /**
     * The property is named yearlySalarys here but yearlySalary in LoanPojo, so any copy that
     * pairs properties by name leaves this one unset.
     */
    public String getYearlySalarys() {
        return yearlySalarys;
    }

    public void setYearlySalarys(String yearlySalarys) {
        this.yearlySalarys = yearlySalarys;
    }

    @Override
    public String getPropsNameSecond() {
        return propsNameSecond;
    }

    @Override
    public void setPropsNameSecond(String propsNameSecond) {
        this.propsNameSecond = propsNameSecond;
    }

    @Override
    public String getPropsValueSecond() {
        return propsValueSecond;
    }

    @Override
    public void setPropsValueSecond(String propsValueSecond) {
        this.propsValueSecond = propsValueSecond;
    }

    @Override
    public double getFee() {
        return fee;
    }

    @Override
    public void setFee(double fee) {
        this.fee = fee;
    }

    /**
     * Returns the stored array itself, so a caller that changes its elements changes this entity
     * too.
     */
    public String[] getMaterials() {
        return materials;
    }

    public void setMaterials(String[] materials) {
        this.materials = materials;
    }

    /**
     * regionCodes and nativeRegionCodes are plural here but singular (regionCode,
     * nativeRegionCode) in LoanPojo, so copying by property name does not link them.
     */
    public String getRegionCodes() {
        return regionCodes;
    }

    public void setRegionCodes(String regionCodes) {
        this.regionCodes = regionCodes;
    }

    public String getNativeRegionCodes() {
        return nativeRegionCodes;
    }

    public void setNativeRegionCodes(String nativeRegionCodes) {
        this.nativeRegionCodes = nativeRegionCodes;
    }

    private String address;
    private String nativeAddress;
    private String hasHouse;
    private String[] materials;
    private String monthlyRate;
    private String monthlyAccrual;
    private String monthlyPayment;
    private double serviceCharge;
    private String yearlySalarys;
    private String propsNameFirst;
    private String propsValueFirst;
    private String propsNameSecond;
    private String propsValueSecond;
    private double fee;
    private String loanPurpose;
    private String productName;
    private String repayWayPropsName;
    private String regionCodes;
    private String nativeRegionCodes;
    /**
     * Holds a single int despite the plural name and reads 0 until setProductIds is called;
     * LoanPojo names the matching value productId.
     */
    private int productIds;

    public int getProductIds() {
        return productIds;
    }

    public void setProductIds(int productIds) {
        this.productIds = productIds;
    }
}
