/*
 * Builds product and loan requests by filling a Bean with parameters and passing it, with a
 * resource uri, to CommonApi.request. The product list is fetched without the session cookie,
 * while product details, loan confirmation and loan submission send it.
 */
package com.quavito.oneloan.net.api;

import android.os.Handler;

import com.quavito.oneloan.entity.LoanPojo;
import com.quavito.oneloan.model.BaseResponse;
import com.quavito.oneloan.model.Bean;

import retrofit.Callback;

public class ProductApi {

	/**
	 * 获取产品列表
	 */
	public static void doProductList(Handler handler, Callback<BaseResponse> responseHandler) {
		String uri = "/product/list";
		// Uses no bean and no cookie, so the request carries only the uri and timestamp.
		CommonApi.request(false, null, uri, handler, responseHandler);
	}

	/**
	 * 产品详情
	 * 
	 * @param productId 产品ID
	 */
	public static void doProductParticulars(int productId, Handler handler, Callback<BaseResponse> responseHandler) {
		Bean bean = new Bean();
		bean.setProductId(productId);
		String uri = "/product/get";
		CommonApi.request(true, bean, uri, handler, responseHandler);
	}

	/**
	 * 提交借款申请
	 */
	public static void doSubmitLoan(LoanPojo loanPojo, Handler handler, Callback<BaseResponse> responseHandler) {
		// Copies every loan form field from the LoanPojo into the Bean one by one. A new field on
		// LoanPojo reaches the server only if it is also copied here.
		Bean bean = new Bean();
		// The amount is turned into a string by concatenation with "".
		bean.setLoanAmt(loanPojo.getLoanAmt() + "");
		bean.setLoanPurpose(loanPojo.getLoanPurpose());
		bean.setLoanTerm(loanPojo.getLoanTerm());
		bean.setProductName(loanPojo.getProductName());
		bean.setRepayWayPropsName(loanPojo.getRepayWayPropsName());
		bean.setAddress(loanPojo.getAddress());
		bean.setNativeAddress(loanPojo.getNativeAddress());
		bean.setHasHouse(loanPojo.getHasHouse());
		bean.setYearlySalary(loanPojo.getYearlySalary());
		bean.setMonthlyRate(loanPojo.getMonthlyRate());
		bean.setMonthlyAccrual(loanPojo.getMonthlyAccrual());
		bean.setMonthlyPayment(loanPojo.getMonthlyPayment());
		bean.setFee(loanPojo.getFee());
		bean.setPropsNameFirst(loanPojo.getPropsNameFirst());
		bean.setPropsValueFirst(loanPojo.getPropsValueFirst());
		bean.setPropsNameSecond(loanPojo.getPropsNameSecond());
		bean.setPropsValueSecond(loanPojo.getPropsValueSecond());
		bean.setRegionCode(loanPojo.getRegionCode());
		bean.setNativeRegionCode(loanPojo.getNativeRegionCode());
		bean.setProductId(loanPojo.getProductId());
		String uri = "/user/loanApply/submit";
		CommonApi.request(true, bean, uri, handler, responseHandler);
	}

	/**
	 * 借款信息确认
	 * 
	 * @param loanMoney 借款金额
	 * @param loanTerm 借款期限
	 * @param productId 产品Id
	 */
	public static void doLoanConfirm(double loanMoney, int loanTerm, int productId, Handler handler,
			Callback<BaseResponse> responseHandler) {
		Bean bean = new Bean();
		// Concatenating a double gives Java's default text, so 5000 is sent as "5000.0" and 0.1 as
		// "0.1".
		bean.setLoanAmt(loanMoney + "");
		bean.setLoanTerm(loanTerm);
		bean.setProductId(productId);
		String uri = "/user/loanApply/confirm";
		CommonApi.request(true, bean, uri, handler, responseHandler);
	}

}
