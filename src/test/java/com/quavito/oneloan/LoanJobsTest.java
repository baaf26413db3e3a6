/*
 * Runs the loan flows against the test server: the Borrow tab's five products, the checks on
 * apply, the three-step application, the loan's later states and the rate calculator. Tests start
 * from main, which launches the app onto the Borrow tab, and reach screens through details, apply,
 * pickAddress and pickFromList. Server state is changed directly (inspect, approve, release,
 * markPaid) or through API calls wrapped in call. reload then switches tabs so the Borrow tab
 * fetches that state again. readyUser and setUp put the user's real name, trade password and card
 * in place before applying.
 */
package com.quavito.oneloan;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quavito.library.cache.AppPreferences;
import com.quavito.oneloan.activity.borrowing.DetialAddressActivity;
import com.quavito.oneloan.activity.borrowing.IssuedLoanOneActivity;
import com.quavito.oneloan.activity.borrowing.IssuedLoanThreeActivity;
import com.quavito.oneloan.activity.borrowing.IssuedLoanTwoActivity;
import com.quavito.oneloan.activity.borrowing.LoanTypeDetailsActivity;
import com.quavito.oneloan.activity.main.AlreadyFragment;
import com.quavito.oneloan.activity.main.MainActivity;
import com.quavito.oneloan.activity.user.AddBankCardActivity;
import com.quavito.oneloan.activity.user.LoanRateCalputerActivity;
import com.quavito.oneloan.activity.user.LoanRoanCalputerResultActivity;
import com.quavito.oneloan.activity.user.LoginActivity;
import com.quavito.oneloan.activity.user.RrealnameValidateActivity;
import com.quavito.oneloan.activity.user.TradPasswordActivity;
import com.quavito.oneloan.activity.user.select.SelectActivity;
import com.quavito.oneloan.cache.UserCache;
import com.quavito.oneloan.entity.LoanEntity;
import com.quavito.oneloan.entity.LoanPojo;
import com.quavito.oneloan.entity.UserEntity;
import com.quavito.oneloan.net.api.ProductApi;
import com.quavito.oneloan.net.api.UserApi;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDateTime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Loan products, the three-step application, its progress on the Borrow tab, the rate calculator. */
public class LoanJobsTest extends AppTest {

    /**
     * The positive and negative buttons of the library's alert dialog, used with dialogClick.
     */
    private static final int POS = com.quavito.library.R.id.alertPosBT, NEG = com.quavito.library.R.id.alertNegBT;

    /**
     * Without login, every product button opens its details screen; apply asks the user to log in,
     * and confirming opens the login screen.
     */
    @Test
    public void borrowTabShowsFiveProductsEachWithDetails() {
        Activity main = main("公薪贷");
        String text = screenText(main);
        assertTrue(text, text.contains("适合人群：有稳定工资的上班族") && text.contains("借款额度：3000-30000元"));
        String[] names = {"种植贷", "养殖贷", "农商贷", "个体贷", "公薪贷"};
        int[] buttons = {R.id.myplantingBT, R.id.myfarmingBT, R.id.myagriBT, R.id.myoneselfBT, R.id.myworkingBT};
        Activity details = null;
        for (int i = 0; i < 5; i++) {
            assertTrue(text, text.contains(names[i]));
            details = details(main, buttons[i]);
            assertEquals(names[i] + "详情", text(details, R.id.titleTV));
            assertEquals(names[i], text(details, R.id.titlepicTV));
            // The first four products show four rows in the first table and the fifth shows three;
            // for example i = 4 (公薪贷) expects 3. The second table has three rows for the first two
            // products and four for the rest.
            assertEquals(i < 4 ? 4 : 3, ((TableLayout) details.findViewById(R.id.tableTL)).getChildCount());
            assertEquals(i < 2 ? 3 : 4, ((TableLayout) details.findViewById(R.id.tableTL_2)).getChildCount());
        }
        click(details, R.id.repaymentCalculateBT);
        assertTrue(next() instanceof LoanRateCalputerActivity);
        click(details, R.id.applyBT);
        assertTrue(dialogText(), dialogText().contains("您还没有登录!"));
        dialogClick(POS);
        assertTrue(next() instanceof LoginActivity);
    }

    /**
     * For a new user, apply prompts in a fixed order: real name, then trade password, then bank
     * card. Each prompt opens its screen flagged as part of the bind chain.
     */
    @Test
    public void applyLeadsToRealNameTradePasswordCardThenStepOne() {
        String mobile = loginNewUser();
        Activity details = details(main("公薪贷"), R.id.myoneselfBT);
        Object[][] steps = {{"未完成实名认证", RrealnameValidateActivity.class}, {"未设置提现密码", TradPasswordActivity.class},
                {"未绑定银行卡", AddBankCardActivity.class}};
        // Each pass finishes only the step that was just prompted, so the next apply shows the
        // next prompt; after step 2 all account checks pass.
        for (int i = 0; i < steps.length; i++) {
            apply(details);
            assertTrue(dialogText(), dialogText().contains((String) steps[i][0]));
            dialogClick(POS);
            Activity to = next();
            assertEquals(steps[i][1], to.getClass());
            assertTrue(to.getIntent().getBooleanExtra("is_to_bind_bank_card", false));
            // For example i = 0 prompts for the real name, and setUp(mobile, 0) then sets it, so
            // the next pass prompts for the trade password.
            setUp(mobile, i);
        }
        // The account checks pass, then the card list fails: the wait ends with the message shown.
        AppContext.getACache().remove("key_account_entity");
        waitOutFastClick();
        click(details, R.id.applyBT);
        // Spins until the main looper has work queued, i.e. until the apply tap has started its
        // requests, so staleToken acts only after they are under way.
        while (shadowOf(Looper.getMainLooper()).isIdle()) {
            SystemClock.sleep(1);
        }
        staleToken();
        waitUntil(() -> "正在请求令牌，请稍后再试".equals(lastToast()));
        assertNotNull(UserCache.getAccountEntity());
        // The loading dialog must be closed when the request fails, not left open over the screen.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        awaitFreshToken();
        Activity one = apply(details);
        // The details came from the fourth product button, so step one receives loan type 4 and
        // hides the third row.
        assertEquals(4, one.getIntent().getIntExtra("loan_type", 0));
        assertEquals(View.GONE, one.findViewById(R.id.threeRL).getVisibility());
    }

    /**
     * Follows a planting loan from the three steps through inspection, approval, confirmation,
     * release and repayment. Each later state is set on the server and then shown on the Borrow
     * tab.
     */
    @Test
    public void applyInThreeStepsThenFollowInspectionApprovalAndRepayment() {
        String mobile = readyUser();
        Activity main = main("公薪贷");
        Activity one = apply(details(main, R.id.myplantingBT));
        assertTrue(one instanceof IssuedLoanOneActivity);
        type(one, R.id.et1, "水稻");
        // An area of 0 lets the button enable but submit must refuse it with the area toast.
        type(one, R.id.et2, "0");
        pickAddress(one, R.id.addressTV, 0);
        assertEquals("有", pickFromList(one, R.id.realEstateTv, 0));
        type(one, R.id.annualIncomeTv, "100000");
        pickAddress(one, R.id.hometownAddressTV, 1);
        assertTrue(one.findViewById(R.id.submitBT).isEnabled());
        click(one, R.id.submitBT);
        assertEquals("种植面积必须大于0", lastToast());
        // A large area passes the check and leads to step two, which shows a maximum of 50000.
        type(one, R.id.et2, "3000000000");
        click(one, R.id.submitBT);
        Activity two = awaitNext();
        assertTrue(two instanceof IssuedLoanTwoActivity);
        assertEquals("50000", text(two, R.id.maxborrowmoneyTV));
        assertEquals("**丰", text(two, R.id.realNameET));
        // -1 selects the last row of the loan term list.
        pickFromList(two, R.id.loanTimeET, -1);
        // 2000 is under the 3000 minimum, so submit shows the amount dialog; the negative button
        // closes it and the amount is raised.
        type(two, R.id.moneyET, "2000");
        type(two, R.id.loanApplicationET, "买化肥");
        click(two, R.id.submitBT);
        assertTrue(dialogText(), dialogText().contains("借款金额必须是3000元以上"));
        dialogClick(NEG);
        type(two, R.id.moneyET, "20000");
        click(two, R.id.submitBT);
        Activity three = awaitNext();
        assertTrue(three instanceof IssuedLoanThreeActivity);
        String text = screenText(three);
        assertTrue(text, text.contains("20000.0元") && text.contains("12个月") && text.contains("先息后本") && text.contains("400.0元"));
        click(three, R.id.submitBT);
        waitUntil(() -> dialogText().contains("提交借款申请成功"));
        dialogClick(NEG);
        // Confirming success returns to the main screen and finishes the step screens behind it.
        assertTrue(next() == main && three.isFinishing() && one.isFinishing());
        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        // The main screen must now be on the Borrow tab (index 1), where the new application is
        // listed.
        assertEquals(1, tabs.getCurrentTab());
        waitUntil(() -> screenText(main).contains("买化肥"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.hasInspectfalseLL).getVisibility());

        int loan = server.latestLoanId(mobile);
        // An inspection date three days ahead must appear as the deadline text with the
        // inspector's phone.
        server.inspect(loan, "李调查", "13800001111", LocalDateTime.now().plusDays(3));
        text = reload(main, "李调查");
        assertTrue(text, text.contains("即将在" + LocalDateTime.now().plusDays(3).toLocalDate() + "日之前") && text.contains("13800001111"));
        assertEquals(4, ((TableLayout) main.findViewById(R.id.tableTL)).getChildCount());
        // The inspector's photo is loaded from a server path built from the loan id.
        assertTrue(String.valueOf(((SimpleDraweeView) main.findViewById(R.id.inspectorPicUriIV)).getController())
                .contains(server.getUrl() + "/cloan/oAuth/image/inspector/" + loan + ".png"));

        // Moving the inspection time into the past makes the tab show the under-review message.
        server.inspect(loan, "李调查", "13800001111", LocalDateTime.now().minusMinutes(1));
        reload(main, "正在审核中，请耐心等待");
        server.approve(loan, 15000, 1);
        // Approving 15000 for one month shows that amount and term and drops the review message.
        text = reload(main, "15000.00元");
        assertTrue(text, text.contains("1个月") && !text.contains("正在审核中，"));
        waitOutFastClick();
        click(main, R.id.submiTapplyBT);
        assertTrue(dialogText().contains("您确定要提交申请吗？"));
        dialogClick(POS);
        waitUntil(() -> screenText(main).contains("审核已通过"));
        assertTrue(!screenText(main).contains("正在审核中，") && !screenText(main).contains("确认借款"));

        server.release(loan);
        // After release the repayment list has one row; 15150.00 is 15000 plus 150.
        reload(main, "15150.00");
        assertEquals(1, ((ListView) main.findViewById(R.id.listView)).getAdapter().getCount());
        tab(main, 2);
        click(main, R.id.myBorrowRL);
        ListView mine = (ListView) awaitNext().findViewById(R.id.listView);
        waitUntil(() -> mine.getAdapter().getCount() == 1);
        mine.performItemClick(null, 0, 0);
        Activity loanDetails = awaitNext();
        waitUntil(() -> text(loanDetails, R.id.loanTermTVS).length() > 0);
        assertEquals("1个月", text(loanDetails, R.id.loanTermTVS));

        // The loan details come straight from the API as JSON; the first repay row's rowId is sent
        // back when confirming the repayment.
        JsonObject l = new Gson().fromJson(call((h, cb) -> UserApi.doLoanDetails(h, cb)).getData(), JsonObject.class);
        JsonObject row = l.getAsJsonArray("repays").get(0).getAsJsonObject();
        String card = cards().get(0).getRid();
        // Funds are deposited to the user's first card and marked paid on the server before the
        // repayment is confirmed.
        assertTrue(call((h, cb) -> UserApi.deposit2(card, "1000", h, cb)).isSuccess());
        server.markPaid(server.latestOrderNo(mobile));
        assertTrue(call((h, cb) -> UserApi.doAffirmRepayment(row.get("rowId").getAsInt(), "123456", loan, 1, h, cb)).isSuccess());
        // Once repaid, the tab goes back to its default view, and apply opens the details of the
        // planting product again.
        reload(main, "您已完成资料认证");
        assertEquals(View.VISIBLE, main.findViewById(R.id.productPhtoIV).getVisibility());
        click(main, R.id.applyBT);
        Activity again = next();
        assertEquals("种植贷详情", text(again, R.id.titleTV));
        // Re-created by the system (as after a configuration change), the tab shows one page.
        FragmentActivity restored = (FragmentActivity) recreate(main);
        waitUntil(() -> restored.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof AlreadyFragment && f.getView() != null));
        settle();
        assertEquals(1, restored.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getId() == R.id.contentFrame && !f.isHidden()).count());
    }

    /**
     * A loan submitted through the API blocks apply while in progress. Abandoning its approval
     * returns the tab to the product list, and a second application then goes through review and
     * approval normally.
     */
    @Test
    public void abandonVoidsTheApprovedLoanAndLoanInProgressBlocksApply() {
        String mobile = readyUser();
        Activity main = main("公薪贷");
        Activity details = details(main, R.id.myworkingBT);
        // Estimate and submit are called directly, so the loan exists without going through the
        // screens.
        assertTrue(call((h, cb) -> UserApi.doEstimate(estimate(5, "8000"), h, cb)).isSuccess());
        LoanPojo pojo = new LoanPojo();
        pojo.setLoanAmt(5000);
        pojo.setLoanTerm(6);
        pojo.setProductId(5);
        assertTrue(call((h, cb) -> ProductApi.doSubmitLoan(pojo, h, cb)).isSuccess());
        int loan = server.latestLoanId(mobile);
        apply(details);
        assertTrue(dialogText(), dialogText().contains("您还有在处理的贷款申请"));
        // The details screen is closed so the later checks read only the main screen.
        details.finish();
        server.inspect(loan, "王调查", "13800002222", LocalDateTime.now().minusMinutes(1));
        server.approve(loan, 4000, 3);
        reload(main, "4000.00元");
        assertEquals("3个月", text(main, R.id.loanTimeTV));
        click(main, R.id.abandonTapplyBT);
        assertTrue(dialogText().contains("您确定要放弃申请吗？"));
        dialogClick(POS);
        waitUntil(() -> screenText(main).contains("适合人群：有稳定工资的上班族"));
        assertTrue(!screenText(main).contains("放弃申请"));

        ok(call((h, cb) -> UserApi.doEstimate(estimate(5, "8000"), h, cb)));
        pojo.setLoanAmt(6000);
        ok(call((h, cb) -> ProductApi.doSubmitLoan(pojo, h, cb)));
        int second = server.latestLoanId(mobile);
        server.inspect(second, "王调查", "13800002222", LocalDateTime.now().minusMinutes(1));
        String text = reload(main, "6000");
        // While a loan is under review the tab must not offer the confirm button.
        assertTrue(text, text.contains("正在审核中，请耐心等待") && !text.contains("确认借款"));
        server.approve(second, 5000, 2);
        reload(main, "5000.00元");
        assertEquals("2个月", text(main, R.id.loanTimeTV));
    }

    /**
     * For the salary product, step one labels income as monthly and refuses a spending of 0. With
     * valid values step two opens, shows the not-eligible dialog, and closes itself on the
     * negative button.
     */
    @Test
    public void stepOneRulesByTypeAndNegativeQuotaIsNotEligible() {
        readyUser();
        Activity one = apply(details(main("公薪贷"), R.id.myworkingBT));
        assertEquals("月收入(元)", text(one, R.id.TV6));
        pickAddress(one, R.id.hometownAddressTV, 0);
        pickAddress(one, R.id.addressTV, 1);
        assertEquals("无", pickFromList(one, R.id.realEstateTv, 1));
        type(one, R.id.annualIncomeTv, "300");
        type(one, R.id.et1, "0");
        click(one, R.id.submitBT);
        assertEquals("月支出必须大于0", lastToast());
        type(one, R.id.et1, "100");
        click(one, R.id.submitBT);
        Activity two = awaitNext();
        assertTrue(dialogText(), dialogText().contains("您的当前状况不符合借款条件"));
        dialogClick(NEG);
        assertTrue(two.isFinishing());
    }

    @Test
    public void calculatorChecksBoundsAndShowsTheSchedule() {
        Activity main = main("公薪贷");
        tab(main, 2);
        click(main, R.id.counterIV);
        Activity calc = next();
        // Each case sits just outside a bound: 2999 and 10000001 for amounts of 3000 to 10
        // million, and terms of 13 and 0 for the range 1 to 12.
        String[][] bad = {{"2999", "6", "贷款金额必须3000以上1000万以下"}, {"10000001", "6", "贷款金额必须3000以上1000万以下"},
                {"5000", "13", "范围1-12个月"}, {"5000", "0", "范围1-12个月"}};
        for (String[] b : bad) {
            // Clearing toasts first makes lastToast belong to this case only.
            ShadowToast.reset();
            type(calc, R.id.loanMoneyET, b[0]);
            type(calc, R.id.loanTermET, b[1]);
            click(calc, R.id.promptlyCalculateBT);
            assertEquals(b[2], lastToast());
            // A refused input must not start the result screen.
            assertTrue(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null);
        }
        type(calc, R.id.loanMoneyET, "10000");
        type(calc, R.id.loanTermET, "3");
        click(calc, R.id.promptlyCalculateBT);
        Activity result = next();
        assertTrue(result instanceof LoanRoanCalputerResultActivity);
        ListView list = (ListView) result.findViewById(R.id.listView);
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        // 10000 for 3 months shows 9800.00, 200 less, as the loan amount, three schedule rows, and
        // 10100.00 due in the last row.
        assertEquals("9800.00", text(result, R.id.loanMoneyTV));
        assertEquals("3个月", text(result, R.id.loanTermTV));
        View last = list.getAdapter().getView(2, null, list);
        assertEquals("10100.00", ((TextView) last.findViewById(R.id.repayAmtTV)).getText().toString());
    }

    // ---- helpers ----

    /** The main screen from the launcher, on the Borrow tab once it has loaded. */
    private Activity main(String expected) {
        // Marking the guide as seen and clearing the gesture lock lets the launch reach
        // MainActivity directly, which the next assertion requires.
        AppPreferences.putBoolean("guide_flag", true);
        AppContext.getInstance().getLockPatternUtils().clearLock();
        Activity main = launch();
        assertTrue(main instanceof MainActivity);
        tab(main, 1);
        waitUntil(() -> screenText(main).contains(expected));
        return main;
    }

    private Activity details(Activity main, int button) {
        // Product buttons are only usable once the tab has loaded its list; the details screen is
        // ready when its requirements list mentions the ID card.
        waitUntil(() -> screenText(main).contains("公薪贷"));
        click(main, button);
        Activity details = next();
        assertTrue(details instanceof LoanTypeDetailsActivity);
        waitUntil(() -> screenText(details).contains("身份证"));
        return details;
    }

    /** Taps apply; returns the screen it opened, or null when it showed a dialog. */
    private Activity apply(Activity details) {
        // Moves the shadow clock a second before each tap, so repeated applies in a loop are each
        // handled.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        click(details, R.id.applyBT);
        waitUntil(() -> dialogText().length() > 0 || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // A non-empty dialog takes precedence: then null is returned and the started screen, if
        // any, is not consumed.
        return dialogText().length() > 0 ? null : next();
    }

    /** Drills the address picker down to a township: province, city, district, township by index. */
    private void pickAddress(Activity caller, int field, int index) {
        click(caller, field);
        Activity picker = next();
        assertTrue(picker instanceof DetialAddressActivity);
        ListView list = (ListView) picker.findViewById(R.id.listView);
        while (!picker.isFinishing()) {
            // The index is clamped to the last row, so index 1 at a level with only one row picks
            // row 0. Taps repeat level by level until the picker finishes after the township.
            int i = Math.min(index, list.getAdapter().getCount() - 1);
            list.performItemClick(null, i, i);
            idle();
        }
        handBack(caller, picker);
        // Index 0 must yield the Beijing address and 1 the Shenzhen one.
        assertTrue(text(caller, field), text(caller, field).startsWith(index == 0 ? "北京市市辖区东城区" : "广东省深圳市福田区"));
    }

    /** Opens the SelectActivity behind a touch field and taps a row (negative: from the end); returns its text. */
    private String pickFromList(Activity caller, int field, int index) {
        long t = SystemClock.uptimeMillis();
        caller.findViewById(field).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        Activity picker = next();
        assertTrue(picker instanceof SelectActivity);
        ListView list = (ListView) picker.findViewById(R.id.inComeLV);
        // A negative index counts from the end: -1 with n rows picks row n - 1.
        View row = list.getAdapter().getView(index < 0 ? list.getAdapter().getCount() + index : index, null, list);
        row.performClick();
        handBack(caller, picker);
        String item = ((TextView) row.findViewById(R.id.incomTV)).getText().toString();
        assertEquals(item, text(caller, field));
        return item;
    }

    /** A logged-in user with real name, trade password and a bank card, as the app caches them after login. */
    private static String readyUser() {
        // Logs in through the API and caches the returned user, so screens act as if the user had
        // logged in themselves.
        String mobile = verifiedUser(1);
        UserCache.login(new Gson().fromJson(call((h, cb) -> UserApi.doLogin(mobile, PASSWORD, h, cb)).getData(), UserEntity.class));
        return mobile;
    }

    /** One step of readying the user as verifiedUser does: 0 real name, 1 trade password, 2 a bank card. */
    private static void setUp(String mobile, int step) {
        // Runs the chosen step as one API call and requires it to succeed.
        ok(call((h, cb) -> {
            if (step == 0) {
                UserApi.realNameAuthentication("张三丰", newId(), h, cb);
            } else if (step == 1) {
                UserApi.tradPassword(TRADE_PASSWORD, h, cb);
            } else {
                UserApi.addBankCard(cardNumber(mobile, 1), "110101", "1", h, cb);
            }
        }));
    }

    /**
     * Builds the estimate request for a product with no house and the given yearly salary string.
     */
    private static LoanEntity estimate(int type, String income) {
        LoanEntity e = new LoanEntity();
        e.setProductId(type);
        e.setHasHouse("无");
        e.setYearlySalarys(income);
        return e;
    }

    /** Leaves the Borrow tab and comes back, as a user refreshes it, until the text shows. */
    private static String reload(Activity main, String expected) {
        // Going to tab 0 and back makes the Borrow tab load again; the wait covers the server's
        // reply.
        tab(main, 0);
        tab(main, 1);
        waitUntil(() -> screenText(main).contains(expected));
        return screenText(main);
    }
}
