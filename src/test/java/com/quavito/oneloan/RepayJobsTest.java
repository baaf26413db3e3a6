/*
 * Drives the borrowing screens against the test server. Each test first builds loans through the
 * same API calls the app's application steps make. It then opens the borrow tab, My borrowings or
 * the details screen and repays through the pay dialog. The server's today can be moved forward to
 * make an installment late, and that date outlives a test, so backToToday resets it after every
 * one. The helpers list, statusView and button find rows by list position minus the first visible
 * position, so they reach only rows currently on screen.
 */
package com.quavito.oneloan;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quavito.oneloan.activity.borrowing.MyBorrowingActivity;
import com.quavito.oneloan.activity.borrowing.MyBorrowingDetailsActivity;
import com.quavito.oneloan.activity.borrowing.OverdueRepaymentActivity;
import com.quavito.oneloan.activity.borrowing.RepaymentActivity;
import com.quavito.oneloan.activity.main.MainActivity;
import com.quavito.oneloan.activity.user.LoanAgreementActivity;
import com.quavito.oneloan.activity.user.RechargeActivity;
import com.quavito.oneloan.entity.LoanEntity;
import com.quavito.oneloan.entity.LoanPojo;
import com.quavito.oneloan.model.BaseResponse;
import com.quavito.oneloan.net.api.ProductApi;
import com.quavito.oneloan.net.api.UserApi;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Repaying installments (on time and overdue) and the list and details of my borrowings. */
public class RepayJobsTest extends AppTest {

    /**
     * The server keeps the date it was given across tests, so a test that moves it would otherwise
     * leave every later test in the future.
     */
    @After
    public void backToToday() {
        server.setToday(LocalDate.now());
    }

    /**
     * A two-month loan gives two installment rows, and only the first unpaid one may be paid. A
     * wrong trade password leaves the screen open. After the first payment the second installment
     * costs more than the balance left.
     */
    @Test
    public void repayInstallmentFromBorrowTab() {
        releasedPlantingLoan(verifiedUser(1), 2);
        MainActivity main = mainOnTab(1);
        // The list fills only after a network reply, so both rows are polled for before they are
        // read; rows gives -1 while no list view exists yet.
        waitUntil(() -> rows(main) == 2);
        assertEquals("还款", status(main, 0));
        assertEquals("待还", status(main, 1));
        // The second installment cannot be paid before the first, so its status view is disabled.
        assertFalse(statusView(main, 1).isEnabled());

        statusView(main, 0).performClick();
        Activity repay = nextStarted(RepaymentActivity.class);
        // The assertion message carries the whole screen text, so a failure shows what was there
        // instead of the first installment's amount.
        assertTrue(screenText(repay), screenText(repay).contains("100.0元"));
        // "000000" is not the trade password: the screen must toast the error and stay open, which
        // the next two lines check before the right password is sent.
        pay(repay, R.id.nextBT, "000000");
        waitUntil(() -> "交易密码错误".equals(lastToast()));
        assertFalse(repay.isFinishing());
        pay(repay, R.id.nextBT, TRADE_PASSWORD);
        // Paying finishes the repayment screen, and the borrow tab's list refreshes on its own, so
        // row 0 turns paid and row 1 becomes payable with no further tap.
        waitUntil(() -> repay.isFinishing() && "已还".equals(status(main, 0)));
        assertEquals("还款", status(main, 1));

        // 10100 due with 9800 - 100 = 9700 left: the recharge dialog offers the shortfall
        waitOutFastClick();
        statusView(main, 1).performClick();
        // The dialog is polled until its positive button has been inflated, not merely until some
        // dialog exists, since the tap's reply arrives asynchronously.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.alertPosBT) != null);
        assertTrue(dialogText().contains("余额不足无法还款"));
        dialogClick(R.id.alertPosBT);
        Activity recharge = nextStarted(RechargeActivity.class);
        // The recharge screen receives the shortfall as a double in the MONEY extra; 0.001 absorbs
        // floating rounding.
        assertEquals(400.0, recharge.getIntent().getExtras().getDouble("MONEY"), 0.001);
    }


    /**
     * The server date moves one month and five days ahead, so the first installment of the
     * released loan is five days late. That installment is then paid from the details screen,
     * reached through My borrowings.
     */
    @Test
    public void overdueRowShowsPenaltyAndIsPaidFromDetails() {
        int loanId = releasedPlantingLoan(verifiedUser(1), 2);
        server.setToday(LocalDate.now().plusMonths(1).plusDays(5));
        Activity mine = myBorrowings();
        waitUntil(() -> rows(mine) == 1);
        // A late loan turns the row button into the overdue label with its own background;
        // getCreatedFromResId on the shadow drawable tells which resource it was built from.
        assertEquals("逾期还款", button(mine, 0).getText().toString());
        assertEquals(R.drawable.btn_reimbursement_yq, shadowOf(button(mine, 0).getBackground()).getCreatedFromResId());
        list(mine).performItemClick(list(mine).getChildAt(0), 0, 0);
        Activity details = nextStarted(MyBorrowingDetailsActivity.class);
        // The details screen receives the loan id as the int extra RID.
        assertEquals(loanId, details.getIntent().getExtras().getInt("RID"));
        waitUntil(() -> rows(details) == 2);
        assertEquals("已逾期5天", text(details, R.id.stateTV));
        assertEquals("逾期还款", status(details, 0));

        statusView(details, 0).performClick();
        Activity overdue = nextStarted(OverdueRepaymentActivity.class);
        waitUntil(() -> text(overdue, R.id.overdueTV).length() > 0);
        // Worked numbers: the installment is 100.00 and five late days add 0.50, so the overdue
        // total is 100.50. totalRepayAmtTV shows the 100.00 without the penalty, and
        // deplayDayOfRepayTV shows the 5 days.
        assertEquals("100.50", text(overdue, R.id.overdueTV));
        assertEquals("0.50元", text(overdue, R.id.penaltyAmtTV));
        assertEquals("100.00", text(overdue, R.id.totalRepayAmtTV));
        assertEquals("5", text(overdue, R.id.deplayDayOfRepayTV));
        // On the overdue screen the pay dialog opens from applyBT, not nextBT.
        pay(overdue, R.id.applyBT, TRADE_PASSWORD);
        waitUntil(() -> overdue.isFinishing() && "逾期已还".equals(status(details, 0)));
        // Once the late installment is paid, the details list makes the second one payable.
        assertEquals("还款", status(details, 1));
    }

    /**
     * Seven abandoned loans and one released loan make eight rows in My borrowings. The agreement
     * is opened from the borrow tab and from details. The list is dragged both ways with its row
     * styles checked, and the details screen's contents are checked too.
     */
    @Test
    public void myBorrowingsPageBySevenAndOpenDetailsAndAgreement() {
        String mobile = verifiedUser(1);
        // Each loan is abandoned before the next is submitted, so at most one is open at a time;
        // the released one is submitted last and so is the newest.
        for (int i = 0; i < 7; i++) {
            int voided = submittedLoan(mobile, 3);
            ok(call((h, cb) -> UserApi.abandonLoan(voided, h, cb)));
        }
        int loanId = releasedPlantingLoan(mobile, 2);

        MainActivity main = mainOnTab(1);
        waitUntil(() -> rows(main) == 2);
        // loanProtocolTV on the borrow tab opens the agreement of the released loan, checked by
        // its id.
        click(main, R.id.loanProtocolTV);
        assertAgreement(nextStarted(LoanAgreementActivity.class), loanId);

        tab(main, 2);
        click(main, R.id.myBorrowRL);
        Activity mine = nextStarted(MyBorrowingActivity.class);
        // The adapter count must reach 8 before dragging, and a drag to the end must raise it to
        // 9; assertStyles checks only positions below 8.
        waitUntil(() -> rows(mine) == 8);
        scroll(list(mine), true);
        waitUntil(() -> list(mine).getAdapter().getCount() == 9);
        assertStyles(list(mine));
        scroll(list(mine), false);
        assertStyles(list(mine));
        // Positions 7 (a voided loan) and 8 are clicked first, with no view. The next started
        // activity must still be the details of position 0, so neither click may start a screen of
        // its own.
        list(mine).performItemClick(null, 7, 0);
        list(mine).performItemClick(null, 8, 0);
        list(mine).performItemClick(null, 0, 0);
        Activity details = nextStarted(MyBorrowingDetailsActivity.class);
        assertEquals(loanId, details.getIntent().getExtras().getInt("RID"));
        waitUntil(() -> rows(details) == 2);
        // LocalDate.toString gives yyyy-MM-dd, and the details screen is expected to show the
        // creation date with dots in place of the dashes.
        String today = LocalDate.now().toString().replace('-', '.');
        String screen = screenText(details);
        // Most of these come from what submittedLoan sends: amount, term, purpose, native address,
        // house, yearly income and both product properties.
        for (String s : new String[] {"10,000.00", "10000.00元", "2个月", "还款中", "暂无人担保", "购买种子化肥",
                "河北省保定市", "有", "种植类型", "小麦", "种植面积(亩)", "20", "100000", today}) {
            assertTrue(s + " in " + screen, screen.contains(s));
        }
        assertEquals("还款", status(details, 0));
        assertEquals("待还", status(details, 1));
        click(details, R.id.loanagreementBT);
        assertAgreement(nextStarted(LoanAgreementActivity.class), loanId);
        // Re-created (as after a configuration change), each screen keeps one page.
        assertEquals(1, fragments(recreate(mine)));
        assertEquals(1, fragments(recreate(details)));
    }

    // ---- setup and helpers ----

    /** Applies for 10000 of 种植贷 over the term, as the three application steps send it; released. */
    private static int releasedPlantingLoan(String mobile, int term) {
        // The full 10000 is approved over the same term before release, so the schedule has one
        // row per month, two for a term of 2.
        int loanId = submittedLoan(mobile, term);
        approveAndRelease(loanId, 10000, term);
        return loanId;
    }

    private static int submittedLoan(String mobile, int term) {
        // The entity carries what the estimate step sends, and its fields are reused below for the
        // submit step.
        LoanEntity e = new LoanEntity();
        e.setProductId(1);
        e.setProductIds(1);
        e.setAddress("北京市东城区");
        e.setNativeAddress("河北省保定市");
        e.setHasHouse("有");
        e.setYearlySalarys("100000");
        e.setPropsNameFirst("种植类型");
        e.setPropsValueFirst("小麦");
        e.setPropsNameSecond("种植面积(亩)");
        e.setPropsValueSecond("20");
        // The three calls run in the app's order: estimate, then confirm 10000 over the term, then
        // submit.
        ok(call((h, cb) -> UserApi.doEstimate(e, h, cb)));
        BaseResponse confirm = ok(call((h, cb) -> ProductApi.doLoanConfirm(10000, term, 1, h, cb)));
        // The confirm reply's data is parsed into the LoanPojo that submit sends. The applicant
        // fields are copied onto it from the entity, so the details screen can show them later.
        LoanPojo p = new Gson().fromJson(confirm.getData(), LoanPojo.class);
        p.setAddress(e.getAddress());
        p.setNativeAddress(e.getNativeAddress());
        p.setHasHouse(e.getHasHouse());
        p.setYearlySalary(e.getYearlySalarys());
        p.setPropsNameFirst(e.getPropsNameFirst());
        p.setPropsValueFirst(e.getPropsValueFirst());
        p.setPropsNameSecond(e.getPropsNameSecond());
        p.setPropsValueSecond(e.getPropsValueSecond());
        p.setProductId(1);
        p.setProductName("种植贷");
        p.setLoanPurpose("购买种子化肥");
        ok(call((h, cb) -> ProductApi.doSubmitLoan(p, h, cb)));
        // The new loan's id is read back as this mobile's latest loan, so no other loan for the
        // same mobile may be submitted between these calls.
        return server.latestLoanId(mobile);
    }

    /** From the launcher through the gesture unlock to the main screen on the given tab. */
    private MainActivity mainOnTab(int index) {
        // unlock must end on MainActivity, or the cast fails the test.
        MainActivity main = (MainActivity) unlock();
        tab(main, index);
        return main;
    }

    private Activity myBorrowings() {
        MainActivity main = mainOnTab(2);
        // myBorrowRL on the Account tab (index 2) opens My borrowings.
        click(main, R.id.myBorrowRL);
        return nextStarted(MyBorrowingActivity.class);
    }

    private static void assertAgreement(Activity agreement, int loanId) {
        // The agreement screen gets the loan id as the String extra bidId, not as an int.
        assertEquals(String.valueOf(loanId), agreement.getIntent().getStringExtra("bidId"));
        WebView web = (WebView) agreement.findViewById(R.id.web_view);
        // The WebView loads only after the agreement URL arrives, so the shadow's last loaded URL
        // is polled until set.
        waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("/p2p/oAuth2/agreement?token="));
    }

    /** Drags the list up (or down) until its last (or first) row shows, holding still before letting go. */
    private static void scroll(ListView l, boolean toEnd) {
        // At most ten drags, stopping once the last (or first) position is visible; each drag runs
        // between points 10 px inside the top and bottom edges.
        for (int n = 0; n < 10 && (toEnd ? l.getLastVisiblePosition() < l.getCount() - 1 : l.getFirstVisiblePosition() > 0); n++) {
            long t = SystemClock.uptimeMillis();
            int x = l.getWidth() / 2;
            int from = toEnd ? l.getHeight() - 10 : 10;
            int to = toEnd ? 10 : l.getHeight() - 10;
            l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
            for (int i = 1; i <= 20; i++) {
                // Twenty moves 10 ms apart, step i lying i/20 of the way. For example, on an 800
                // px list dragged to the end, step 10 is at 790 + 10 × (10 − 790) / 20 = 400.
                l.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, from + i * (to - from) / 20f, 0));
            }
            // This last move comes 990 ms after the previous one at the same point, so the gesture
            // ends with no speed and the list does not fling on release.
            l.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x, to, 0));
            l.dispatchTouchEvent(MotionEvent.obtain(t, t + 1010, MotionEvent.ACTION_UP, x, to, 0));
            idle();
        }
    }

    /** Every shown row of my borrowings: the newest loan is being repaid, the seven before it are voided. */
    private static void assertStyles(ListView l) {
        for (int i = 0; i < l.getChildCount(); i++) {
            // ListView reuses its children for the visible rows, so child i holds position first
            // visible + i.
            int pos = l.getFirstVisiblePosition() + i;
            Button b = (Button) l.getChildAt(i).findViewById(R.id.reimbursementPlanBT);
            // Only the eight loan rows are checked; a row at position 8 or later is skipped.
            if (pos < 8) {
                assertEquals(pos == 0 ? "还款中" : "已作废", b.getText().toString());
                // Only the newest loan, still being repaid, has an enabled button; voided rows are
                // disabled.
                assertEquals("row " + pos, pos == 0, b.isEnabled());
            }
        }
    }

    private static Button button(Activity a, int pos) {
        ListView l = list(a);
        // Works only for a row on screen; for one scrolled off, getChildAt returns null.
        return (Button) l.getChildAt(pos - l.getFirstVisiblePosition()).findViewById(R.id.reimbursementPlanBT);
    }

    private Activity nextStarted(Class<? extends Activity> type) {
        Activity a = awaitNext();
        // Fails when the next started screen has any other class, a subclass included.
        assertEquals(type, a.getClass());
        return a;
    }

    /** Opens the pay dialog with the button, waits for its keyboard and types the trade password. */
    private static void pay(Activity a, int button, String password) {
        click(a, button);
        // The dialog is taken right after the click, before the looper runs, so the click itself
        // must show it.
        Dialog d = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        ((TextView) d.findViewById(R.id.password_text)).setText(password);
        idle();
    }

    private static ListView list(Activity a) {
        return (ListView) a.findViewById(R.id.listView);
    }

    private static int rows(Activity a) {
        ListView l = list(a);
        // Gives -1 while the screen has no list view yet, so a poll on the row count does not
        // throw before the list exists.
        return l == null ? -1 : l.getAdapter().getCount();
    }

    private static TextView statusView(Activity a, int pos) {
        ListView l = list(a);
        View row = l.getChildAt(pos - l.getFirstVisiblePosition());
        TextView v = (TextView) row.findViewById(R.id.stautsTV);
        // Rows on different screens name the status view stautsTV or statusTV; whichever the row
        // has is used.
        return v != null ? v : (TextView) row.findViewById(R.id.statusTV);
    }

    private static String status(Activity a, int pos) {
        return statusView(a, pos).getText().toString();
    }
}
