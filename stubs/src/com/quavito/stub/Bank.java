package com.quavito.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The stand-in's memory and the business rules behind every uri the client sends. */
final class Bank {

    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** One request to /cloan/oAuth/resources, and what the reply carries beside data. */
    static final class Call {
        final String uri, reqId, sid, base;
        final JsonObject p;
        Session session;
        String cookie;
        int newId;

        Call(String uri, JsonObject p, String reqId, String sid, String base) {
            this.uri = uri;
            this.p = p == null ? new JsonObject() : p;
            this.reqId = reqId;
            this.sid = sid;
            this.base = base;
        }

        User user() {
            return session == null ? null : session.user;
        }
    }

    static final class Product {
        final int id;
        final String name, scope;
        final BigDecimal max, rate;
        final String[] materials;

        Product(int id, String name, String scope, int max, String rate, String... materials) {
            this.id = id;
            this.name = name;
            this.scope = scope;
            this.max = BigDecimal.valueOf(max);
            this.rate = new BigDecimal(rate);
            this.materials = materials;
        }
    }

    static final class User {
        int id;
        String mobile, password, txPassword, realName, identity, inviteCode;
        BigDecimal balance = BigDecimal.ZERO;
        final List<Card> cards = new ArrayList<>();
        final List<JsonObject> messages = new ArrayList<>();
        final List<JsonObject> withdraws = new ArrayList<>();
        final Map<Integer, BigDecimal> estimates = new HashMap<>();
    }

    static final class Card {
        int rid, bankId;
        String cardNum, areaId;
    }

    static final class Order {
        String no, token;
        User user;
        BigDecimal amount;
        boolean paid;
    }

    static final class Session {
        User user;
        String mobile;
        long seen;
    }

    static final Product[] PRODUCTS = {
            new Product(1, "种植贷", "从事种植业的农户", 50000, "1.0", "身份证", "户口本", "土地承包合同", "种植收入证明"),
            new Product(2, "养殖贷", "从事养殖业的农户", 50000, "1.0", "身份证", "户口本", "养殖场地证明", "养殖收入证明"),
            new Product(3, "农商贷", "农村商户", 100000, "1.2", "身份证", "户口本", "营业执照", "近六个月经营流水"),
            new Product(4, "个体贷", "个体工商户", 100000, "1.2", "身份证", "户口本", "营业执照", "经营场所证明"),
            new Product(5, "公薪贷", "有稳定工资的上班族", 30000, "0.9", "身份证", "工作证明", "近六个月工资流水")};
    static final String[] BANKS = {"中国工商银行", "中国农业银行", "中国银行", "中国建设银行", "交通银行",
            "中国邮政储蓄银行", "招商银行", "农村信用社"};
    static final BigDecimal MIN_LOAN = BigDecimal.valueOf(3000);
    static final BigDecimal CALCULATOR_RATE = new BigDecimal("1.0");
    static final long SESSION_IDLE_MS = 30 * 60 * 1000L;
    static final long SMS_TTL_MS = 5 * 60 * 1000L;
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final Map<String, User> users = new LinkedHashMap<>();
    private final List<Loan> loans = new ArrayList<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, String[]> codes = new HashMap<>();
    private final Map<String, String> outbox = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, Loan> agreements = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private LocalDate today = LocalDate.now();
    private String latestVersion = "1.0";
    private boolean forcedUpdate;
    private int userSeq, cardSeq, rowSeq, orderSeq;

    synchronized JsonElement call(Call c) {
        c.session = session(c.sid);
        if (c.uri.startsWith("/user/") && c.user() == null) {
            throw new Fail(1030, "请先登录");
        }
        User u = c.user();
        JsonObject p = c.p;
        switch (c.uri) {
            case "/login": return login(c);
            case "/register/captcha": return registerCaptcha(p);
            case "/register": return register(c);
            case "/findPwd/captcha": return findPwdCaptcha(c);
            case "/findPwd/reset": return findPwdReset(c);
            case "/user/logout": sessions.remove(c.sid); return null;
            case "/user/security/updatePwd": return updatePwd(u, p);
            case "/user/security/authcIdentity": return authcIdentity(u, p);
            case "/user/security/authcTxPwd": return authcTxPwd(u, p);
            case "/user/security/findTxPwd/captcha": return findTxPwdCaptcha(u, p);
            case "/user/security/findTxPwd": return findTxPwd(u, p);
            case "/user/security/resetMobile/captcha": return resetMobileCaptcha(p);
            case "/user/security/resetMobile": return resetMobile(u, p);
            case "/user/account/info": return accountInfo(u);
            case "/user/account/balance": return obj("balance", u.balance);
            case "/user/account/toWithdraw":
                return obj("hasBankCard", u.cards.isEmpty() ? "N" : "Y", "balance", u.balance, "cards", cards(u));
            case "/user/account/withdraw": return withdraw(u, p);
            case "/user/account/toFYDeposit": requireCard(u); return null;
            case "/user/account/confirmFYDeposit": return confirmDeposit(u, p, c.base);
            case "/user/account/listWithdraw": return page(u.withdraws, p);
            case "/user/account/listLoan": return listLoan(u, p);
            case "/user/listBankCard": return cards(u);
            case "/user/toAddBankCard": return toAddBankCard(u);
            case "/user/bindBankCard": return bindBankCard(u, p);
            case "/user/unbindBankCard/captcha": return unbindCaptcha(u, p);
            case "/user/unbindBankCard": return unbind(u, c);
            case "/product/list": return productList();
            case "/product/get": return productJson(product(num(p, "productId")));
            case "/user/loanApply/hasProcessing": return new JsonPrimitive(current(u) != null ? "Y" : "N");
            case "/user/loanApply/estimate": return estimate(u, p);
            case "/user/loanApply/confirm": return confirm(u, p);
            case "/user/loanApply/submit": return submit(u, p);
            case "/user/loanApply/toPage": return toPage(u);
            case "/user/loanApply/get": return currentOrFail(u).json(today);
            case "/user/loanApply/agree": return agree(u, p);
            case "/user/loanApply/quit": return quit(u, p);
            case "/user/loan/listMy": return listMy(u, p);
            case "/user/loan/get": {
                Loan l = own(u, num(p, "loanId"));
                JsonObject o = l.json(today);
                o.addProperty("loanTerm", String.valueOf(l.months()));
                return o;
            }
            case "/user/loan/repay": return repay(u, p, false);
            case "/user/loan/getPenalty": return penalty(u, num(p, "repayId"));
            case "/user/loan/overdueRepay": return repay(u, p, true);
            case "/user/listMsg": return obj("messages", page(u.messages, p));
            case "/tool/calculateRepayment": return calculate(p);
            case "/getUpdates": return obj("version", latestVersion, "forcedUpdate", forcedUpdate ? "Y" : "N", "url", c.base + "/oneloan-" + latestVersion + ".apk");
            case "/index": return index(u);
            default: throw fail("未知的请求：" + c.uri);
        }
    }

    // ---- sessions and SMS ----

    private Session session(String sid) {
        Session s = sid == null ? null : sessions.get(sid);
        long now = System.currentTimeMillis();
        if (s != null && now - s.seen > SESSION_IDLE_MS) {
            sessions.remove(sid);
            return null;
        }
        if (s != null) {
            s.seen = now;
        }
        return s;
    }

    private String newSession(User user, String mobile) {
        Session s = new Session();
        s.user = user;
        s.mobile = mobile;
        s.seen = System.currentTimeMillis();
        String sid = token();
        sessions.put(sid, s);
        return sid;
    }

    private void sms(String purpose, String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(purpose + "|" + mobile, new String[]{code, String.valueOf(System.currentTimeMillis() + SMS_TTL_MS)});
        outbox.put(mobile, code);
        System.out.println("SMS to " + mobile + " [" + purpose + "]: " + code);
    }

    private void checkCode(String purpose, String mobile, String code) {
        String[] sent = codes.get(purpose + "|" + mobile);
        if (sent == null || Long.parseLong(sent[1]) < System.currentTimeMillis() || !sent[0].equals(code)) {
            throw fail("验证码错误或已失效，请重新获取");
        }
        codes.remove(purpose + "|" + mobile);
    }

    synchronized String lastSms(String mobile) {
        return outbox.get(mobile);
    }

    // ---- register, login, passwords ----

    private JsonElement login(Call c) {
        User u = users.get(str(c.p, "uname"));
        if (u == null || !u.password.equals(str(c.p, "password"))) {
            throw fail("手机号或密码错误");
        }
        c.cookie = newSession(u, null);
        return obj("id", u.id, "mobile", u.mobile, "name", u.realName, "inviteCode", u.inviteCode,
                "inviteFriend", c.base + "/invite.html?code=" + u.inviteCode);
    }

    private JsonElement registerCaptcha(JsonObject p) {
        String m = newMobile(str(p, "mobile"));
        sms("register", m);
        return null;
    }

    private JsonElement register(Call c) {
        String m = newMobile(str(c.p, "mobile"));
        if (!m.equals(str(c.p, "uname"))) {
            throw fail("用户名须为手机号");
        }
        String pwd = loginPassword(str(c.p, "password"));
        String invite = str(c.p, "inviteCode");
        if (invite != null && userByInvite(invite) == null) {
            throw fail("邀请码不存在");
        }
        checkCode("register", m, str(c.p, "captcha"));
        User u = new User();
        u.id = ++userSeq;
        u.mobile = m;
        u.password = pwd;
        u.inviteCode = "QV" + (100000 + u.id);
        users.put(m, u);
        message(u, "注册成功，欢迎使用");
        c.newId = u.id;
        return null;
    }

    private JsonElement findPwdCaptcha(Call c) {
        String m = str(c.p, "mobile");
        if (m == null || !users.containsKey(m)) {
            throw fail("该手机号未注册");
        }
        sms("findPwd", m);
        c.cookie = newSession(null, m);
        return null;
    }

    private JsonElement findPwdReset(Call c) {
        if (c.session == null || c.session.mobile == null) {
            throw fail("请先获取验证码");
        }
        String pwd = loginPassword(str(c.p, "newPwd"));
        checkCode("findPwd", c.session.mobile, str(c.p, "captcha"));
        users.get(c.session.mobile).password = pwd;
        sessions.remove(c.sid);
        return null;
    }

    private JsonElement updatePwd(User u, JsonObject p) {
        if (!u.password.equals(str(p, "password"))) {
            throw fail("原密码错误");
        }
        u.password = loginPassword(str(p, "newPwd"));
        message(u, "登录密码已修改");
        return null;
    }

    private JsonElement authcIdentity(User u, JsonObject p) {
        if (u.identity != null) {
            throw fail("您已完成实名认证");
        }
        String id = str(p, "identity");
        String name = str(p, "name");
        if (!validIdentity(id)) {
            throw fail("身份证号码不正确");
        }
        if (name == null || name.length() < 2) {
            throw fail("请填写真实姓名");
        }
        for (User other : users.values()) {
            if (id.equalsIgnoreCase(other.identity)) {
                throw fail("该身份证已被认证");
            }
        }
        u.identity = id.toUpperCase();
        u.realName = name;
        message(u, "实名认证成功");
        return null;
    }

    private JsonElement authcTxPwd(User u, JsonObject p) {
        if (u.txPassword != null) {
            throw fail("交易密码已设置");
        }
        u.txPassword = txPassword(str(p, "txPassword"));
        return null;
    }

    private JsonElement findTxPwdCaptcha(User u, JsonObject p) {
        if (!u.mobile.equals(str(p, "mobile"))) {
            throw fail("手机号与账户不符");
        }
        sms("findTxPwd", u.mobile);
        return null;
    }

    private JsonElement findTxPwd(User u, JsonObject p) {
        String pwd = txPassword(str(p, "txPassword"));
        checkCode("findTxPwd", u.mobile, str(p, "captcha"));
        u.txPassword = pwd;
        message(u, "交易密码已修改");
        return null;
    }

    private JsonElement resetMobileCaptcha(JsonObject p) {
        sms("resetMobile", newMobile(str(p, "mobile")));
        return null;
    }

    private JsonElement resetMobile(User u, JsonObject p) {
        String m = newMobile(str(p, "mobile"));
        if (u.identity == null || !u.identity.equalsIgnoreCase(str(p, "identity"))) {
            throw fail("身份证号码与认证信息不符");
        }
        checkTx(u, str(p, "txPassword"));
        checkCode("resetMobile", m, str(p, "captcha"));
        users.remove(u.mobile);
        u.mobile = m;
        users.put(m, u);
        message(u, "绑定手机号已修改");
        return null;
    }

    // ---- account, cards, funds ----

    private JsonElement accountInfo(User u) {
        BigDecimal remain = BigDecimal.ZERO;
        LocalDate next = null;
        for (Loan l : loans) {
            if (l.user == u && l.stage(today) == Loan.Stage.REPAYMENT) {
                for (Loan.Row r : l.rows) {
                    if (r.paidOn == null) {
                        remain = remain.add(r.total(today));
                        next = next == null || r.due.isBefore(next) ? r.due : next;
                    }
                }
            }
        }
        return obj("idStatus", u.identity != null ? "Y" : "N", "txPasswordStatus", u.txPassword != null ? "Y" : "N",
                "balance", u.balance, "remainAmt", remain, "repayDate", next);
    }

    private JsonArray cards(User u) {
        JsonArray a = new JsonArray();
        for (Card c : u.cards) {
            a.add(obj("rid", String.valueOf(c.rid), "cardNum", c.cardNum, "bank", BANKS[c.bankId - 1]));
        }
        return a;
    }

    private Card card(User u, String rid) {
        for (Card c : u.cards) {
            if (String.valueOf(c.rid).equals(rid)) {
                return c;
            }
        }
        throw fail("银行卡不存在");
    }

    private void requireCard(User u) {
        if (u.cards.isEmpty()) {
            throw fail("请先绑定银行卡");
        }
    }

    private JsonElement withdraw(User u, JsonObject p) {
        Card card = card(u, str(p, "cardId"));
        BigDecimal amt = amount(str(p, "withdrawAmt"));
        if (amt.compareTo(u.balance) > 0) {
            throw fail("可提现余额不足");
        }
        checkTx(u, str(p, "txPassword"));
        u.balance = u.balance.subtract(amt);
        u.withdraws.add(obj("status", "处理中", "cardNum", card.cardNum, "amount", amt, "applyTime", now()));
        message(u, "提现申请已提交：" + money(amt) + "元");
        return null;
    }

    private JsonElement confirmDeposit(User u, JsonObject p, String base) {
        card(u, str(p, "cardId"));
        BigDecimal amt = amount(str(p, "depositAmt"));
        if (amt.compareTo(BigDecimal.valueOf(100)) < 0) {
            throw fail("充值金额不能少于100元");
        }
        Order o = new Order();
        o.no = "D" + (100000 + ++orderSeq);
        o.token = token();
        o.user = u;
        o.amount = amt;
        orders.put(o.token, o);
        return obj("url", base + "/pay?order=" + o.token);
    }

    synchronized Order order(String token) {
        return orders.get(token);
    }

    synchronized String latestOrderNo(String mobile) {
        User u = user(mobile);
        String no = null;
        for (Order o : orders.values()) {
            no = o.user == u ? o.no : no;
        }
        if (no == null) {
            throw new IllegalStateException("no recharge order for " + mobile);
        }
        return no;
    }

    synchronized void markPaid(String orderNo) {
        for (Order o : orders.values()) {
            if (o.no.equals(orderNo)) {
                if (o.paid) {
                    throw new IllegalStateException("order already paid: " + orderNo);
                }
                o.paid = true;
                o.user.balance = o.user.balance.add(o.amount);
                message(o.user, "充值成功：" + money(o.amount) + "元");
                return;
            }
        }
        throw new IllegalArgumentException("no such order: " + orderNo);
    }

    private JsonElement listLoan(User u, JsonObject p) {
        List<JsonObject> list = new ArrayList<>();
        for (Loan l : loans) {
            if (l.user == u && l.releasedTime != null) {
                list.add(obj("releasedAmt", l.approvedAmt.subtract(Loan.fee(l.approvedAmt)), "releasedTime", l.releasedTime));
            }
        }
        return page(list, p);
    }

    private JsonElement toAddBankCard(User u) {
        if (u.realName == null) {
            throw fail("请先实名认证");
        }
        JsonArray banks = new JsonArray();
        for (int i = 0; i < BANKS.length; i++) {
            banks.add(obj("rid", i + 1, "name", BANKS[i]));
        }
        return obj("name", u.realName, "cards", banks.toString());
    }

    private JsonElement bindBankCard(User u, JsonObject p) {
        if (u.realName == null || u.txPassword == null) {
            throw fail("请先完成实名认证并设置交易密码");
        }
        String num = str(p, "bankNum") == null ? "" : str(p, "bankNum").replace(" ", "");
        int bankId = num(p, "bankId");
        if (!num.matches("\\d{12,19}")) {
            throw fail("银行卡号不正确");
        }
        if (bankId < 1 || bankId > BANKS.length) {
            throw fail("请选择开户银行");
        }
        if (str(p, "areaId") == null) {
            throw fail("请选择开户地区");
        }
        for (User other : users.values()) {
            for (Card c : other.cards) {
                if (c.cardNum.equals(num)) {
                    throw fail("该银行卡已被绑定");
                }
            }
        }
        Card c = new Card();
        c.rid = ++cardSeq;
        c.bankId = bankId;
        c.cardNum = num;
        c.areaId = str(p, "areaId");
        u.cards.add(c);
        message(u, "银行卡绑定成功：" + BANKS[bankId - 1]);
        return null;
    }

    private JsonElement unbindCaptcha(User u, JsonObject p) {
        Card c = card(u, str(p, "bankId"));
        String num = str(p, "bankNum");
        if (num == null || !c.cardNum.equals(num.replace(" ", ""))) {
            throw fail("银行卡号不符");
        }
        sms("unbindCard", u.mobile);
        return null;
    }

    private JsonElement unbind(User u, Call call) {
        Card c = card(u, call.reqId);
        checkCode("unbindCard", u.mobile, str(call.p, "captcha"));
        u.cards.remove(c);
        message(u, "银行卡已解绑：" + BANKS[c.bankId - 1]);
        return null;
    }

    // ---- products and applying ----

    private static Product product(int id) {
        if (id < 1 || id > PRODUCTS.length) {
            throw fail("产品不存在");
        }
        return PRODUCTS[id - 1];
    }

    private static JsonObject productJson(Product pr) {
        return obj("rid", pr.id, "productName", pr.name, "productScope", pr.scope,
                "productQuota", "3000-" + pr.max.toPlainString() + "元", "monthlyRate", pr.rate.floatValue(),
                "productTarget", "立即申请", "materials", array(pr.materials));
    }

    private static JsonElement productList() {
        JsonArray a = new JsonArray();
        for (Product pr : PRODUCTS) {
            a.add(productJson(pr));
        }
        return a;
    }

    /** Quota: half the yearly income (monthly income × 12 for 公薪贷), 20000 more with a house, capped by the product. */
    private JsonElement estimate(User u, JsonObject p) {
        Product pr = product(num(p, "productId"));
        BigDecimal income = BigDecimal.ZERO;
        String salary = str(p, "yearlySalary");
        if (salary != null && salary.matches("\\d+(\\.\\d+)?")) {
            income = new BigDecimal(salary);
        }
        if (pr.id == 5) {
            income = income.multiply(BigDecimal.valueOf(12));
        }
        String house = str(p, "hasHouse");
        boolean owns = house != null && (house.contains("有") || house.contains("是") || house.equals("Y"))
                && !house.matches(".*[无没否].*");
        BigDecimal quota = income.divide(BigDecimal.valueOf(2)).add(BigDecimal.valueOf(owns ? 20000 : 0)).min(pr.max)
                .divide(BigDecimal.valueOf(100), 0, RoundingMode.DOWN).multiply(BigDecimal.valueOf(100));
        if (quota.compareTo(MIN_LOAN) < 0) {
            u.estimates.remove(pr.id);
            return obj("estimateQuota", "-1");
        }
        u.estimates.put(pr.id, quota);
        return obj("estimateQuota", quota.toPlainString());
    }

    private Product checkApply(User u, JsonObject p) {
        Product pr = product(num(p, "productId"));
        if (u.realName == null || u.txPassword == null || u.cards.isEmpty()) {
            throw fail("请先完成实名认证、设置交易密码并绑定银行卡");
        }
        if (current(u) != null) {
            throw fail("您还有在处理的贷款申请，请处理完后再申请");
        }
        BigDecimal quota = u.estimates.get(pr.id);
        if (quota == null) {
            throw fail("请先评估借款额度");
        }
        BigDecimal amt = amount(str(p, "loanAmt"));
        if (amt.compareTo(MIN_LOAN) < 0 || amt.compareTo(quota) > 0) {
            throw fail("借款金额须在3000元至" + quota.toPlainString() + "元之间");
        }
        int term = num(p, "loanTerm");
        if (term < 1 || term > 12) {
            throw fail("借款期限须为1至12个月");
        }
        return pr;
    }

    private JsonElement confirm(User u, JsonObject p) {
        Product pr = checkApply(u, p);
        BigDecimal amt = amount(str(p, "loanAmt"));
        BigDecimal interest = Loan.interest(amt, pr.rate);
        return obj("loanAmt", amt, "loanTerm", num(p, "loanTerm"), "repayWay", "XXHB", "repayWayPropsName", "先息后本",
                "monthlyRate", pr.rate.toPlainString(), "monthlyAccrual", interest, "monthlyPayment", interest,
                "fee", Loan.fee(amt), "materials", array(pr.materials));
    }

    private JsonElement submit(User u, JsonObject p) {
        Product pr = checkApply(u, p);
        Loan l = new Loan(loans.size() + 1, u, pr, amount(str(p, "loanAmt")), num(p, "loanTerm"), p, now());
        loans.add(l);
        u.estimates.remove(pr.id);
        message(u, "借款申请已提交，请等待调查人员联系");
        return null;
    }

    // ---- the loan's life ----

    private Loan current(User u) {
        for (int i = loans.size() - 1; i >= 0; i--) {
            Loan l = loans.get(i);
            if (l.user == u && l.inProgress(today)) {
                return l;
            }
        }
        return null;
    }

    private Loan currentOrFail(User u) {
        Loan l = current(u);
        if (l == null) {
            throw fail("暂无进行中的借款");
        }
        return l;
    }

    private Loan own(User u, int loanId) {
        if (loanId < 1 || loanId > loans.size() || loans.get(loanId - 1).user != u) {
            throw fail("借款不存在");
        }
        return loans.get(loanId - 1);
    }

    private Loan lastSettled(User u) {
        Loan last = null;
        for (Loan l : loans) {
            last = l.user == u && l.stage(today) == Loan.Stage.SETTLED ? l : last;
        }
        return last;
    }

    private JsonElement toPage(User u) {
        Loan l = current(u);
        if (l != null) {
            return obj("page", l.stage(today).name());
        }
        Loan settled = lastSettled(u);
        return obj("page", "APPLY", "certificated", settled != null ? "Y" : "N",
                "productName", settled != null ? settled.product.name : null,
                "productId", settled != null ? String.valueOf(settled.product.id) : null);
    }

    private JsonElement agree(User u, JsonObject p) {
        Loan l = own(u, num(p, "loanId"));
        if (l.stage(today) != Loan.Stage.APPROVAL || l.approvedTime == null || l.agreed) {
            throw fail("当前借款不能确认");
        }
        l.agreed = true;
        message(u, "您已确认借款，请等待放款");
        return null;
    }

    private JsonElement quit(User u, JsonObject p) {
        Loan l = own(u, num(p, "loanId"));
        Loan.Stage s = l.stage(today);
        if (s != Loan.Stage.INSPECTION && s != Loan.Stage.APPROVAL) {
            throw fail("当前借款不能放弃");
        }
        l.voided = true;
        message(u, "您已放弃借款申请");
        return null;
    }

    private JsonElement listMy(User u, JsonObject p) {
        List<JsonObject> list = new ArrayList<>();
        for (Loan l : loans) {
            if (l.user == u) {
                list.add(obj("rid", l.rid, "status", l.status(today), "approvedAmt", l.principal(),
                        "loanTerm", l.months(),
                        "productName", l.product.name, "createdTime", l.createdTime));
            }
        }
        return page(list, p);
    }

    private Loan rowLoan(User u, int rowId) {
        for (Loan l : loans) {
            for (Loan.Row r : l.rows) {
                if (r.rowId == rowId && l.user == u) {
                    return l;
                }
            }
        }
        throw fail("还款记录不存在");
    }

    private Loan.Row row(User u, int rowId) {
        for (Loan.Row r : rowLoan(u, rowId).rows) {
            if (r.rowId == rowId) {
                return r;
            }
        }
        throw fail("还款记录不存在");
    }

    private JsonElement penalty(User u, int rowId) {
        return row(u, rowId).json(rowLoan(u, rowId).rid, today);
    }

    private JsonElement repay(User u, JsonObject p, boolean overdue) {
        int rowId = num(p, "repayId");
        Loan l = rowLoan(u, rowId);
        Loan.Row r = row(u, rowId);
        int loanId = num(p, "loanId");
        int termTh = num(p, "termTh");
        if (loanId != 0 && loanId != l.rid || termTh != 0 && termTh != r.termth) {
            throw fail("还款信息不符");
        }
        if (r != l.firstUnpaid()) {
            throw fail("请按期数顺序还款");
        }
        String status = r.status(today);
        if (overdue != "YQWH".equals(status)) {
            throw fail(overdue ? "该期未逾期，请正常还款" : "该期已逾期，请进行逾期还款");
        }
        checkTx(u, str(p, "txPassword"));
        BigDecimal penalty = r.penalty(today);
        BigDecimal total = r.amount.add(penalty);
        if (total.compareTo(u.balance) > 0) {
            throw fail("账户余额不足，请先充值");
        }
        u.balance = u.balance.subtract(total);
        r.paidOn = today;
        r.penaltyPaid = penalty;
        message(u, "第" + r.termth + "期还款成功：" + money(total) + "元");
        if (l.stage(today) == Loan.Stage.SETTLED) {
            message(u, "借款已结清");
        }
        return null;
    }

    private JsonElement calculate(JsonObject p) {
        BigDecimal amt = amount(str(p, "loanAmt"));
        int term = num(p, "loanTerm");
        if (amt.compareTo(MIN_LOAN) < 0 || amt.compareTo(BigDecimal.valueOf(10000000)) > 0) {
            throw fail("借款金额须在3000元至1000万元之间");
        }
        if (term < 1 || term > 12) {
            throw fail("借款期限须为1至12个月");
        }
        if (!"XXHB".equals(str(p, "repayWay"))) {
            throw fail("不支持的还款方式");
        }
        JsonArray rows = new JsonArray();
        for (Loan.Row r : Loan.schedule(amt, term, CALCULATOR_RATE, today, () -> 0)) {
            rows.add(r.json(0, today));
        }
        return obj("repays", rows, "acquireAmt", money(amt.subtract(Loan.fee(amt))));
    }

    /** Platform totals of released loans; a user with a settled loan is certificated with a limit and a score. */
    private JsonElement index(User u) {
        BigDecimal released = BigDecimal.ZERO;
        List<User> borrowers = new ArrayList<>();
        for (Loan l : loans) {
            if (l.releasedTime != null) {
                released = released.add(l.approvedAmt);
                if (!borrowers.contains(l.user)) {
                    borrowers.add(l.user);
                }
            }
        }
        JsonObject o = obj("creditAmt", released.setScale(0, RoundingMode.DOWN).toPlainString(),
                "creditors", String.valueOf(borrowers.size()), "certificated", "N");
        Loan settled = u == null ? null : lastSettled(u);
        if (settled != null) {
            int score = 600;
            BigDecimal limit = BigDecimal.ZERO;
            for (Loan l : loans) {
                if (l.user == u && l.stage(today) == Loan.Stage.SETTLED) {
                    score += 30;
                    limit = limit.max(l.approvedAmt);
                    for (Loan.Row r : l.rows) {
                        score -= r.lateDays(today) > 0 ? 20 : 0;
                    }
                }
            }
            o.addProperty("certificated", "Y");
            o.addProperty("creditorAmt", money(limit));
            o.addProperty("creditorScore", String.valueOf(Math.max(350, Math.min(850, score))));
        }
        return o;
    }

    // ---- agreement and inspector photo ----

    synchronized JsonElement agreementUrl(String sid, String agreementId, String base) {
        Session s = session(sid);
        if (s == null || s.user == null) {
            throw new Fail(1030, "请先登录");
        }
        int id = agreementId != null && agreementId.matches("\\d{1,9}") ? Integer.parseInt(agreementId) : 0;
        Loan l = own(s.user, id);
        String t = token();
        agreements.put(t, l);
        return obj("url", base + "/p2p/oAuth2/agreement?token=" + t);
    }

    synchronized String agreementHtml(String token) {
        Loan l = agreements.get(token);
        if (l == null) {
            return null;
        }
        String id = l.user.identity == null ? "" : l.user.identity.substring(0, 4) + "**********" + l.user.identity.substring(14);
        int term = l.months();
        return "<h3>借款协议（编号 " + l.rid + "）</h3><p>借款人：" + l.user.realName + "，身份证号：" + id
                + "</p><p>借款产品：" + l.product.name + "；借款金额：" + money(l.principal()) + "元；借款期限：" + term
                + "个月；月利率：" + l.product.rate.toPlainString() + "%；还款方式：先息后本，每月付息，到期还本；"
                + "服务费：" + money(Loan.fee(l.principal())) + "元，放款时扣除。</p><p>逾期未还的，每日按当期应还金额的0.1%计收罚息。</p>"
                + "<p>申请日期：" + l.createdTime.format(TIME) + "</p>";
    }

    synchronized boolean hasInspector(int loanId) {
        return loanId >= 1 && loanId <= loans.size() && loans.get(loanId - 1).inspectTime != null;
    }

    // ---- operator calls ----

    synchronized void setLatestVersion(String version, boolean forced) {
        latestVersion = version;
        forcedUpdate = forced;
    }

    synchronized void setToday(LocalDate day) {
        today = day;
    }

    synchronized int latestLoanId(String mobile) {
        User u = user(mobile);
        for (int i = loans.size() - 1; i >= 0; i--) {
            if (loans.get(i).user == u) {
                return loans.get(i).rid;
            }
        }
        throw new IllegalStateException("no loan for " + mobile);
    }

    synchronized void inspect(int loanId, String name, String mobile, LocalDateTime time) {
        Loan l = operatorLoan(loanId, Loan.Stage.INSPECTION);
        l.inspectorName = name;
        l.inspectorMobile = mobile;
        l.inspectTime = time;
        message(l.user, l.stage(today) == Loan.Stage.INSPECTION
                ? "调查人员" + name + "将于" + time.format(TIME) + "前上门核实资料" : "线下调查已完成，请等待审批");
    }

    synchronized void approve(int loanId, BigDecimal amount, int term) {
        Loan l = operatorLoan(loanId, Loan.Stage.APPROVAL);
        if (l.approvedTime != null || amount.signum() <= 0 || amount.compareTo(l.amount) > 0 || term < 1 || term > 12) {
            throw new IllegalStateException("cannot approve loan " + loanId);
        }
        l.approvedAmt = amount.setScale(2, RoundingMode.HALF_UP);
        l.approvedTerm = term;
        l.approvedTime = now();
        message(l.user, "借款审批通过：" + money(l.approvedAmt) + "元，" + term + "个月，请确认");
    }

    synchronized void release(int loanId) {
        Loan l = operatorLoan(loanId, Loan.Stage.APPROVAL);
        if (!l.agreed) {
            throw new IllegalStateException("loan " + loanId + " is not agreed by the borrower");
        }
        l.releasedTime = now();
        l.rows.addAll(Loan.schedule(l.approvedAmt, l.approvedTerm, l.product.rate, today, () -> ++rowSeq));
        BigDecimal net = l.approvedAmt.subtract(Loan.fee(l.approvedAmt));
        l.user.balance = l.user.balance.add(net);
        message(l.user, "借款已放款：" + money(net) + "元已到账户余额");
    }

    private Loan operatorLoan(int loanId, Loan.Stage stage) {
        if (loanId < 1 || loanId > loans.size() || loans.get(loanId - 1).stage(today) != stage) {
            throw new IllegalStateException("loan " + loanId + " is not in " + stage);
        }
        return loans.get(loanId - 1);
    }

    private User user(String mobile) {
        User u = users.get(mobile);
        if (u == null) {
            throw new IllegalArgumentException("no user " + mobile);
        }
        return u;
    }

    // ---- helpers ----

    private LocalDateTime now() {
        return LocalDateTime.of(today, LocalTime.now().withNano(0));
    }

    private String token() {
        return Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
    }

    private void message(User u, String title) {
        u.messages.add(obj("messageTitle", title, "createdTime", now()));
    }

    private User userByInvite(String code) {
        for (User u : users.values()) {
            if (code.equals(u.inviteCode)) {
                return u;
            }
        }
        return null;
    }

    private String newMobile(String m) {
        if (m == null || !m.matches("1\\d{10}")) {
            throw fail("手机号码格式不正确");
        }
        if (users.containsKey(m)) {
            throw fail("该手机号已注册");
        }
        return m;
    }

    private static String loginPassword(String pwd) {
        if (pwd == null || !pwd.matches("\\S{6,20}")) {
            throw fail("密码须为6至20位");
        }
        return pwd;
    }

    private static String txPassword(String pwd) {
        if (pwd == null || !pwd.matches("\\d{6}")) {
            throw fail("交易密码须为6位数字");
        }
        return pwd;
    }

    private static void checkTx(User u, String pwd) {
        if (u.txPassword == null) {
            throw fail("请先设置交易密码");
        }
        if (!u.txPassword.equals(pwd)) {
            throw fail("交易密码错误");
        }
    }

    /** 18-character resident ID with the ISO 7064 MOD 11-2 check character. */
    static boolean validIdentity(String id) {
        if (id == null || !id.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * w[i];
        }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    private static BigDecimal amount(String s) {
        if (s == null || !s.matches("\\d+(\\.\\d+)?")) {
            throw fail("金额格式不正确");
        }
        BigDecimal amt = new BigDecimal(s);
        if (amt.signum() <= 0 || amt.stripTrailingZeros().scale() > 2) {
            throw fail("金额格式不正确");
        }
        return amt.setScale(2, RoundingMode.HALF_UP);
    }

    static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** Newest first; from is the 1-based page number. */
    private static JsonArray page(List<JsonObject> list, JsonObject p) {
        int size = num(p, "size") > 0 ? num(p, "size") : 10;
        int from = Math.max(1, num(p, "from"));
        List<JsonObject> newest = new ArrayList<>(list);
        Collections.reverse(newest);
        JsonArray a = new JsonArray();
        for (Iterator<JsonObject> it = newest.listIterator(Math.min(newest.size(), (from - 1) * size));
             it.hasNext() && a.size() < size; ) {
            a.add(it.next());
        }
        return a;
    }

    static Fail fail(String msg) {
        return new Fail(1, msg);
    }

    static String str(JsonObject p, String key) {
        JsonElement e = p.get(key);
        if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) {
            return null;
        }
        String s = e.getAsString().trim();
        return s.isEmpty() ? null : s;
    }

    static int num(JsonObject p, String key) {
        String s = str(p, key);
        return s != null && s.matches("-?\\d{1,9}") ? Integer.parseInt(s) : 0;
    }

    static JsonArray array(String... items) {
        JsonArray a = new JsonArray();
        for (String s : items) {
            a.add(s);
        }
        return a;
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            JsonElement e;
            if (v == null) {
                e = JsonNull.INSTANCE;
            } else if (v instanceof JsonElement) {
                e = (JsonElement) v;
            } else if (v instanceof BigDecimal) {
                e = new JsonPrimitive(money((BigDecimal) v));
            } else if (v instanceof Number) {
                e = new JsonPrimitive((Number) v);
            } else if (v instanceof LocalDateTime) {
                e = new JsonPrimitive(((LocalDateTime) v).format(TIME));
            } else if (v instanceof LocalDate) {
                e = new JsonPrimitive(((LocalDate) v).atStartOfDay().format(TIME));
            } else {
                e = new JsonPrimitive(v.toString());
            }
            o.add((String) kv[i], e);
        }
        return o;
    }
}
