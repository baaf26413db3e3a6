/*
 * Builds and sends the app's requests for login, registration, account security, bank cards,
 * deposits, withdrawals, loans and repayments. Each static method fills a fresh Bean with only the
 * fields that call needs, or passes null when there are none, and picks a server path string. It
 * then hands both to CommonApi.request together with the caller's Handler and Retrofit Callback,
 * so every method returns void and the outcome reaches the caller through the Callback. The loan
 * agreement lookup is the one method that skips CommonApi and calls a MainRetrofit instance
 * directly. No state is kept between calls, so the order of calls is set only by the server flow
 * the screens follow.
 */
package com.quavito.oneloan.net.api;

import android.os.Handler;

import com.quavito.oneloan.entity.LoanEntity;
import com.quavito.oneloan.model.BaseResponse;
import com.quavito.oneloan.model.Bean;
import com.quavito.oneloan.net.MainRetrofit;

import retrofit.Callback;

/**
 * Holds no fields, so each method is independent and several requests can be in flight at once,
 * each tied to its own Callback.
 */
public class UserApi {

    /**
     * 充值首页
     *
     * @param handler
     * @param callBack
     */
    public static void toDeposit(Handler handler,
                                 Callback<BaseResponse> callBack) {
        // The first argument to CommonApi.request is the same flag that the second getMsgCode
        // overload names isCookie; here it is true, as it is for most account endpoints.
        String function = "/user/account/toFYDeposit";
        CommonApi.request(true, null, function, handler, callBack);
    }

    /**
     * 富友充值
     *
     * @param cardId
     * @param depositAmt
     * @param handler
     * @param callBack
     */
    public static void deposit2(String cardId, String depositAmt, Handler handler, Callback<BaseResponse> callBack) {
        // Sends the chosen card id along with the amount; deposit further down posts only the
        // amount to a different confirm path.
        Bean bean = new Bean();
        bean.setCardId(cardId);
        bean.setDepositAmt(depositAmt);
        String function = "/user/account/confirmFYDeposit";
        CommonApi.request(true, bean, function, handler, callBack);
    }

    /**
     * 退出登录
     *
     * @param handler
     * @param callBack
     */
    public static void doLogout(Handler handler,
                                Callback<BaseResponse> callBack) {
        String function = "/user/logout";
        CommonApi.request(true, null, function, handler, callBack);
    }

    /**
     * 登录
     *
     * @param uname
     * @param password
     * @param handler
     * @param callBack
     */
    public static void doLogin(String uname, String password, Handler handler,
                               Callback<BaseResponse> callBack) {
        // Login sends the user name and password in the same Bean type that every other request
        // uses, filling only the two fields the server reads.
        Bean bean = new Bean();
        bean.setUname(uname);
        bean.setPassword(password);
        String function = "/login";
        // Passes false as the first flag, unlike the account calls; doRegister and the flag-free
        // getMsgCode are the only other pre-login flows, and of those only getMsgCode and
        // getUpdates also pass false.
        CommonApi.request(false, bean, function, handler, callBack);
    }

    /**
     * 获取验证码 包括注册以及密码找回
     */
    public static void getMsgCode(String function, String mobile, Handler handler, Callback<BaseResponse> callBack) {
        // The caller supplies the path, so this one method serves both the registration and the
        // password-recovery code requests; only the mobile number goes in the Bean.
        Bean bean = new Bean();
        bean.setMobile(mobile);
        CommonApi.request(false, bean, function, handler, callBack);
    }

    /**
     * 注册界面获取验证码
     *
     * @param function
     * @param mobile
     * @param handler
     * @param callBack
     */
    public static void getMsgCode(boolean isCookie, String function, String mobile, Handler handler, Callback<BaseResponse> callBack) {
        // Same as the overload above, except that the caller chooses the first flag instead of it
        // being fixed at false.
        Bean bean = new Bean();
        bean.setMobile(mobile);
        CommonApi.request(isCookie, bean, function, handler, callBack);
    }

    /**
     * 我的借款
     */
    public static void getMyBorrow(int from, int size, Handler handler,
                                   Callback<BaseResponse> callBack) {
        // from and size page through the server list; myMessage and getTransList fill the same two
        // fields for their own lists.
        Bean bean = new Bean();
        bean.setFrom(from);
        bean.setSize(size);
        String function = "/user/loan/listMy";
        CommonApi.request(true, bean, function, handler, callBack);

    }

    /**
     * 注册
     *
     * @param mobile
     * @param password
     * @param captcha
     * @param inviteCode
     * @param handler
     * @param callBack
     */
    public static void doRegister(String mobile, String password,
                                  String captcha, String inviteCode, Handler handler,
                                  Callback<BaseResponse> callBack) {
        // The mobile number is written to both uname and mobile, so a user registers with the
        // phone number as the login name.
        Bean bean = new Bean();
        bean.setUname(mobile);
        bean.setMobile(mobile);
        bean.setPassword(password);
        bean.setCaptcha(captcha);
        bean.setInviteCode(inviteCode);

        // Unlike doLogin and the flag-free getMsgCode, registration passes true as the first flag.
        String function = "/register";
        CommonApi.request(true, bean, function, handler, callBack);
    }

    /**
     * 帐户管理 首页
     *
     * @param handler
     * @param callBack
     */
    public static void getAccountInfo(Handler handler,
                                      Callback<BaseResponse> callBack) {
        String function = "/user/account/info";
        CommonApi.request(true, null, function, handler, callBack);
    }

    /**
     * 重置密码 登陆忘记密码 修改登陆密码
     *
     * @param newPwd
     * @param captcha
     * @param handler
     * @param callBack
     */
    public static void resetLoginPassword(String newPwd, String captcha,
                                          Handler handler, Callback<BaseResponse> callBack) {
        // Sends only the new password and captcha, with no old password; modifyLoginPassword is
        // the variant that needs the current password.
        Bean bean = new Bean();
        bean.setNewPwd(newPwd);
        bean.setCaptcha(captcha);
        String function = "/findPwd/reset";
        CommonApi.request(true, bean, function, handler, callBack);
    }

    /**
     * 修改登录密码
     *
     * @param password 原密码
     * @param newPwd   新密码
     * @param handler
     * @param callBack
     */
    public static void modifyLoginPassword(String password, String newPwd,
                                           Handler handler, Callback<BaseResponse> callBack) {
        Bean bean = new Bean();
        bean.setPassword(password);
        bean.setNewPwd(newPwd);
        String function = "/user/security/updatePwd";
        CommonApi.request(true, bean, function, handler, callBack);
    }

    /**
     * 实名认证
     *
     * @param name             真实姓名
     * @param num               身份证号
     * @param handler
     * @param callBack
     */
    public static void realNameAuthentication(String name, String num,
                                              Handler handler, Callback<BaseResponse> callBack) {
        Bean bean = new Bean();
        // The num parameter is stored as identity and name as name; the argument order (name, num)
        // is the reverse of the setter calls.
        bean.setIdentity(num);
        bean.setName(name);
        String function = "/user/security/authcIdentity";
        CommonApi.request(true, bean, function, handler, callBack);
    }

    /**
     * 交易密码
     *
     * @param tPassword
     * @param handler
     * @param callBack
     */
    public static void tradPassword(String tPassword, Handler handler,
                                    Callback<BaseResponse> callBack) {
        // The trade password goes in the txPassword field, the same field that doWithdraw,
        // resetBindPhone and both repayment calls use for their password argument.
        Bean bean = new Bean();
        bean.setTxPassword(tPassword);
        String function = "/user/security/authcTxPwd";
        CommonApi.request(true, bean, function, handler, callBack);
    }

    /**
     * 银行卡管理
     *
     * @param handler
     * @param callBack
     */
    public static void getBankCardList(Handler handler,
                                       Callback<BaseResponse> callBack) {
        String function = "/user/listBankCard";
        CommonApi.request(true, null, function, handler, callBack);
    }

    /**
     * 解绑银行卡 获取验证码
     *
     * @param num
     * @param id
     * @param handler
     * @param callBack
     */
    public static void getUnBondBankCardCode(String num, String id,
                                             Handler handler, Callback<BaseResponse> callBack) {
        // The card number and bank id are both sent to request an unbind captcha; doUnBondBankCard
        // then needs that captcha.
        Bean bean = new Bean();
        bean.setBankNum(num);
        bean.setBankId(id);
        String function = "/user/unbindBankCard/captcha";
        CommonApi.request(true, bean, function, handler, callBack);
    }

    /**
     * 解绑银行卡 确认解绑
     *
     * @param captcha  验证
     * @param id       银行卡ID
     * @param handler
     * @param callBack
     */
    public static void doUnBondBankCard(String captcha, String id,
                                        Handler handler, Callback<BaseResponse> callBack) {
        // Only the captcha goes in the Bean; the card id is not set on it.
        Bean bean = new Bean();
        bean.setCaptcha(captcha);
        String function = "/user/unbindBankCard";
        // Uses the six-argument request overload, passing the card id as a separate leading
        // argument instead of a Bean field.
        CommonApi.request(id, true, bean, function, handler, callBack);
    }

    /**
     * 新增银行卡
     *
     * @param handler
     * @param callBack
     */
    public static void checkAddBankCard(Handler handler,
                                        Callback<BaseResponse> callBack) {
        // Takes no input; it asks the server for what the add-card screen needs before addBankCard
        // posts the details.
        String function = "/user/toAddBankCard";
        CommonApi.request(true, null, function, handler, callBack);

    }

    /**
     * 新增银行卡
     *
     * @param bankNum
     * @param areaId
     * @param id
     * @param handler
     * @param callBack
     */
    public static void addBankCard(String bankNum, String areaId, String id,
                                   Handler handler, Callback<BaseResponse> callBack) {
        // The id argument is sent as bankId, beside the card number and area id.
        Bean bean = new Bean();
        bean.setBankNum(bankNum);
        bean.setAreaId(areaId);
        bean.setBankId(id);

        String function = "/user/bindBankCard";
        CommonApi.request(true, bean, function, handler, callBack);
    }

    /**
     * 修改交易密码
     *
     * @param captcha
     * @param txPwd
     * @param handler
     * @param callBack
     */
    public static void modifyTraPassword(String captcha, String txPwd,
                                         Handler handler, Callback<BaseResponse> callBack) {
        // Pairs a captcha with the new trade password, so a code request is expected before this
        // call.
        Bean bean = new Bean();
        bean.setCaptcha(captcha);
        bean.setTxPassword(txPwd);
        String function = "/user/security/findTxPwd";
        CommonApi.request(true, bean, function, handler, callBack);
    }

    /**
     * 进入提现界面
     *
     * @param handler
     * @param callBack
     */
    public static void doPreWithdraw(Handler handler,
                                     Callback<BaseResponse> callBack) {
        String function = "/user/account/toWithdraw";
        CommonApi.request(true, null, function, handler, callBack);
    }

    /**
     * 提现
     *
     * @param cardId
     * @param withdrawAmt
     * @param txPassword
     * @param handler
     * @param callBack
     */
    public static void doWithdraw(String cardId, String withdrawAmt,
                                  String txPassword, Handler handler, Callback<BaseResponse> callBack) {
        // The card, amount and trade password all go in one request; doPreWithdraw is the call
        // that loads the withdrawal screen first.
        Bean bean = new Bean();
        bean.setCardId(cardId);
        bean.setWithdrawAmt(withdrawAmt);
        bean.setTxPassword(txPassword);
        String function = "/user/account/withdraw";
        CommonApi.request(true, bean, function, handler, callBack);
    }

    /**
     * 充值
     *
     * @param depositAmt 充值金额
     * @param handler
     * @param callBack
     */
    public static void deposit(String depositAmt, Handler handler,
                               Callback<BaseResponse> callBack) {
        // Amounts stay as strings throughout, so any formatting such as decimals is passed to the
        // server unchanged.
        Bean bean = new Bean();
        bean.setDepositAmt(depositAmt);
        String function = "/user/account/confirmDeposit";
        CommonApi.request(true, bean, function, handler, callBack);
    }

    /**
     * 借款申请界面
     *
     * @param handler
     * @param callBack
     */
    public static void doLoanState(Handler handler,
                                   Callback<BaseResponse> callBack) {
        String function = "/user/loanApply/toPage";
        CommonApi.request(true, null, function, handler, callBack);
    }

    /**
     * 是否有进行中的借款
     *
     * @param handler
     * @param callBack
     */
    public static void doHasProcessing(Handler handler,
                                       Callback<BaseResponse> callBack) {
        // Posts to the same hasProcessing path as isLoanRequest, with the same flag and no Bean,
        // so the two methods send identical requests.
        String function = "/user/loanApply/hasProcessing";
        CommonApi.request(true, null, function, handler, callBack);
    }

    /**
     * 借款信息
     *
     * @param handler
     * @param callBack
     */
    public static void doLoanDetails(Handler handler,
                                     Callback<BaseResponse> callBack) {
        String function = "/user/loanApply/get";
        CommonApi.request(true, null, function, handler, callBack);
    }

    /**
     * 重新绑定手机号
     *
     * @param mobile   手机号码
     * @param captcha  验证码
     * @param identity 身份证号
     * @param password 交易密码
     * @param handler
     * @param callBack
     */
    public static void resetBindPhone(String mobile, String captcha,
                                      String identity, String password, Handler handler,
                                      Callback<BaseResponse> callBack) {
        Bean bean = new Bean();
        bean.setMobile(mobile);
        bean.setCaptcha(captcha);
        bean.setIdentity(identity);
        bean.setTxPassword(password);
        String function = "/user/security/resetMobile";
        CommonApi.request(true, bean, function, handler, callBack);
    }

    /**
     * 查看是否有进行中的借款
     *
     * @param handler
     * @param callBack
     */
    public static void isLoanRequest(Handler handler,
                                     Callback<BaseResponse> callBack) {
        String function = "/user/loanApply/hasProcessing";
        CommonApi.request(true, null, function, handler, callBack);
    }

    /**
     * 我的借款详情
     *
     * @param loanId   借款id
     * @param handler
     * @param callBack
     */
    public static void myLoanDetails(int loanId, Handler handler,
                                     Callback<BaseResponse> callBack) {
        // loanId is an int here, and it is set the same way in submitLoan, abandonLoan and the
        // repayment calls.
        Bean bean = new Bean();
        bean.setLoanId(loanId);
        String function = "/user/loan/get";
        CommonApi.request(true, bean, function, handler, callBack);
    }

    /**
     * 我的消息
     *
     * @param from     从第几页开始
     * @param size     显示条数
     * @param handler
     * @param callBack
     */
    public static void myMessage(int from, int size, Handler handler,
                                 Callback<BaseResponse> callBack) {
        // from is described as the page to start at and size as the number of items to show.
        Bean bean = new Bean();
        bean.setFrom(from);
        bean.setSize(size);
        String function = "/user/listMsg";
        CommonApi.request(true, bean, function, handler, callBack);
    }

    /**
     * 我的消息--首页
     *
     * @param handler
     * @param callBack
     */
    public static void mianMessage(Handler handler,
                                   Callback<BaseResponse> callBack) {
        String function = "/index";
        CommonApi.request(true, null, function, handler, callBack);
    }

    /**
     * 交易记录
     *
     * @param from     第几页
     * @param size     显示条数
     * @param id       类型  2001为提现记录
     * @param handler
     * @param callBack
     */
    public static void getTransList(int from, int size, int id,
                                    Handler handler, Callback<BaseResponse> callBack) {
        // Both branches set the same paging fields; the id argument only chooses which list path
        // is used.
        Bean bean = new Bean();
        String fucnction;
        // Example: id 2001 with from 1 and size 10 posts to listWithdraw; any other id, such as 0,
        // posts the same values to listLoan.
        if (id == 2001) {
            bean.setFrom(from);
            bean.setSize(size);
            fucnction = "/user/account/listWithdraw";
        } else {
            bean.setFrom(from);
            bean.setSize(size);
            fucnction = "/user/account/listLoan";
        }

        // The path variable is assigned on every branch before this line, so the request never
        // goes out with an unset path.
        CommonApi.request(true, bean, fucnction, handler, callBack);
    }

    /**
     * 借款
     *
     * @param loanId   借款id
     * @param handler
     * @param callBack
     */
    public static void submitLoan(int loanId, Handler handler,
                                  Callback<BaseResponse> callBack) {
        Bean bean = new Bean();
        bean.setLoanId(loanId);
        String function = "/user/loanApply/agree";
        CommonApi.request(true, bean, function, handler, callBack);
    }

    /**
     * 放弃借款
     *
     * @param loanId   借款id
     * @param handler
     * @param callBack
     */
    public static void abandonLoan(int loanId, Handler handler,
                                   Callback<BaseResponse> callBack) {
        Bean bean = new Bean();
        bean.setLoanId(loanId);
        String function = "/user/loanApply/quit";
        CommonApi.request(true, bean, function, handler, callBack);
    }

    /**
     * 计算贷款额度
     *
     * @param entity
     * @param handler
     * @param callBack
     */
    public static void doEstimate(LoanEntity entity, Handler handler,
                                  Callback<BaseResponse> callBack) {
        // Copies the estimate inputs from the LoanEntity into the Bean field by field; a null
        // entity would throw here before any request is sent.
        Bean bean = new Bean();
        bean.setProductId(entity.getProductId());
        bean.setAddress(entity.getAddress());
        bean.setNativeAddress(entity.getNativeAddress());
        bean.setHasHouse(entity.getHasHouse());
        // The entity getter is getYearlySalarys while the Bean setter is setYearlySalary; the
        // value is passed through as is.
        bean.setYearlySalary(entity.getYearlySalarys());
        // Two name and value pairs carry extra product properties, which go to the server in the
        // first and second slots as the entity holds them.
        bean.setPropsNameFirst(entity.getPropsNameFirst());
        bean.setPropsValueFirst(entity.getPropsValueFirst());
        bean.setPropsNameSecond(entity.getPropsNameSecond());
        bean.setPropsValueSecond(entity.getPropsValueSecond());
        String function = "/user/loanApply/estimate";
        CommonApi.request(true, bean, function, handler, callBack);
    }

    /**
     * 查询余额
     *
     * @param handler
     * @param callBack
     */
    public static void getBalance(Handler handler,
                                  Callback<BaseResponse> callBack) {
        String function = "/user/account/balance";
        CommonApi.request(true, null, function, handler, callBack);
    }

    /**
     * 确认还款
     *
     * @param repayId  还款账单id
     * @param password 密码
     * @param loanId   借款id
     * @param termTh   第几期
     * @param handler
     * @param callBack
     */
    public static void doAffirmRepayment(int repayId, String password,
                                         int loanId, int termTh, Handler handler,
                                         Callback<BaseResponse> callBack) {
        // A scheduled repayment names the bill, the loan and the term number, and is confirmed
        // with the trade password.
        Bean bean = new Bean();
        bean.setRepayId(repayId);
        bean.setTxPassword(password);
        bean.setLoanId(loanId);
        bean.setTermTh(termTh);
        String function = "/user/loan/repay";
        CommonApi.request(true, bean, function, handler, callBack);
    }

    /**
     * 确认逾期缴费
     *
     * @param repayId  缴费账单ID
     * @param password 密码
     * @param loanId   借款ID
     * @param handler
     * @param callBack
     */
    public static void doOverdueRepayment(int repayId, String password,
                                          int loanId, Handler handler, Callback<BaseResponse> callBack) {
        // Overdue repayment sends the same fields as doAffirmRepayment minus termTh, to the
        // overdueRepay path.
        Bean bean = new Bean();
        bean.setRepayId(repayId);
        bean.setTxPassword(password);
        bean.setLoanId(loanId);
        String function = "/user/loan/overdueRepay";
        CommonApi.request(true, bean, function, handler, callBack);

    }

    /**
     * 借款协议
     *
     * @param contractNo 合同号
     * @param callBack
     */
    public static void getLoanaGreement(String contractNo,
                                        Callback<BaseResponse> callBack) {
        // Builds a new MainRetrofit on every call and takes no Handler; the current time in
        // milliseconds is turned into a string and sent as the second argument to loanAgreement.
        new MainRetrofit(true).getApi().loanAgreement(contractNo, "" + System.currentTimeMillis(), callBack);
    }

    /**
     * 版本更新
     *
     * @param handler
     * @param callBack
     */
    public static void getUpdates(Handler handler,
                                  Callback<BaseResponse> callBack) {
        // The update check passes false as the first flag, like login, so it is sent the same way
        // as the other pre-login requests.
        String function = "/getUpdates";
        CommonApi.request(false, null, function, handler, callBack);

    }

    /**
     * 预计还款金额计算
     *
     * @param loanAmt  借款金额
     * @param loanTerm 期次
     * @param repayWay 还款类型
     * @param handler
     * @param callBack
     */
    public static void getCalculateRepayment(String loanAmt, String loanTerm, String repayWay,
                                             Handler handler, Callback<BaseResponse> callBack) {
        Bean bean = new Bean();
        bean.setLoanAmt(loanAmt);
        // loanTerm is parsed to an int before sending: "12" becomes 12, while null, an empty
        // string or "12.5" makes Integer.parseInt throw NumberFormatException and no request is
        // made.
        bean.setLoanTerm(Integer.parseInt(loanTerm));
        bean.setRepayWay(repayWay);
        String function = "/tool/calculateRepayment";
        CommonApi.request(true, bean, function, handler, callBack);
    }

    /**
     * 获取逾期费用
     *
     * @param id
     * @param handler
     * @param callBack
     */
    public static void getOverdueRepayment(int id,
                                            Handler handler, Callback<BaseResponse> callBack) {
        // The bill id goes in repayId, the same field doOverdueRepayment later sends, so the
        // penalty can be fetched before the overdue payment is confirmed.
        Bean bean = new Bean();
        bean.setRepayId(id);
        String function = "/user/loan/getPenalty";
        CommonApi.request(true, bean, function, handler, callBack);

    }

}
