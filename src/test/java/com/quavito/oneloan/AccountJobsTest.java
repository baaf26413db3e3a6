/*
 * Drives the account screens end to end as a user would. Each test first builds its precondition
 * through AppTest's request helpers, such as a registered or logged-in user. It then launches the
 * app, types and clicks, and checks toasts, screen text, UserCache, the cookie and the saved
 * gesture. Checks the app makes on the device are asserted right after the click, while anything
 * the server decides is awaited with waitUntil. Some tests end by calling the server directly
 * through the app's request classes to prove the change reached it.
 */
package com.quavito.oneloan;

import android.app.Activity;
import android.os.Looper;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TabHost;
import android.widget.TextView;

import com.quavito.library.cache.AppPreferences;
import com.quavito.library.view.lock.LockPatternView.Cell;
import com.quavito.oneloan.activity.main.MainActivity;
import com.quavito.oneloan.activity.user.LoginActivity;
import com.quavito.oneloan.activity.user.ModifyPasswordActivity;
import com.quavito.oneloan.activity.user.PatternCreateActivity;
import com.quavito.oneloan.activity.user.PatternLoginActivity;
import com.quavito.oneloan.activity.user.RegisterActivity;
import com.quavito.oneloan.activity.user.RegisterProtocolActivity;
import com.quavito.oneloan.cache.CookieManager;
import com.quavito.oneloan.cache.UserCache;
import com.quavito.oneloan.net.api.UserApi;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register, log in, the gesture lock, log out, session expiry and the login password jobs. */
public class AccountJobsTest extends AppTest {

    /**
     * A second gesture, the bottom row then the centre, that differs from GESTURE but is just as
     * long at four cells, so it is refused only for being different.
     */
    private static final List<Cell> OTHER = Arrays.asList(Cell.of(2, 0), Cell.of(2, 1), Cell.of(2, 2), Cell.of(1, 1));

    @Before
    public void skipGuide() {
        // Marks the guide as seen before every test, so launch() goes past it to the lock or main
        // screen.
        AppPreferences.putBoolean("guide_flag", true);
    }

    @Test
    public void registerWithSmsCodeSetsGestureAndShowsAccountTab() {
        Activity login = openLoginFromAccountTab(launch());
        // The register entry is a menu item of the login screen, so it is clicked through the
        // shadow's menu.
        shadowOf(login).clickMenuItem(R.id.item_register);
        Activity reg = next();
        assertTrue(reg instanceof RegisterActivity);
        // Tapping the agreement text opens the protocol screen, and next() consumes that intent so
        // later next() calls see the screens after it.
        click(reg, R.id.registerAgreeTV);
        assertTrue(next() instanceof RegisterProtocolActivity);

        // Seven digits are refused on the device, so the toast is there at once with no wait.
        type(reg, R.id.phoneET, "1391234");
        click(reg, R.id.getMsgCodeTV);
        assertEquals(reg.getString(R.string.please_input_right_phone), lastToast());
        String mobile = newMobile();
        type(reg, R.id.phoneET, mobile);
        click(reg, R.id.getMsgCodeTV);
        // The server records each SMS it sends, and its arrival shows the code request was
        // answered.
        waitUntil(() -> server.lastSms(mobile) != null);
        type(reg, R.id.passwordET, PASSWORD);
        // The agreement is still unchecked, and its toast comes before the code-format one, so the
        // agreement is checked first.
        type(reg, R.id.msgCodeET, "12a");
        click(reg, R.id.registerBT);
        assertEquals("请同意服务协议", lastToast());
        click(reg, R.id.agreeCB);
        click(reg, R.id.registerBT);
        assertEquals(reg.getString(R.string.msg_code_format_error), lastToast());
        type(reg, R.id.msgCodeET, server.lastSms(mobile));
        type(reg, R.id.passwordET, "abc");
        click(reg, R.id.registerBT);
        assertEquals("密码格式不正确", lastToast());
        type(reg, R.id.passwordET, PASSWORD);
        // The eye switches the password field to plain text; the text input class and the absent
        // PasswordTransformationMethod show that both sides changed.
        click(reg, R.id.eyeIV);
        TextView pwd = (TextView) reg.findViewById(R.id.passwordET);
        EditorInfo keyboard = new EditorInfo();
        // onCreateInputConnection fills EditorInfo with the field's input type, as a keyboard
        // would see it.
        pwd.onCreateInputConnection(keyboard);
        assertEquals(InputType.TYPE_CLASS_TEXT, keyboard.inputType & InputType.TYPE_MASK_CLASS);
        assertFalse(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
        click(reg, R.id.registerBT);
        waitUntil(reg::isFinishing);

        Activity pattern = next();
        assertTrue(pattern instanceof PatternCreateActivity);
        // With three cells, the message has the minimum, 4, formatted into its text.
        draw(pattern, GESTURE.subList(0, 3));
        assertEquals(pattern.getString(R.string.lockpattern_recording_incorrect_too_short, 4), msg(pattern));
        draw(pattern, GESTURE);
        assertEquals(pattern.getString(R.string.lockpattern_need_to_confirm), msg(pattern));
        // A different second drawing fails confirmation, and the user is still not logged in.
        draw(pattern, OTHER);
        assertEquals(pattern.getString(R.string.lockpattern_need_to_unlock_wrong), msg(pattern));
        assertFalse(UserCache.isUserLogin());
        // Drawing GESTURE again matches the first drawing, which completes login and opens Main on
        // the account tab.
        draw(pattern, GESTURE);
        assertLoggedInOnAccountTab(next(), mobile);

    }

    @Test
    public void registeredMobileIsRefusedByTheServer() {
        // The mobile is registered on the server beforehand, and the refusal comes back from the
        // SMS request, hence the wait.
        String mobile = registered();
        Activity login = openLoginFromAccountTab(launch());
        shadowOf(login).clickMenuItem(R.id.item_register);
        Activity reg = next();
        type(reg, R.id.phoneET, mobile);
        click(reg, R.id.getMsgCodeTV);
        waitUntil(() -> "该手机号已注册".equals(lastToast()));
    }

    @Test
    public void loginChecksPhoneAndPasswordThenSetsGesture() {
        String mobile = registered();
        Activity login = openLoginFromAccountTab(launch());
        type(login, R.id.phoneET, "2391234567");
        type(login, R.id.passwordET, PASSWORD);
        click(login, R.id.loginBT);
        assertEquals(login.getString(R.string.please_input_right_phone), lastToast());
        type(login, R.id.phoneET, mobile);
        type(login, R.id.passwordET, "wrong123");
        click(login, R.id.loginBT);
        waitUntil(() -> "手机号或密码错误".equals(lastToast()));
        logInAndDrawGesture(login, mobile, PASSWORD);
    }

    @Test
    public void savedGestureUnlocksAtStartFiveWrongOnesLogOutForgetOpensLogin() {
        String mobile = loginNewUser();
        Activity lock = launch();
        assertTrue(lock instanceof PatternLoginActivity);
        // The lock screen shows the mobile's last four digits somewhere in its visible text.
        assertTrue(screenText(lock).contains(mobile.substring(7)));
        draw(lock, GESTURE);
        assertTrue(lock.isFinishing());
        assertTrue(next() instanceof MainActivity);

        // Each launch() builds a fresh lock screen, since start() rebuilds every activity except a
        // live MainActivity.
        lock = launch();
        click(lock, R.id.forgetTV);
        assertTrue(next() instanceof LoginActivity);

        lock = launch();
        // Four wrong drawings leave one try, as the message says.
        for (int i = 0; i < 4; i++) {
            draw(lock, OTHER);
        }
        assertEquals("密码错误，还可以再输入1次", msg(lock));
        // Two cells are rejected as too short and do not count as a wrong try, so the user stays
        // logged in.
        draw(lock, OTHER.subList(0, 2));
        assertEquals(lock.getString(R.string.lockpattern_too_short), msg(lock));
        assertTrue(UserCache.isUserLogin());
        // The count of wrong tries outlives the lock screen: on a new one, a single wrong drawing
        // is the fifth and ends the session.
        lock = launch();
        draw(lock, OTHER);
        assertEquals("您已输错5次，需重新登录", lastToast());
        assertFalse(UserCache.isUserLogin());
        // Ending the session this way also deletes the saved gesture and opens the login screen.
        assertFalse(AppContext.getInstance().getLockPatternUtils().savedPatternExists());
        assertTrue(next() instanceof LoginActivity);
    }

    @Test
    public void gestureIsChangedFromSettings() {
        loginNewUser();
        Activity set = fromAccountTab(unlock(), R.id.userSetRL);
        click(set, R.id.patternPasswordLL);
        Activity pattern = next();
        assertEquals("修改手势密码", text(pattern, R.id.titleTV));
        // The first drawing records OTHER and the second confirms it, after which both screens
        // finish.
        draw(pattern, OTHER);
        draw(pattern, OTHER);
        assertTrue(set.isFinishing() && pattern.isFinishing());
        // A new launch accepts OTHER, proving GESTURE was replaced.
        Activity lock = launch();
        draw(lock, OTHER);
        assertTrue(next() instanceof MainActivity);
    }

    @Test
    public void logoutFromSettingsEndsSessionAndClearsDevice() {
        loginNewUser();
        // The session cookie is kept so it can be tried again after logout.
        String cookie = CookieManager.getCookie();
        Activity main = unlock();
        Activity set = fromAccountTab(main, R.id.userSetRL);
        // Settings loads the account info. Waiting for it and letting replies settle keeps a late
        // answer from landing after the logout checks.
        waitUntil(() -> UserCache.getAccountEntity() != null);
        settle();
        click(set, R.id.safetyLogoutLL);
        waitUntil(set::isFinishing);
        assertFalse(UserCache.isUserLogin());
        assertNull(UserCache.getUserEntity());
        assertNull(UserCache.getAccountEntity());
        assertFalse(AppContext.getInstance().getLockPatternUtils().savedPatternExists());
        assertNull(CookieManager.getCookie());
        // Main was paused when settings opened and nothing resumes it here, so onResume is called
        // by hand to make it show the logged-out state.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.loginBT).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.userHeadRL).getVisibility());

        // Restoring the old cookie shows the server ended that session, because the account
        // request now fails with errCode 1030.
        CookieManager.saveCookie(cookie);
        assertEquals(1030, call((h, cb) -> UserApi.getAccountInfo(h, cb)).getErrCode());
    }

    @Test
    public void expiredSessionLogsOutAndOpensLogin() {
        loginNewUser();
        Activity main = unlock();
        // Logging out through the API ends the session on the server only; the device still holds
        // its cookie and login flag.
        assertTrue(call((h, cb) -> UserApi.doLogout(h, cb)).isSuccess());
        // Opening the account tab sends a request the server now refuses, which makes the app log
        // out.
        tab(main, 2);
        waitUntil(() -> "您长时间未操作，请重新登录".equals(lastToast()));
        assertFalse(UserCache.isUserLogin());
        assertNull(CookieManager.getCookie());
        // The login screen is opened after a delay, so the looper's clock is moved on a second
        // before next().
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(next() instanceof LoginActivity);
        assertTrue(main.isFinishing());
    }

    @Test
    public void forgottenPasswordIsResetBySmsCode() {
        String mobile = loginNewUser();
        // From the lock screen, forget leads to login, and login's forget leads to the reset
        // screen.
        click(launch(), R.id.forgetTV);
        Activity login = next();
        click(login, R.id.forgetTV);
        Activity forget = next();
        // The cookie changes when the code request is answered, which is the signal waited on
        // below.
        String before = CookieManager.getCookie();
        type(forget, R.id.phoneET, mobile);
        click(forget, R.id.getMsgCodeTV);
        waitUntil(() -> !before.equals(CookieManager.getCookie()));
        type(forget, R.id.msgCodeET, server.lastSms(mobile));
        // Two different new passwords are refused on the device without a request.
        type(forget, R.id.newPwdET1, "newpass1");
        type(forget, R.id.newPwdET2, "newpass2");
        click(forget, R.id.confirmBT);
        assertEquals("两次输入的密码不一致", lastToast());
        type(forget, R.id.newPwdET2, "newpass1");
        click(forget, R.id.confirmBT);
        waitUntil(forget::isFinishing);
        assertEquals("密码已重置", lastToast());

        // The same login screen, still open under the finished reset screen, now logs in with the
        // new password.
        logInAndDrawGesture(login, mobile, "newpass1");
    }

    @Test
    public void loginPasswordIsChangedFromSettings() {
        String mobile = loginNewUser();
        Activity set = fromAccountTab(unlock(), R.id.userSetRL);
        click(set, R.id.modifyLoginPwdLL);
        Activity modify = next();
        assertTrue(modify instanceof ModifyPasswordActivity);
        // A wrong old password is refused by the server, and the screen stays open with its
        // waiting dialog closed again.
        type(modify, R.id.passwordET, "wrong123");
        type(modify, R.id.newPwdET1, "newpass1");
        type(modify, R.id.newPwdET2, "newpass1");
        click(modify, R.id.confirmBT);
        waitUntil(() -> "原密码错误".equals(lastToast()));
        assertFalse(modify.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        type(modify, R.id.passwordET, PASSWORD);
        click(modify, R.id.confirmBT);
        waitUntil(modify::isFinishing);
        assertEquals("修改成功", lastToast());

        // Asks the server directly: the old password now fails and the new one works.
        assertFalse(call((h, cb) -> UserApi.doLogin(mobile, PASSWORD, h, cb)).isSuccess());
        assertTrue(call((h, cb) -> UserApi.doLogin(mobile, "newpass1", h, cb)).isSuccess());
    }

    // ---- helpers ----

    /** Logs in on the login screen, draws a new gesture twice and checks the account tab. */
    private void logInAndDrawGesture(Activity login, String mobile, String password) {
        type(login, R.id.phoneET, mobile);
        type(login, R.id.passwordET, password);
        click(login, R.id.loginBT);
        // Login finishes itself once the server accepts, and the gesture setup screen follows.
        waitUntil(login::isFinishing);
        Activity pattern = next();
        draw(pattern, GESTURE);
        // Two drawings: one records the gesture and one confirms it.
        draw(pattern, GESTURE);
        assertLoggedInOnAccountTab(next(), mobile);
    }

    /** From Main, the Account tab's login button (a fresh, logged-out device). */
    private Activity openLoginFromAccountTab(Activity main) {
        assertTrue(main instanceof MainActivity);
        Activity login = fromAccountTab(main, R.id.loginBT);
        assertTrue(login instanceof LoginActivity);
        return login;
    }

    /** Clicks a view of Main's Account tab and opens what it started; Android pauses Main meanwhile. */
    private Activity fromAccountTab(Activity main, int id) {
        tab(main, 2);
        click(main, id);
        // Robolectric does not run the starter's pause when the app starts another screen, so that
        // step is taken by hand before next().
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        return next();
    }

    /**
     * Checks that Main shows the account tab, index 2, with the user header visible and UserCache
     * logged in.
     */
    private static void assertLoggedInOnAccountTab(Activity main, String mobile) {
        assertTrue(main instanceof MainActivity);
        assertTrue(UserCache.isUserLogin());
        assertEquals(2, ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTab());
        assertEquals(View.VISIBLE, main.findViewById(R.id.userHeadRL).getVisibility());
        String phone = text(main, R.id.phoneTV);
        // Only the first three and last four digits are compared, so whatever the app shows in
        // between passes; the shown phone text is the failure message.
        assertTrue(phone, phone.startsWith(mobile.substring(0, 3)) && phone.endsWith(mobile.substring(7)));
    }

    /**
     * The status line of the gesture screens, where prompts and errors appear.
     */
    private static String msg(Activity a) {
        return text(a, R.id.msgTV);
    }
}
