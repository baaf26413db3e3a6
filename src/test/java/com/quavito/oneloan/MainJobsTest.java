/*
 * Drives the app end to end under Robolectric, covering the start guide, the main tabs, the
 * messages list, the version-update dialog, the home tab and sharing, and checks what each screen
 * shows and which activity opens next. Each test first puts the server and the local cache into a
 * state, such as a logged-out launch, a user with a settled loan, or a forced or optional newer
 * version. It then clicks through from launch() and takes each newly opened activity from next().
 * The helpers at the end build that state through the app's own API calls and the server's
 * back-office calls, so expected figures come from the server.
 */
package com.quavito.oneloan;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quavito.library.base.BaseListAdapter;
import com.quavito.library.cache.AppPreferences;
import com.quavito.oneloan.activity.GuideActivity;
import com.quavito.oneloan.activity.home.OneloanActivity;
import com.quavito.oneloan.activity.main.CreditFilesActivity;
import com.quavito.oneloan.activity.main.MainActivity;
import com.quavito.oneloan.activity.main.MessageActivity;
import com.quavito.oneloan.activity.user.AboutoneLoanActivity;
import com.quavito.oneloan.activity.user.RegisterActivity;
import com.quavito.oneloan.cache.UserCache;
import com.quavito.oneloan.model.BaseResponse;
import com.quavito.oneloan.net.api.UserApi;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 5: guide, main tabs, messages, version update, home, share. */
public class MainJobsTest extends AppTest {

    @Test
    public void guideGoOpensRegisterOverMainAndIsShownOnce() {
        // The guide flag is not set here, so the launcher opens the guide screen.
        Activity guide = launch();
        assertTrue(guide instanceof GuideActivity);
        ViewPager pages = (ViewPager) guide.findViewById(R.id.guideVP);
        // Page index 2 holds the go button; idle() lets the pager settle before lastPage looks the
        // button up.
        pages.setCurrentItem(2);
        idle();
        StartTest.lastPage(pages).findViewById(R.id.goBT).performClick();
        assertTrue(guide.isFinishing());
        // Registration opens over main, so it comes out of next() before main does.
        assertTrue(next() instanceof RegisterActivity);
        assertTrue(next() instanceof MainActivity);
        // A second launch goes straight to main, which shows the guide is shown only once.
        assertTrue(launch() instanceof MainActivity);
    }

    @Test
    public void backOnceToastsTwiceExits() {
        Activity main = mainLoggedOut();
        // When logged out, the message icon is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.mianMessageIV).getVisibility());
        // The first back press only toasts a hint and keeps main open; only the second one
        // finishes it.
        main.onBackPressed();
        assertEquals("再按一次返回鍵退出", lastToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void messageIconOpensTheMessagesPagedNewestFirst() {
        // settledUser leaves eleven server messages, one more than the first page of ten, so a
        // single load-more adds exactly one row.
        settledUser();
        ListView list = messageList(mainLoggedIn());
        assertEquals(10, countRows(list));
        // The loan-settled message is the newest, so it is already on the first page.
        assertTrue(screenText((Activity) list.getContext()).contains("借款已结清"));
        scrollToEnd(list);
        waitUntil(() -> countRows(list) == 11);
        scrollToEnd(list);
        // The registration welcome is the oldest message, so it is reachable only after the second
        // page is loaded.
        assertTrue(screenText((Activity) list.getContext()).contains("注册成功，欢迎使用"));
        // Re-created (as after a configuration change), the screen keeps one list.
        assertEquals(1, fragments(recreate((Activity) list.getContext())));
    }

    @Test
    public void failedLoadMoreKeepsTheMessagesShown() {
        settledUser();
        ListView list = messageList(mainLoggedIn());
        // The first page must finish loading before the token goes stale, so that only the
        // load-more request fails.
        settle();
        staleToken();
        scrollToEnd(list);
        // With a stale token, the load-more answers with the token-request toast.
        waitUntil(() -> "正在请求令牌，请稍后再试".equals(lastToast()));
        String text = screenText((Activity) list.getContext());
        // The full-screen load error must not replace rows already shown; on failure the assertion
        // prints the screen's text.
        assertFalse(text, text.contains(list.getContext().getString(R.string.error_view_load_error_click_to_refresh)));
        assertEquals(10, countRows(list));
    }

    @Test
    public void updateDialogOnlyForNewerVersionAndForcedOneClosesMain() {
        try {
            // A latest version equal to or lower than the app's own brings no dialog, even when
            // forced; each main is finished so the next launch starts alone.
            server.setLatestVersion("1.0", true);
            mainLoggedOut().finish();
            settle();
            assertNull(ShadowDialog.getLatestDialog());
            server.setLatestVersion("0.9", true);
            mainLoggedOut().finish();
            settle();
            assertNull(ShadowDialog.getLatestDialog());

            server.setLatestVersion("1.1", false);
            Activity main = mainLoggedOut();
            // An optional newer version shows a dialog that names it.
            waitUntil(() -> ShadowDialog.getLatestDialog() != null);
            View d = ShadowDialog.getLatestDialog().findViewById(R.id.alertRootLL);
            assertTrue(((TextView) d.findViewById(R.id.alertMsgTV)).getText().toString().contains("v1.1"));
            // The negative button closes the dialog and leaves main open.
            d.findViewById(R.id.alertNegBT).performClick();
            assertFalse(main.isFinishing());
            main.finish();

            server.setLatestVersion("2.0", true);
            main = mainLoggedOut();
            // The optional dialog stays the latest until the forced one arrives, so the test waits
            // for the shown count to reach 2.
            waitUntil(() -> ShadowDialog.getShownDialogs().size() == 2);
            d = ShadowDialog.getLatestDialog().findViewById(R.id.alertRootLL);
            // The forced dialog offers no way to decline.
            assertEquals(View.GONE, d.findViewById(R.id.alertNegBT).getVisibility());
            // Accepting starts an ACTION_VIEW for the 2.0 apk path and finishes main.
            d.findViewById(R.id.alertPosBT).performClick();
            Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertTrue(view.getDataString().endsWith("/oneloan-2.0.apk"));
            assertTrue(main.isFinishing());
        } finally {
            // Restored in finally so that later tests never meet an update dialog.
            server.setLatestVersion("1.0", false);
        }
    }

    @Test
    public void homeLoggedOutShowsNoCreditAndItsLinksOpen() {
        Activity main = mainLoggedOut();
        TextView score = (TextView) main.findViewById(R.id.oneCreditTV);
        // Logged out, the score field settles on the not-yet-credited text.
        waitUntil(() -> "尚未授信".equals(score.getText().toString()));
        assertEquals("尚无额度", text(main, R.id.borrowingLimitTV));
        // The same index data is fetched straight from the API, so the expected amounts are the
        // server's and not literals.
        JsonObject index = data(call((h, cb) -> UserApi.mianMessage(h, cb)));
        // Runs main-looper tasks due within two seconds, so delayed updates on the home tab land
        // before the reads.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(index.get("creditAmt").getAsString(), text(main, R.id.amountTV));
        assertEquals(index.get("creditors").getAsString(), text(main, R.id.dueinAmounTV));

        click(main, R.id.aboutoneLoanRL);
        Activity about = next();
        assertTrue(about instanceof AboutoneLoanActivity);
        // The whole screen text goes into the failure message, so a mismatch shows what was there.
        assertTrue(screenText(about), screenText(about).contains("关于1号贷\n1号贷\n"));
        click(main, R.id.oneCreditLL);
        Activity credit = next();
        assertTrue(credit instanceof CreditFilesActivity);
        assertEquals("信用档案", text(credit, R.id.titleTV));
        click(main, R.id.oneLoanLL);
        // This link switches main to tab index 1 instead of opening an activity.
        assertEquals(1, ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTab());
        click(main, R.id.LL1);
        Activity guide = next();
        assertTrue(guide instanceof OneloanActivity);
        // Logged out, the guide's no-login button finishes it and opens registration.
        click(guide, R.id.noLoginBT);
        assertTrue(guide.isFinishing());
        assertTrue(next() instanceof RegisterActivity);
    }

    @Test
    public void homeOfCertifiedUserShowsScoreAndLimit() {
        settledUser();
        Activity main = mainLoggedIn();
        TextView score = (TextView) main.findViewById(R.id.oneCreditTV);
        // For settledUser, the server reports a 630 score and a 3000.00 limit.
        waitUntil(() -> "630".equals(score.getText().toString()));
        assertEquals("3000.00", text(main, R.id.borrowingLimitTV));
        click(main, R.id.LL1);
        // Logged in, the guide hides its no-login button.
        assertEquals(View.GONE, next().findViewById(R.id.noLoginBT).getVisibility());
    }

    @Test
    public void shareFromAccountTabSendsTheInviteUrl() {
        loginNewUser();
        Activity main = mainLoggedIn();
        // Tab index 2 is the account tab, which holds the share row.
        tab(main, 2);
        click(main, R.id.shareRL);
        // The share row starts a chooser that wraps the send intent in EXTRA_INTENT.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("我用很久了，推荐你也试试！", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("我用很久了，推荐你也试试！", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text ends with the server's invite page, carrying the invite code from the cached
        // user.
        assertEquals("【1号贷】新型掌上借款神器，快来注册吧。" + server.getUrl() + "/invite.html?code="
                + UserCache.getUserEntity().getInviteCode(), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    // ---- helpers ----

    /** A start with no token kept yet, as after installing: the launcher's token request is under way. */
    private Activity mainLoggedOut() {
        // With no token kept, the launcher has to request one, as after a fresh install.
        AppContext.getACache().remove("key_access_token");
        // Marks the guide as shown so that the launch lands on main.
        AppPreferences.putBoolean("guide_flag", true);
        Activity main = launch();
        assertTrue(main instanceof MainActivity);
        return main;
    }

    /** Launches past the gesture screen by drawing GESTURE on it. */
    private Activity mainLoggedIn() {
        Activity main = unlock();
        // A visible message icon is the sign that the user is logged in.
        assertEquals(View.VISIBLE, main.findViewById(R.id.mianMessageIV).getVisibility());
        return main;
    }

    private ListView messageList(Activity main) {
        click(main, R.id.mianMessageIV);
        Activity messages = next();
        assertTrue(messages instanceof MessageActivity);
        ListView list = (ListView) messages.findViewById(R.id.listView);
        // The adapter is null until the first response, so the wait covers both the adapter and
        // its first rows.
        waitUntil(() -> list.getAdapter() != null && countRows(list) > 0);
        return list;
    }

    private static JsonObject data(BaseResponse r) {
        String json = ok(r).getData();
        // Null data passes through as null instead of failing to parse.
        return json == null ? null : JsonParser.parseString(json).getAsJsonObject();
    }

    private static int countRows(ListView list) {
        // Counts loaded data items through getDataSize(), the number the paging checks compare
        // against.
        return ((BaseListAdapter) list.getAdapter()).getDataSize();
    }

    private static void scrollToEnd(ListView list) {
        // Selects the last item, then measures and lays out at a fixed 480x800 so the list has
        // child views and a last visible position.
        list.setSelection(list.getAdapter().getCount() - 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Reports scroll state 0 (SCROLL_STATE_IDLE) straight to the list's listener, which is
        // where load-more is started.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, 0);
        idle();
    }

    /**
     * Logs in a new user who has borrowed 3000 for one month and repaid it: a settled loan, and
     * eleven messages from the server's own events.
     */
    private static String settledUser() {
        String mobile = verifiedUser(1);
        int loanId = releasedLoan(mobile, 3000, 1);
        String card = cards().get(0).getRid();
        // Deposits 100 through the first card; markPaid then completes that order on the server
        // before repayment.
        ok(call((h, cb) -> UserApi.deposit2(card, "100", h, cb)));
        server.markPaid(server.latestOrderNo(mobile));
        // The first repay row's id is used to repay period 1 of the loan.
        JsonObject row = data(call((h, cb) -> UserApi.doLoanDetails(h, cb)))
                .getAsJsonArray("repays").get(0).getAsJsonObject();
        ok(call((h, cb) -> UserApi.doAffirmRepayment(row.get("rowId").getAsInt(), TRADE_PASSWORD, loanId, 1, h, cb)));
        return mobile;
    }
}
