package com.quavito.oneloan;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quavito.library.utils.AppManager;
import com.quavito.library.view.lock.LockPatternView.Cell;
import com.quavito.oneloan.activity.LaunchActivity;
import com.quavito.oneloan.cache.UserCache;
import com.quavito.oneloan.entity.UserEntity;
import com.quavito.oneloan.model.BaseResponse;
import com.quavito.oneloan.net.BaseResponseHandler;
import com.quavito.oneloan.net.api.SessionApi;
import com.quavito.oneloan.net.api.UserApi;
import com.quavito.stub.AppTestRunner;
import com.quavito.stub.LoanServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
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

    protected static final LoanServer server = AppTestRunner.SERVER;
    private static int mobileSeq = (int) (System.nanoTime() % 100000);

    private final Map<String, ActivityController<? extends Activity>> live = new HashMap<>();

    @Before
    public void resetApp() {
        AppManager.getActivityStack().clear();
    }

    /** A mobile number no other test has used. */
    protected static String newMobile() {
        return "139" + String.format("%08d", ++mobileSeq);
    }

    /** A gesture: the top row, then the centre. */
    protected static final List<Cell> GESTURE =
            Arrays.asList(Cell.of(0, 0), Cell.of(0, 1), Cell.of(0, 2), Cell.of(1, 1));
    protected static final String PASSWORD = "abc123";

    /** One request through the app's own request classes; returns the server's answer. */
    protected static BaseResponse call(Request request) {
        final BaseResponse[] out = {null};
        final Handler handler = new Handler(Looper.getMainLooper());
        request.send(handler, new BaseResponseHandler() {
            @Override
            public void OnRequestSuccess(BaseResponse r) {
                out[0] = r;
            }

            @Override
            public void onRequestFailure(BaseResponse r) {
                super.onRequestFailure(r);
                out[0] = r;
            }

            @Override
            public Handler getMainHandler() {
                return handler;
            }
        });
        waitUntil(() -> out[0] != null);
        return out[0];
    }

    protected interface Request {
        void send(Handler handler, BaseResponseHandler callback);
    }

    /** Fetches an access token as the launcher does. */
    protected static void token() {
        SessionApi.authorizeAndToken(System.currentTimeMillis());
        waitUntil(() -> AppContext.getACache().getAsString("key_access_token") != null);
    }

    /**
     * Registers a new user with an SMS code and logs them in, leaving the device as login and
     * gesture setup leave it (cookie, cached user, login flag, GESTURE saved). Returns the mobile.
     */
    protected static String loginNewUser() {
        token();
        final String mobile = newMobile();
        call((h, cb) -> UserApi.getMsgCode("/register/captcha", mobile, h, cb));
        assertTrue(call((h, cb) -> UserApi.doRegister(mobile, PASSWORD, server.lastSms(mobile), null, h, cb)).isSuccess());
        BaseResponse login = call((h, cb) -> UserApi.doLogin(mobile, PASSWORD, h, cb));
        assertTrue(login.getErrMsg(), login.isSuccess());
        UserCache.login(new Gson().fromJson(login.getData(), UserEntity.class));
        AppContext.getInstance().getLockPatternUtils().saveLockPattern(GESTURE);
        return mobile;
    }

    /** Starts the app from its launcher and follows it to the screen it shows. */
    protected Activity launch() {
        final Activity launcher = start(new Intent(RuntimeEnvironment.getApplication(), LaunchActivity.class));
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return launcher.isFinishing();
        });
        return next();
    }

    /** Opens the activity the app started last, as Android would (singleTask gets onNewIntent). */
    protected Activity next() {
        idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            fail("no activity was started");
        }
        return start(intent);
    }

    @SuppressWarnings("unchecked")
    protected Activity start(Intent intent) {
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
            live.put(name, c);
        }
        idle();
        return c.get();
    }

    /** Runs what is queued on the main thread. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the network threads and the main thread run until the condition holds. */
    protected static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!Boolean.TRUE.equals(condition.call())) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting");
                }
                Thread.sleep(10);
                idle();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the server's replies to settle (for screens that change nothing visible on failure). */
    protected static void settle() {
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
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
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
        if (v == null) {
            fail("no view " + a.getResources().getResourceEntryName(id));
        }
        v.performClick();
        idle();
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
        idle();
    }
}
