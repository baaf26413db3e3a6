/*
 * Drives the security screens and checks each step both on screen and in the server's state. It
 * covers the settings labels, real-name authentication, setting and changing the trade password,
 * and the chain of screens that applying starts for an unverified user. It also covers changing
 * the bound phone. Changes made with call behind a screen's back show only after returnTo pauses
 * and resumes that screen. SMS codes are read by mobile from the server's outbox through lastSms,
 * so waiting for a changed code is how a test knows a new SMS was sent.
 */
package com.quavito.oneloan;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quavito.library.utils.StringUtils;
import com.quavito.oneloan.activity.user.AddBankCardActivity;
import com.quavito.oneloan.activity.user.ModifyTraPasswordActivity;
import com.quavito.oneloan.activity.user.PersonalSettingActivity;
import com.quavito.oneloan.activity.user.ResetPhoneActivity;
import com.quavito.oneloan.activity.user.RrealnameValidateActivity;
import com.quavito.oneloan.activity.user.TradPasswordActivity;
import com.quavito.oneloan.cache.UserCache;
import com.quavito.oneloan.model.BaseResponse;
import com.quavito.oneloan.net.api.UserApi;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs of the security screens: settings labels, real name, trade password, bind chain, bound phone. */
public class SecurityJobsTest extends AppTest {

    /**
     * Eighteen digits whose last character does not match the check character of the first
     * seventeen, so the format passes but the check fails.
     */
    static final String BAD_ID = "110105194912310021";

    @Test
    public void settingsLabelsFollowAccountInfoOnEveryReturn() {
        loginNewUser();
        Activity settings = openSettings();
        assertEquals("未认证", text(settings, R.id.nameStatusTV));
        assertEquals("设置", text(settings, R.id.tradPasswordStatusTV));

        assertTrue(call((h, cb) -> UserApi.realNameAuthentication("张三", newId(), h, cb)).isSuccess());
        assertTrue(call((h, cb) -> UserApi.tradPassword("123456", h, cb)).isSuccess());
        // Only pausing and resuming the screen reloads the account info the labels come from.
        returnTo(settings);
        assertEquals("已认证", text(settings, R.id.nameStatusTV));
        assertEquals("修改", text(settings, R.id.tradPasswordStatusTV));
    }

    @Test
    public void realNameRejectsBadCheckDigitThenStoresNameAndCloses() {
        loginNewUser();
        Activity settings = openSettings();
        // With no account info (its request failed), a tap says so and opens nothing.
        AppContext.getACache().remove("key_account_entity");
        staleToken();
        returnTo(settings);
        click(settings, R.id.nameAuthenticationLL);
        assertEquals("获取安全认证信息失败", lastToast());
        // After a fresh token and another resume the info loads, and the same tap opens the
        // real-name screen.
        awaitFreshToken();
        returnTo(settings);
        click(settings, R.id.nameAuthenticationLL);
        Activity real = next();
        assertTrue(real instanceof RrealnameValidateActivity);
        type(real, R.id.realNameET, "李四");
        type(real, R.id.idNumEt, BAD_ID);
        click(real, R.id.confirmBT);
        // The bad id is refused on the screen with identity_wrong, and the screen stays open.
        assertEquals(real.getString(R.string.identity_wrong), lastToast());
        assertFalse(real.isFinishing());

        String id = newId();
        // Only the id is retyped; the name typed before stays in its field.
        type(real, R.id.idNumEt, id);
        click(real, R.id.confirmBT);
        waitUntil(real::isFinishing);
        assertEquals("认证成功", lastToast());
        // On success the name is stored in UserCache, and the server reports idStatus Y in the
        // account info.
        assertEquals("李四", UserCache.getUserEntity().getName());
        assertTrue(call((h, cb) -> UserApi.getAccountInfo(h, cb)).getData().contains("\"idStatus\":\"Y\""));
    }

    /**
     * The trade password is first set with a mismatched confirmation, then properly, and then
     * changed with an SMS code. The repay API then shows that the old password is refused and the
     * new one accepted.
     */
    @Test
    public void tradePasswordIsSetThenChangedWithSmsAndRepaymentTakesTheNewOne() {
        String mobile = loginNewUser();
        Activity settings = openSettings();
        click(settings, R.id.tradPasswordLL);
        Activity set = next();
        assertTrue(set instanceof TradPasswordActivity);
        type(set, R.id.passWordET, "123456");
        type(set, R.id.confirmPwdET, "123457");
        click(set, R.id.submitBT);
        assertEquals("两次输入密码不一致", lastToast());
        type(set, R.id.confirmPwdET, "123456");
        click(set, R.id.submitBT);
        waitUntil(set::isFinishing);
        assertEquals("设置成功", lastToast());

        returnTo(settings);
        assertEquals("修改", text(settings, R.id.tradPasswordStatusTV));
        click(settings, R.id.tradPasswordLL);
        Activity change = next();
        assertTrue(change instanceof ModifyTraPasswordActivity);
        // The change screen shows the bound mobile masked by StringUtils.FormatMobile.
        assertEquals(StringUtils.FormatMobile(mobile), text(change, R.id.phoneTV));
        // The code already in the outbox is kept so the wait can tell when a different one
        // arrives; that new code is typed next.
        String before = server.lastSms(mobile);
        click(change, R.id.getMsgCodeTV);
        waitUntil(() -> !before.equals(server.lastSms(mobile)));
        type(change, R.id.msgCodeET, server.lastSms(mobile));
        type(change, R.id.newPwdET1, "654321");
        type(change, R.id.newPwdET2, "654321");
        click(change, R.id.confirmBT);
        waitUntil(change::isFinishing);
        assertEquals("修改成功", lastToast());

        // Holds the id of a released loan and the row of its first installment, both built with
        // server calls.
        int[] row = releasedLoanRow(mobile);
        // The old password must fail with this message, and the new one must pay the same
        // installment.
        assertEquals("交易密码错误", call((h, cb) -> UserApi.doAffirmRepayment(row[1], "123456", row[0], 1, h, cb)).getErrMsg());
        BaseResponse paid = call((h, cb) -> UserApi.doAffirmRepayment(row[1], "654321", row[0], 1, h, cb));
        assertTrue(paid.getErrMsg(), paid.isSuccess());
    }

    /**
     * An unverified user who taps apply is sent through real name, trade password and card in
     * turn. At each screen, steps reports which step-bar labels are coloured: 1, then 12, then
     * 123.
     */
    @Test
    public void applyingLeadsAnUnverifiedUserThroughRealNameTradePasswordAndCard() {
        loginNewUser();
        Activity main = unlock();
        tab(main, 2);
        tab(main, 1);
        // The borrow tab's button appears only after its content loads, so it is polled for.
        waitUntil(() -> main.findViewById(R.id.myplantingBT) != null);
        click(main, R.id.myplantingBT);
        Activity details = next();
        settle();
        click(details, R.id.applyBT);
        confirmDialog("未完成实名认证，点击确认立即前往认证");
        Activity real = next();
        assertEquals("1", steps(real));
        type(real, R.id.realNameET, "王五");
        type(real, R.id.idNumEt, newId());
        click(real, R.id.confirmBT);
        waitUntil(real::isFinishing);
        Activity trade = next();
        assertTrue(trade instanceof TradPasswordActivity);
        assertEquals("12", steps(trade));
        type(trade, R.id.passWordET, "123456");
        type(trade, R.id.confirmPwdET, "123456");
        click(trade, R.id.submitBT);
        waitUntil(trade::isFinishing);
        Activity card = next();
        assertTrue(card instanceof AddBankCardActivity);
        assertEquals("123", steps(card));

        // Back on the details, applying again finds real name and trade password done, so only the
        // card is missing and the dialog leads straight to the card screen.
        click(details, R.id.applyBT);
        confirmDialog("未绑定银行卡，点击确认立即前往绑定");
        assertTrue(next() instanceof AddBankCardActivity);
    }

    /**
     * A wrong trade password leaves the mobile in UserCache unchanged, while the right one changes
     * it. Afterwards the trade password screen, the Account tab and a fresh launch all show the
     * new number, and login works only with it.
     */
    @Test
    public void boundPhoneIsChangedFromSettingsAndScreensUseTheNewNumber() {
        String old = loginNewUser();
        String id = newId();
        assertTrue(call((h, cb) -> UserApi.realNameAuthentication("赵六", id, h, cb)).isSuccess());
        assertTrue(call((h, cb) -> UserApi.tradPassword("123456", h, cb)).isSuccess());
        Activity main = unlock();
        Activity settings = settings(main);
        click(settings, R.id.resetPhoneLL);
        Activity reset = next();
        assertTrue(reset instanceof ResetPhoneActivity);
        String mobile = newMobile();
        type(reset, R.id.newPhoneET, mobile);
        click(reset, R.id.getMsgCodeTV);
        // The new number has had no code before, so the wait is for any code at all.
        waitUntil(() -> server.lastSms(mobile) != null);
        type(reset, R.id.msgCodeET, server.lastSms(mobile));
        type(reset, R.id.idNumEt, id);
        type(reset, R.id.passwordET, "654321");
        click(reset, R.id.confirmBT);
        waitUntil(() -> "交易密码错误".equals(lastToast()));
        assertEquals(old, UserCache.getUserEntity().getMobile());
        type(reset, R.id.passwordET, "123456");
        click(reset, R.id.confirmBT);
        waitUntil(reset::isFinishing);
        assertEquals("修改成功", lastToast());

        returnTo(settings);
        click(settings, R.id.tradPasswordLL);
        Activity change = next();
        assertEquals(StringUtils.FormatMobile(mobile), text(change, R.id.phoneTV));
        // A code asked for from the change screen must now go to the new number.
        String before = server.lastSms(mobile);
        click(change, R.id.getMsgCodeTV);
        waitUntil(() -> !before.equals(server.lastSms(mobile)));
        returnTo(main);
        assertEquals(StringUtils.FormatMobile(mobile), text(main, R.id.phoneTV));
        // A fresh launch shows the new number too, in nameTV.
        assertEquals(StringUtils.FormatMobile(mobile), text(launch(), R.id.nameTV));
        assertFalse(call((h, cb) -> UserApi.doLogin(old, PASSWORD, h, cb)).isSuccess());
        assertTrue(call((h, cb) -> UserApi.doLogin(mobile, PASSWORD, h, cb)).isSuccess());
    }

    // ---- helpers ----

    /** From the app's start: unlock with the gesture, Account tab, personal settings. */
    private Activity openSettings() {
        return settings(unlock());
    }

    /** From Main: the Account tab, personal settings. */
    private Activity settings(Activity main) {
        tab(main, 2);
        click(main, R.id.userSetRL);
        Activity settings = next();
        assertTrue(settings instanceof PersonalSettingActivity);
        settle();
        return settings;
    }

    /** The user comes back to a screen: it is paused and resumed. */
    private static void returnTo(Activity a) {
        // Pausing and then resuming is what leaving a screen and coming back does, and it makes
        // these screens reload their data.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
        settle();
    }

    /** A server-built loan of the user's, paid out: {loanId, rowId of its first repayment}. */
    private static int[] releasedLoanRow(String mobile) {
        assertTrue(call((h, cb) -> UserApi.realNameAuthentication("钱七", newId(), h, cb)).isSuccess());
        // The card number is 62220000 plus the mobile without its first three digits: 8 + 8 = 16
        // digits, different for each mobile.
        assertTrue(call((h, cb) -> UserApi.addBankCard("62220000" + mobile.substring(3), "330106", "1", h, cb)).isSuccess());
        int loanId = releasedLoan(mobile, 10000, 3);
        // The loan details' data is parsed as JSON; its repays array lists the installments, and
        // the first one's rowId names the first payment.
        JsonObject loan = JsonParser.parseString(call((h, cb) -> UserApi.myLoanDetails(loanId, h, cb)).getData()).getAsJsonObject();
        return new int[]{loanId, loan.getAsJsonArray("repays").get(0).getAsJsonObject().get("rowId").getAsInt()};
    }

    /** The steps the bind-flow step bar shows as reached, e.g. "12". */
    private static String steps(Activity a) {
        // The step bar must be visible at all; a label counts as reached when its text colour
        // equals colorPrimary.
        assertEquals(View.VISIBLE, a.findViewById(R.id.progressLL).getVisibility());
        String reached = "";
        int[] labels = {R.id.TV1, R.id.TV2, R.id.TV3};
        for (int i = 0; i < 3; i++) {
            if (((TextView) a.findViewById(labels[i])).getCurrentTextColor() == a.getResources().getColor(R.color.colorPrimary)) {
                // String plus int appends the 1-based step, so labels 1 and 2 coloured give "12",
                // and none gives "".
                reached += i + 1;
            }
        }
        return reached;
    }
}
