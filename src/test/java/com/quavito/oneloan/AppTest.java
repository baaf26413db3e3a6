/*
 * Base of the app tests, running the real app under Robolectric against the runner's shared
 * server. Request helpers build server and device state through the app's own request classes
 * without touching screens. Screen helpers open activities as Android would and keep their
 * controllers in live. Input helpers act on views and then run the main looper. waitUntil ties
 * these together: it polls a condition with real sleeps while draining the main looper, so answers
 * that network threads post get delivered.
 */
package com.quavito.oneloan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavito.library.cache.AppPreferences;
import com.quavito.library.utils.AppManager;
import com.quavito.library.view.lock.LockPatternView;
import com.quavito.library.view.lock.LockPatternView.Cell;
import com.quavito.oneloan.activity.LaunchActivity;
import com.quavito.oneloan.activity.main.MainActivity;
import com.quavito.oneloan.cache.UserCache;
import com.quavito.oneloan.entity.BankCard;
import com.quavito.oneloan.entity.LoanEntity;
import com.quavito.oneloan.entity.LoanPojo;
import com.quavito.oneloan.entity.UserEntity;
import com.quavito.oneloan.model.BaseResponse;
import com.quavito.oneloan.net.BaseResponseHandler;
import com.quavito.oneloan.net.api.ProductApi;
import com.quavito.oneloan.net.api.SessionApi;
import com.quavito.oneloan.net.api.UserApi;
import com.quavito.stub.AppTestRunner;
import com.quavito.stub.LoanServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.List;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app under Robolectric against the stand-in server, as a user would drive it. */
@RunWith(AppTestRunner.class)
public abstract class AppTest {

    /**
     * One server shared by all tests, so mobiles and ID numbers must differ from test to test.
     */
    protected static final LoanServer server = AppTestRunner.SERVER;
    /**
     * The counters start at a clock-derived value below 100000 and only go up, so each call in a
     * run gets a new number.
     */
    private static int mobileSeq = (int) (System.nanoTime() % 100000);
    private static int idSeq = (int) (System.nanoTime() % 100000);

    /**
     * Controllers of the activities this test has opened, keyed by class name; a later start of
     * the same class replaces the entry.
     */
    private final Map<String, ActivityController<? extends Activity>> live = new HashMap<>();

    @Before
    public void resetApp() {
        // Clears the app's own activity stack left from the previous test.
        AppManager.getActivityStack().clear();
    }

    /** A mobile number no other test has used. */
    protected static String newMobile() {
        // For example, with mobileSeq at 41 the result is 13900000042: "139" followed by the
        // incremented counter padded to eight digits.
        return "139" + String.format("%08d", ++mobileSeq);
    }

    /** A gesture: the top row, then the centre. */
    protected static final List<Cell> GESTURE =
            Arrays.asList(Cell.of(0, 0), Cell.of(0, 1), Cell.of(0, 2), Cell.of(1, 1));
    protected static final String PASSWORD = "abc123";
    protected static final String TRADE_PASSWORD = "123456";

    /** One request through the app's own request classes; returns the server's answer. */
    protected static BaseResponse call(Request request) {
        // A one-slot array, so the callback can hand its result out of the anonymous class.
        final BaseResponse[] out = {null};
        // Callbacks are delivered through a handler on the main looper, which waitUntil drains.
        final Handler handler = new Handler(Looper.getMainLooper());
        request.send(handler, new BaseResponseHandler() {
            @Override
            public void OnRequestSuccess(BaseResponse r) {
                out[0] = r;
            }

            @Override
            public void onRequestFailure(BaseResponse r) {
                // The base class's failure handling still runs, and the answer is returned like a
                // success, so callers check isSuccess themselves.
                super.onRequestFailure(r);
                out[0] = r;
            }

            @Override
            public Handler getMainHandler() {
                return handler;
            }
        });
        // Waits up to 15 seconds of real time; if no reply comes, the test fails.
        waitUntil(() -> out[0] != null);
        return out[0];
    }

    /**
     * A lambda that passes the handler and callback on to one of the app's request methods.
     */
    protected interface Request {
        void send(Handler handler, BaseResponseHandler callback);
    }

    /** Fetches an access token as the launcher does. */
    protected static void token() {
        // Makes the same call as the launcher, then polls the app cache until key_access_token
        // holds a value.
        SessionApi.authorizeAndToken(System.currentTimeMillis());
        waitUntil(() -> AppContext.getACache().getAsString("key_access_token") != null);
    }

    /** Puts a token the server does not know where the app keeps its access token. */
    protected static void staleToken() {
        AppContext.getACache().put("key_access_token", "stale");
    }

    /** Waits until the app has fetched a new access token in place of a stale one. */
    protected static void awaitFreshToken() {
        waitUntil(() -> {
            String token = AppContext.getACache().getAsString("key_access_token");
            return token != null && !token.equals("stale");
        });
    }

    /** Asserts the request succeeded (showing the server's message) and returns the answer. */
    protected static BaseResponse ok(BaseResponse r) {
        assertTrue(r.getErrMsg(), r.isSuccess());
        return r;
    }

    /** A mobile registered on the server (SMS code and all), the device staying logged out. */
    protected static String registered() {
        // A token is fetched first, because these requests run before any screen and nothing else
        // has fetched one.
        token();
        String mobile = newMobile();
        // Its answer is not checked; only the register call's success is asserted.
        call((h, cb) -> UserApi.getMsgCode("/register/captcha", mobile, h, cb));
        // Sends the code the server recorded as sent to this mobile.
        assertTrue(call((h, cb) -> UserApi.doRegister(mobile, PASSWORD, server.lastSms(mobile), null, h, cb)).isSuccess());
        return mobile;
    }

    /**
     * Registers a new user with an SMS code and logs them in, leaving the device as login and
     * gesture setup leave it (cookie, cached user, login flag, GESTURE saved). Returns the mobile.
     */
    protected static String loginNewUser() {
        final String mobile = registered();
        BaseResponse login = ok(call((h, cb) -> UserApi.doLogin(mobile, PASSWORD, h, cb)));
        // Caches the returned user as the app does after login, so UserCache reports a logged-in
        // user.
        UserCache.login(new Gson().fromJson(login.getData(), UserEntity.class));
        // Saves GESTURE directly, so launch() shows the gesture lock without a setup drawing.
        AppContext.getInstance().getLockPatternUtils().saveLockPattern(GESTURE);
        return mobile;
    }

    /** A valid ID number no other test has used (the server binds each ID to one user). */
    protected static String newId() {
        // Seventeen digits: a fixed nine-digit prefix and the counter padded to eight.
        String body = "330106198" + String.format("%08d", ++idSeq);
        // Each of the 17 digits is multiplied by its weight and the products summed. The sum
        // modulo 11, from 0 to 10, picks the final character from the 11-character string, which
        // may be X.
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (body.charAt(i) - '0') * w[i];
        }
        return body + "10X98765432".charAt(sum % 11);
    }

    /** This user's i-th bank card number. */
    protected static String cardNumber(String mobile, int i) {
        // For example, mobile 13900000042 and i=1 give 6225881000000042: the prefix, the card
        // index, a 0, then the mobile's last eight digits.
        return "622588" + i + "0" + mobile.substring(3);
    }

    /** A new logged-in user with real name 张三丰, TRADE_PASSWORD and the given number of cards; returns the mobile. */
    protected static String verifiedUser(int cards) {
        String mobile = loginNewUser();
        ok(call((h, cb) -> UserApi.realNameAuthentication("张三丰", newId(), h, cb)));
        ok(call((h, cb) -> UserApi.tradPassword(TRADE_PASSWORD, h, cb)));
        for (int i = 1; i <= cards; i++) {
            // The bank id sent for card i is simply i as text.
            String number = cardNumber(mobile, i), bank = String.valueOf(i);
            ok(call((h, cb) -> UserApi.addBankCard(number, "110101", bank, h, cb)));
        }
        return mobile;
    }

    /** The user's bank cards as the server lists them. */
    protected static List<BankCard> cards() {
        // Parses the list payload straight into BankCard objects; a failed request with no data
        // gives null.
        return new Gson().fromJson(call((h, cb) -> UserApi.getBankCardList(h, cb)).getData(),
                new TypeToken<List<BankCard>>() { }.getType());
    }

    /** A 公薪贷 applied for through the app's requests, then inspected, approved, agreed and released; returns its id. */
    protected static int releasedLoan(String mobile, double amount, int term) {
        LoanEntity estimate = new LoanEntity();
        // The estimate for product 5 must succeed before the application is sent.
        estimate.setProductId(5);
        estimate.setYearlySalarys("10000");
        estimate.setHasHouse("无");
        ok(call((h, cb) -> UserApi.doEstimate(estimate, h, cb)));
        LoanPojo apply = new LoanPojo();
        apply.setProductId(5);
        apply.setLoanAmt(amount);
        apply.setLoanTerm(term);
        apply.setLoanPurpose("周转");
        ok(call((h, cb) -> ProductApi.doSubmitLoan(apply, h, cb)));
        // The id is read from the server's record of this mobile's newest loan.
        int loanId = server.latestLoanId(mobile);
        approveAndRelease(loanId, amount, term);
        return loanId;
    }

    /** The server's operators inspect (a day ago) and approve the loan, the user agrees through the app, it is released. */
    protected static void approveAndRelease(int loanId, double amount, int term) {
        // The steps run in this order: inspection and approval on the server, then the user's
        // agreement through the app, which must succeed, then release.
        server.inspect(loanId, "李四", "13800000000", LocalDateTime.now().minusDays(1));
        server.approve(loanId, amount, term);
        ok(call((h, cb) -> UserApi.submitLoan(loanId, h, cb)));
        server.release(loanId);
    }

    /** Starts the app from its launcher and follows it to the screen it shows. */
    protected Activity launch() {
        final Activity launcher = start(new Intent(RuntimeEnvironment.getApplication(), LaunchActivity.class));
        waitUntil(() -> {
            // Each poll moves the looper's clock on 100 ms, so work the launcher posted with a
            // delay runs without real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return launcher.isFinishing();
        });
        return next();
    }

    /** Opens the activity the app started last, as Android would (singleTask gets onNewIntent). */
    protected Activity next() {
        // Runs queued work first, so an activity the app starts from posted code is recorded.
        idle();
        // Takes the intent off the recorded list, so each started activity is opened once.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            fail("no activity was started");
        }
        return start(intent);
    }

    /** Waits until the app starts an activity, then opens it. */
    protected Activity awaitNext() {
        // peek leaves the intent in place for next() to take.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return next();
    }

    /** Launches the app (guide seen, user logged in) and draws GESTURE on the gesture screen; returns Main. */
    protected Activity unlock() {
        // Expects the lock screen right after launch, which holds only when a user is logged in
        // with a saved gesture.
        AppPreferences.putBoolean("guide_flag", true);
        draw(launch(), GESTURE);
        Activity main = next();
        assertTrue(main instanceof MainActivity);
        return main;
    }

    /** Draws cells on the screen's real LockPatternView: down on the first, moves through, up. */
    protected static void draw(Activity a, List<Cell> cells) {
        LockPatternView v = (LockPatternView) a.findViewById(R.id.lockPatternView);
        // A view not yet laid out has zero size, so it is given a 900 by 900 box. For example,
        // with no padding each cell is 300 wide and column 1's centre is at x = 450.
        if (v.getWidth() == 0) {
            int spec = View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY);
            v.measure(spec, spec);
            v.layout(0, 0, 900, 900);
        }
        // Every event carries the same time.
        long t = SystemClock.uptimeMillis();
        float sw = (v.getWidth() - v.getPaddingLeft() - v.getPaddingRight()) / 3f;
        float sh = (v.getHeight() - v.getPaddingTop() - v.getPaddingBottom()) / 3f;
        // i runs from -1 to size. For four cells that is six events: DOWN on cell 0, MOVE on cells
        // 0 to 3, and UP on cell 3, with the index clamped into range at both ends.
        for (int i = -1; i <= cells.size(); i++) {
            Cell c = cells.get(Math.max(0, Math.min(i, cells.size() - 1)));
            int action = i < 0 ? MotionEvent.ACTION_DOWN : i == cells.size() ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t, action, v.getPaddingLeft() + sw * (c.getColumn() + 0.5f),
                    v.getPaddingTop() + sh * (c.getRow() + 0.5f), 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
        // Runs the work the finished drawing posted to the main thread.
        idle();
    }

    /** Shows Main's tab with the given index (0 home, 1 borrow, 2 account). */
    protected static void tab(Activity main, int index) {
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(index);
        idle();
    }

    /** Hands the finished child's result back to the screen that started it, as Android does. */
    protected static void handBack(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        // Passes the child's intent, result code and result data to the parent's onActivityResult.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    @SuppressWarnings("unchecked")
    protected Activity start(Intent intent) {
        // A live MainActivity is reused, getting onNewIntent and onResume. Every other class gets
        // a new instance through setup(), which runs create, start and resume.
        String name = intent.getComponent().getClassName();
        ActivityController<? extends Activity> c = live.get(name);
        if (c != null && !c.get().isFinishing() && name.endsWith(".MainActivity")) {
            c.newIntent(intent).resume();
        } else {
            try {
                c = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name), intent).setup();
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            // Remembers the newest controller per class, for recreate and for reuse.
            live.put(name, c);
        }
        idle();
        return c.get();
    }

    /** Re-creates the activity as a rotation does, its saved state handed on; returns the new one. */
    protected Activity recreate(Activity a) {
        // Works on an activity opened through start, whose controller is kept in live.
        ActivityController<? extends Activity> c = live.get(a.getClass().getName());
        c.recreate();
        idle();
        return c.get();
    }

    /** The fragments the activity's manager holds. */
    protected static int fragments(Activity a) {
        // Counts fragments in the support manager; the activity must be a FragmentActivity or the
        // cast fails.
        return ((FragmentActivity) a).getSupportFragmentManager().getFragments().size();
    }

    /** Runs what is queued on the main thread. */
    protected static void idle() {
        // Runs only tasks already due; delayed ones wait until the clock is moved with idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the network threads and the main thread run until the condition holds. */
    protected static void waitUntil(Callable<Boolean> condition) {
        // The deadline is 15 seconds of real time, because answers come from other threads.
        long end = System.currentTimeMillis() + 15000;
        try {
            // A null or false result keeps waiting. An exception from the condition is rethrown
            // wrapped in AssertionError, while fail's own error passes straight through.
            while (!Boolean.TRUE.equals(condition.call())) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting");
                }
                // The sleep lets network threads progress, and idle then delivers what they
                // posted.
                Thread.sleep(10);
                idle();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Lets ViewUtils' fast-click window (500 ms of the real clock, which Robolectric leaves alone) pass. */
    protected static void waitOutFastClick() {
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the server's replies to settle (for screens that change nothing visible on failure). */
    protected static void settle() {
        // About 400 ms of real sleeps, draining the looper after each, then 300 ms of looper time
        // for delayed work.
        for (int i = 0; i < 40; i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The texts a user sees on the screen. */
    protected static String screenText(Activity activity) {
        StringBuilder sb = new StringBuilder();
        collect(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        // A hidden or gone view is skipped with all its children, so only what the user can see is
        // collected.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Each non-empty TextView adds one line, including buttons and edit fields as subclasses.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        // Fails with the view's resource name rather than a NullPointerException.
        if (v == null) {
            fail("no view " + a.getResources().getResourceEntryName(id));
        }
        // performClick runs the view's click handling directly, without touch events.
        v.performClick();
        idle();
    }

    /**
     * Sets the whole text in one step, as a paste would.
     */
    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
        idle();
    }

    /** The text of the screen's TextView with this id. */
    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The message of the alert dialog on screen, or "". */
    protected static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // No dialog, a dismissed one, or one without alertMsgTV all give "".
        TextView msg = d == null || !d.isShowing() ? null : (TextView) d.findViewById(R.id.alertMsgTV);
        return msg == null ? "" : msg.getText().toString();
    }

    /** Clicks the view with this id (e.g. R.id.alertPosBT) in the latest dialog. */
    protected static void dialogClick(int id) {
        // Acts on the latest dialog even if it is no longer showing.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle();
    }

    /** Waits for the alert dialog with this message and confirms it. */
    protected static void confirmDialog(String message) {
        // Waits until the showing alert's message equals the given text exactly, then presses its
        // positive button.
        waitUntil(() -> message.equals(dialogText()));
        dialogClick(R.id.alertPosBT);
    }
}
