/*
 * Exercises the account tab and the money screens it leads to, namely withdraw, recharge through
 * its web payment page, and the paged trading records, starting from a real launch under
 * Robolectric. Setup goes through API calls and the server's back-office methods (setToday,
 * markPaid, latestOrderNo). Each test then launches main, switches to tab 2 and reads the account
 * fragment's own views. Server responses arrive asynchronously, so reads go through waitText and
 * waitUntil instead of one-off asserts. Pull-to-refresh and the payment redirect are driven by
 * calling the installed PtrHandler and WebViewClient directly, and location() asks the server
 * where the payment page would send the browser.
 */
package com.quavito.oneloan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.quavito.library.cache.AppPreferences;
import com.quavito.oneloan.activity.main.MainActivity;
import com.quavito.oneloan.activity.user.IwithDrawActivity;
import com.quavito.oneloan.activity.user.LoginActivity;
import com.quavito.oneloan.activity.user.PersonalSettingActivity;
import com.quavito.oneloan.activity.user.RechargeActivity;
import com.quavito.oneloan.activity.user.RechargeWebActivity;
import com.quavito.oneloan.activity.user.SelectBankCardActivity;
import com.quavito.oneloan.activity.user.TradingRecordActivity;
import com.quavito.oneloan.net.api.UserApi;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account tab, withdraw, recharge and trading records, run from the app's start. */
public class MoneyJobsTest extends AppTest {

    @Test
    public void accountTabShowsTheAccountAndRefreshesOnPull() throws Exception {
        String mobile = userWithCards(1);
        releasedLoan(mobile, 10000, 3);
        View acc = account(accountTab());
        // After the 10000 loan is released, the test expects a 9800.00 balance.
        waitText(acc, R.id.amountTV, "9800.00元");
        // The middle four digits of the mobile are masked: characters 0 to 2 and from 7 onward
        // stay, and 3 to 6 become ****.
        assertEquals(mobile.substring(0, 3) + "****" + mobile.substring(7), text(acc, R.id.phoneTV));
        assertTrue(text(acc, R.id.inviteCodeTV).matches("QV\\d+"));
        assertEquals("10270.00元", text(acc, R.id.dueinAmounTV));
        // The nearest repayment date is one month from today, formatted as year, month and day.
        assertEquals("最近还款日期：" + LocalDate.now().plusMonths(1).format(DateTimeFormatter.ofPattern("yyyy年MM月dd日")),
                text(acc, R.id.returnInfoTV));

        // The 800 is withdrawn outside the app's screens, so only a refresh can show 9800 - 800 =
        // 9000.
        call((h, cb) -> UserApi.doWithdraw(cards().get(0).getRid(), "800", TRADE_PASSWORD, h, cb));
        // pull returns true only when the installed handler allows the refresh.
        assertTrue(pull(acc));
        waitText(acc, R.id.amountTV, "9000.00元");
    }

    @Test
    public void loggedOutAccountRowsAskToLogInFirst() throws Exception {
        // The guide is marked as shown but no user is logged in, so launch lands on a logged-out
        // main.
        AppPreferences.putBoolean("guide_flag", true);
        Activity main = launch();
        tab(main, 2);
        View acc = account(main);
        assertEquals(View.VISIBLE, acc.findViewById(R.id.noLoginLL).getVisibility());
        assertEquals(View.GONE, acc.findViewById(R.id.userHeadRL).getVisibility());
        // When logged out, the handler refuses to refresh.
        assertFalse(pull(acc));
        for (int id : new int[]{R.id.transactionRecordsRL, R.id.withdrawalBT, R.id.myBorrowRL, R.id.userSetRL, R.id.shareRL}) {
            // Clears toasts on each round, so lastToast reflects only this row's click.
            ShadowToast.reset();
            acc.findViewById(id).performClick();
            idle();
            assertEquals("请先登录", lastToast());
            // startedName() takes the next started intent, so each round checks its own login
            // start.
            assertEquals(LoginActivity.class.getName(), startedName());
        }
    }

    @Test
    public void withdrawLowersTheBalanceAndShowsTheServersRefusals() {
        String mobile = userWithCards(1);
        releasedLoan(mobile, 10000, 3);
        Activity main = accountTab();
        View acc = account(main);
        waitText(acc, R.id.amountTV, "9800.00元");
        acc.findViewById(R.id.withdrawalBT).performClick();
        Activity w = next();
        assertTrue(w instanceof IwithDrawActivity);
        // The withdraw screen shows the balance with a thousands separator, unlike the account
        // tab.
        waitText(w, R.id.balanceTV, "9,800.00");
        assertEquals("中国工商银行", text(w, R.id.bankTV));
        assertEquals(cards().get(0).getCardNum(), text(w, R.id.cardNumTV));

        // An amount over the balance is refused with a toast before any success dialog.
        withdraw(w, "20000", TRADE_PASSWORD);
        assertEquals("可提现余额不足", lastToast());
        withdraw(w, "100", "654321");
        assertEquals("交易密码错误", lastToast());
        // A valid request brings the success dialog and no toast.
        withdraw(w, "300", TRADE_PASSWORD);
        assertNull(lastToast());
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认");
        assertTrue(w.isFinishing());
        // Confirming finishes the withdraw screen, and the account shows 9800 - 300 = 9500.
        waitText(acc, R.id.amountTV, "9500.00元");
    }

    @Test
    public void aUserWithNothingIsSentToSettingsAndSeesEmptyRecords() throws Exception {
        // This user has no bank card, so both money screens fall back to their no-card hint.
        userWithCards(0);
        Activity main = accountTab();
        View acc = account(main);
        acc.findViewById(R.id.withdrawalBT).performClick();
        Activity w = next();
        waitText(w, R.id.loadingHintTV, "您还没有绑定银行卡，点击前往");
        click(w, R.id.loadingLL);
        assertEquals(PersonalSettingActivity.class.getName(), startedName());
        assertTrue(w.isFinishing());

        // Starts recharge directly with a MONEY extra of 50, without going through the low-balance
        // dialog.
        Bundle b = new Bundle();
        b.putDouble("MONEY", 50);
        Activity r = start(new Intent(RuntimeEnvironment.getApplication(), RechargeActivity.class).putExtras(b));
        waitText(r, R.id.loadingHintTV, "您还没有绑定银行卡，点击前往");
        click(r, R.id.loadingLL);
        assertEquals(PersonalSettingActivity.class.getName(), startedName());
        assertTrue(r.isFinishing());

        // A failed first load says so, and a tap on it loads again.
        staleToken();
        acc.findViewById(R.id.transactionRecordsRL).performClick();
        Activity t = next();
        // With the stale token, the first load of page 0 shows its retry hint.
        waitText(page(t, 0), R.id.loadingHintTV, "加载失败，点击重试");
        // The retry must wait for a fresh token, or it would fail the same way.
        awaitFreshToken();
        // (the list's footer has a view of the same id, so the page's one is found by its text view)
        ((View) page(t, 0).findViewById(R.id.loadingHintTV).getParent()).performClick();
        // After the retry succeeds, the empty loans list shows its empty hint.
        waitText(page(t, 0), R.id.loadingHintTV, "暂无放款记录");
        click(t, R.id.withdrawRecordTV);
        waitText(page(t, 1), R.id.loadingHintTV, "暂无提现记录");

        // A failed pull-to-refresh ends the refresh.
        PtrFrameLayout ptr = page(t, 1).findViewById(R.id.ptr);
        // Forces the private mStatus to loading, so the refresh counts as running and the test can
        // check that a failure ends it.
        Field status = PtrFrameLayout.class.getDeclaredField("mStatus");
        status.setAccessible(true);
        status.setByte(ptr, PtrFrameLayout.PTR_STATUS_LOADING);
        staleToken();
        assertTrue(pull(page(t, 1)));
        awaitFreshToken();
        settle();
        assertFalse(ptr.isRefreshing());
        // Re-created by the system (as after a configuration change), the records load again.
        Activity again = recreate(t);
        waitUntil(() -> screenText(again).contains("暂无放款记录"));
    }

    @Test
    public void rechargeFromTheLowBalanceDialogPaysAndGrowsTheBalance() throws Exception {
        String mobile = userWithCards(2);
        releasedLoan(mobile, 10000, 3);
        // Withdrawing 9710.5 leaves 9800 - 9710.5 = 89.50, just under the first repayment.
        call((h, cb) -> UserApi.doWithdraw(cards().get(0).getRid(), "9710.5", TRADE_PASSWORD, h, cb));
        Activity main = accountTab();
        View acc = account(main);
        waitText(acc, R.id.amountTV, "89.50元");

        tab(main, 1);
        waitUntil(() -> main.findViewById(R.id.listView) != null
                && ((ListView) main.findViewById(R.id.listView)).getCount() > 0);
        ListView rows = main.findViewById(R.id.listView);
        View row = rows.getAdapter().getView(0, null, rows);
        // The first repayment is 90.00, which is 0.50 more than the balance.
        assertEquals("90.00", text(row, R.id.repayAmtTV));
        // Waits out the fast-click window, so this click is not dropped as a repeat.
        waitOutFastClick();
        row.findViewById(R.id.stautsTV).performClick();
        waitUntil(() -> dialogText().contains("余额不足无法还款"));
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "去充值");
        Activity r = next();
        assertTrue(r instanceof RechargeActivity);
        waitUntil(() -> r.findViewById(R.id.contentRL).getVisibility() == View.VISIBLE);
        // The shortfall shown is 90.00 - 89.50 = 0.50.
        assertEquals("您需充值0.50元", text(r, R.id.needtopUpTV));
        for (String amount : new String[]{"99.99", ".", "100"}) {
            type(r, R.id.inputValueEditLL, amount);
            // Of the amounts tried, only 100 enables the next button; the amount is the assertion
            // message.
            assertEquals(amount, amount.equals("100"), r.findViewById(R.id.nextBT).isEnabled());
        }

        click(r, R.id.cardLL);
        Activity select = next();
        assertTrue(select instanceof SelectBankCardActivity);
        ListView list = select.findViewById(R.id.listView);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // The card picker's result is handed to recharge by hand through receiveResult.
        shadowOf(r).receiveResult(select.getIntent(), Activity.RESULT_OK, shadowOf(select).getResultIntent());
        assertEquals(cards().get(1).getCardNum(), text(r, R.id.cardNumTV));

        click(r, R.id.nextBT);
        Activity web = awaitNext();
        assertTrue(web instanceof RechargeWebActivity);
        WebView view = web.findViewById(R.id.web_view);
        WebViewClient client = shadowOf(view).getWebViewClient();
        String url = shadowOf(view).getLastLoadedUrl();
        // Before payment, the page gives no Location, so the browser stays put.
        assertNull(location(url));
        client.onPageStarted(view, url, null);
        client.onPageFinished(view, url);
        // Loading the payment page alone leaves the balance unchanged.
        settle();
        assertEquals("89.50元", text(acc, R.id.amountTV));

        // Once the order is marked paid, location() yields the success URL.
        server.markPaid(server.latestOrderNo(mobile));
        String success = location(url);
        // Returning false lets the WebView load the success URL itself.
        assertFalse(client.shouldOverrideUrlLoading(view, success));
        client.onPageStarted(view, success, null);
        // Starting the success page refreshes the balance to 89.50 + 100 = 189.50.
        waitText(acc, R.id.amountTV, "189.50元");

        // Back from the toolbar finishes both the web page and recharge.
        toolbarBack(web);
        assertTrue(web.isFinishing());
        assertTrue(r.isFinishing());
    }

    @Test
    public void tradingRecordsListLoansAndWithdrawalsByDayInPagesOfTen() {
        String mobile = userWithCards(1);
        releasedLoan(mobile, 10000, 3);
        String rid = cards().get(0).getRid();
        LocalDate today = LocalDate.now();
        for (int i = 0; i < 11; i++) {
            // The first two withdrawals are dated yesterday and the other nine today, so the
            // records hold nine of today and two of yesterday.
            server.setToday(i < 2 ? today.minusDays(1) : today);
            call((h, cb) -> UserApi.doWithdraw(rid, "10", TRADE_PASSWORD, h, cb));
        }
        server.setToday(today);
        View acc = account(accountTab());
        acc.findViewById(R.id.transactionRecordsRL).performClick();
        Activity t = next();
        assertTrue(t instanceof TradingRecordActivity);
        String day = today.format(DateTimeFormatter.ofPattern("yyyy年MM月dd日"));
        String dayBefore = today.minusDays(1).format(DateTimeFormatter.ofPattern("yyyy年MM月dd日"));

        ListView loans = page(t, 0).findViewById(R.id.stickyList);
        // The test waits for two adapter items in the loans list before reading it.
        waitUntil(() -> loans.getAdapter().getCount() == 2);
        assertTrue(rowText(loans, 0), rowText(loans, 0).startsWith(day + "\n放款\n+9800.00\n"));

        String card = cards().get(0).getCardNum();
        click(t, R.id.withdrawRecordTV);
        ListView ws = page(t, 1).findViewById(R.id.stickyList);
        // Scrolled to the end until no page comes: ten rows, then one more with the end footer.
        waitUntil(() -> {
            ws.setSelection(ws.getCount() - 1);
            return ws.getCount() == 12;
        });
        // The first row carries today's header, the card number and -10.00.
        assertTrue(rowText(ws, 0), rowText(ws, 0).startsWith(day + "\n提现   (处理中)\n" + card + "\n-10.00元\n"));
        assertTrue(rowText(ws, 8).startsWith("提现"));
        // Rows 0 to 8 are today's nine; row 9 opens yesterday's header, and row 10 follows it
        // without a header.
        assertTrue(rowText(ws, 9).startsWith(dayBefore + "\n提现"));
        assertTrue(rowText(ws, 10).startsWith("提现"));
        // Row 11 is the end footer, so there are 11 data rows plus the footer, which makes 12.
        assertEquals("没有更多了\n", rowText(ws, 11));
    }

    // ---- setup through the app's requests and the stand-in's back office ----

    private String userWithCards(int n) {
        // Resets the server's date, since another test may have moved it.
        server.setToday(LocalDate.now());
        String mobile = verifiedUser(n);
        // No gesture saved: the launcher then opens the main screen directly.
        AppContext.getInstance().getLockPatternUtils().clearLock();
        AppPreferences.putBoolean("guide_flag", true);
        return mobile;
    }

    // ---- driving the screens ----

    private Activity accountTab() {
        Activity main = launch();
        assertTrue(main instanceof MainActivity);
        tab(main, 2);
        return main;
    }

    /** The Account tab's own views (the home tab has views with the same ids). */
    private static View account(Activity main) {
        return ((MainActivity) main).getSupportFragmentManager().findFragmentByTag("我的").getView();
    }

    /**
     * A pull on the Account tab as PtrFrameLayout handles it: asks the handler the app installed
     * whether the pull may start and, if so, begins the refresh. (Its scroll animation never ends
     * under Robolectric's paused clock, so the gesture itself is not replayed.)
     */
    private static boolean pull(View acc) throws Exception {
        PtrFrameLayout ptr = acc.findViewById(R.id.ptr);
        Field f = PtrFrameLayout.class.getDeclaredField("mPtrHandler");
        f.setAccessible(true);
        PtrHandler handler = (PtrHandler) f.get(ptr);
        boolean can = handler.checkCanDoRefresh(ptr, ptr.getContentView(), ptr.getHeaderView());
        if (can) {
            handler.onRefreshBegin(ptr);
        }
        return can;
    }

    private static void withdraw(Activity w, String amount, String password) {
        // Clears toasts so that lastToast stays null unless this attempt raises one.
        ShadowToast.reset();
        type(w, R.id.withdrawjeET, amount);
        type(w, R.id.withdrawalPwdET, password);
        click(w, R.id.nextBT);
        // Ends on either a refusal toast or the success dialog's text.
        waitUntil(() -> lastToast() != null || dialogText().contains("申请提现成功！"));
    }

    /** The page of the trading records' pager, shown as a tap on its tab would show it. */
    private static View page(Activity t, int index) {
        ViewPager pager = t.findViewById(R.id.viewPager);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    private static String startedName() {
        // getNextStartedActivity takes the intent off Robolectric's queue, so each call sees a
        // newer start.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    private static void waitText(Activity a, int id, String expected) {
        waitText(a.getWindow().getDecorView(), id, expected);
    }

    private static void waitText(View v, int id, String expected) {
        try {
            // On timeout, the catch repeats the check as assertEquals, so the failure shows the
            // expected text against the actual one.
            waitUntil(() -> text(v, id).equals(expected));
        } catch (AssertionError e) {
            assertEquals(expected, text(v, id));
        }
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String rowText(ListView list, int position) {
        return viewText(list.getAdapter().getView(position, null, list));
    }

    private static String viewText(View v) {
        // Walks depth first and collects only visible views, so a hidden parent hides its whole
        // subtree; each TextView adds its text plus a newline, so the footer reads "没有更多了\n".
        StringBuilder sb = new StringBuilder();
        if (v.getVisibility() == View.VISIBLE) {
            if (v instanceof TextView) {
                sb.append(((TextView) v).getText()).append('\n');
            }
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(viewText(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /**
     * Clicks the first visible TextView whose text equals the label, searching depth first, and
     * stops there.
     */
    private static boolean clickText(View v, String label) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(label) && v.getVisibility() == View.VISIBLE) {
            v.performClick();
            idle();
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (clickText(((ViewGroup) v).getChildAt(i), label)) {
                return true;
            }
        }
        return false;
    }

    private static void toolbarBack(Activity a) {
        ViewGroup bar = a.findViewById(R.id.toolbar);
        // Clicks every ImageButton child, which includes the toolbar's navigation icon.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) {
                bar.getChildAt(i).performClick();
            }
        }
        idle();
    }

    /** Where the stand-in's payment page sends the browser next, or null while it stays. */
    private static String location(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Turns off redirect following, so the 3xx Location header can be read; it is null when
        // the page does not redirect.
        c.setInstanceFollowRedirects(false);
        c.getResponseCode();
        String loc = c.getHeaderField("Location");
        c.disconnect();
        return loc;
    }
}
