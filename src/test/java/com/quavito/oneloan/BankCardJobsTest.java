/*
 * Drives the bank-card screens end to end on the test app and its test server: adding a card
 * through the bank and area pickers, reaching the add screen from a loan application, and
 * unbinding a card with an SMS code. Each test first builds a user with a given number of cards
 * through mainScreen or cardList, and stores that user's phone number in mobile. The card numbers
 * the tests type and look for come from cardNumber(mobile, n). The helpers tap, pick and
 * screenTextOf stand in for a finger and an eye: they send touches, tap list rows by their text,
 * and read all text under a view.
 */
package com.quavito.oneloan;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quavito.oneloan.activity.user.AddBankCardActivity;
import com.quavito.oneloan.activity.user.BankCardManagementActivity;
import com.quavito.oneloan.activity.user.ModifyBindBankCarActivity;
import com.quavito.oneloan.activity.user.select.CitySelectActivity;
import com.quavito.oneloan.activity.user.select.SelectBankActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Bank cards: add one through the bank and city pickers, list them, unbind one with an SMS code. */
public class BankCardJobsTest extends AppTest {

    /**
     * Phone number of the user made by the latest mainScreen call; it is the key for that user's
     * card numbers and for the SMS codes the server sent.
     */
    private String mobile;

    /**
     * Starts with no cards, adds one, and checks that the list then shows it and hides the empty
     * view.
     */
    @Test
    public void addCardThroughBothPickersShowsItInTheList() {
        // With zero cards the empty-list view must be visible before anything is added.
        Activity list = cardList(0);
        assertEquals(View.VISIBLE, list.findViewById(R.id.bankCardEmptyRL).getVisibility());
        click(list, R.id.rightTV);
        Activity add = next();
        assertTrue(add instanceof AddBankCardActivity);
        // The add screen fills in the holder's masked real name on its own; waiting for it ensures
        // the screen has loaded the user before the pickers are used.
        waitUntil(() -> "**丰".equals(text(add, R.id.userNameTV)));

        // A plain click does not open the bank picker because it reacts to ACTION_UP, so tap sends
        // a full down/up pair.
        tap(add, R.id.selectBankET);
        Activity banks = next();
        assertTrue(banks instanceof SelectBankActivity);
        pick(banks, R.id.listView, "招商银行");
        // The picked bank only reaches the add screen when the picker's result is passed back to
        // it.
        handBack(add, banks);
        assertEquals("招商银行", text(add, R.id.selectBankET));
        // Re-created as on a rotation, the screen shows the bank's name but has to be given the bank again.
        Activity again = recreate(add);
        assertEquals("招商银行", text(again, R.id.selectBankET));

        tap(again, R.id.areaET);
        Activity city = next();
        assertTrue(city instanceof CitySelectActivity);
        pickArea(city);
        handBack(again, city);
        assertEquals("北京市市辖区东城区", text(again, R.id.areaET));

        // Dropping the first digit makes the number one digit short, so submitting must fail with
        // the wrong-number message.
        type(again, R.id.bankCardNumET, cardNumber(mobile, 1).substring(1));
        click(again, R.id.submitBT);
        assertEquals(add.getString(R.string.bank_card_number_wrong), lastToast());
        type(again, R.id.bankCardNumET, cardNumber(mobile, 1));
        assertTrue(again.findViewById(R.id.submitBT).isEnabled());
        click(again, R.id.submitBT);
        // After the re-creation the bank name is still shown but the screen no longer holds the
        // bank, so submit asks for it and the bank is picked a second time below.
        assertEquals(again.getString(R.string.user_bank_hint), lastToast());
        tap(again, R.id.selectBankET);
        banks = next();
        pick(banks, R.id.listView, "招商银行");
        handBack(again, banks);
        click(again, R.id.submitBT);
        // Success is judged by the add screen finishing itself, and only then by the toast.
        waitUntil(again::isFinishing);
        assertEquals("添加成功", lastToast());
        handBack(list, again);
        // The list reloads when the add screen returns, so the test waits for the new number to
        // show rather than checking at once.
        waitUntil(() -> screenText(list).contains(cardNumber(mobile, 1)));
        assertTrue(screenText(list).contains("招商银行"));
        assertEquals(View.GONE, list.findViewById(R.id.bankCardEmptyRL).getVisibility());
    }

    @Test
    public void bindChainFromApplyOpensAddCardAsThirdStep() {
        Activity main = mainScreen(0);
        tab(main, 1);
        waitUntil(() -> main.findViewById(R.id.myplantingBT) != null);
        click(main, R.id.myplantingBT);
        Activity details = next();
        click(details, R.id.applyBT);
        // The dialog's text has to match; confirming it starts the add-card screen.
        confirmDialog("未绑定银行卡，点击确认立即前往绑定");
        Activity add = next();
        assertTrue(add instanceof AddBankCardActivity);
        assertEquals(View.VISIBLE, add.findViewById(R.id.progressLL).getVisibility());
        waitUntil(() -> "**丰".equals(text(add, R.id.userNameTV)));
    }

    /** The four levels of the city picker, each refused until the level above it is chosen. */
    private void pickArea(Activity city) {
        // The city tab is opened before any province is chosen, which must give the "no province"
        // toast.
        click(city, R.id.rb_city);
        assertEquals("您还没有选择省份", lastToast());
        click(city, R.id.comfirmTV);
        assertEquals(city.getString(R.string.address_select_province_worng), lastToast());
        pick(city, R.id.lv_city, "北京市");
        // The district tab is refused while no city is chosen, even though a province now is.
        click(city, R.id.rb_district);
        assertEquals("您还没有选择城市", lastToast());
        click(city, R.id.comfirmTV);
        assertEquals(city.getString(R.string.address_select_city_worng), lastToast());
        pick(city, R.id.lv_city, "市辖区");
        // Another province and back: the same-named city must load its districts again.
        click(city, R.id.rb_province);
        pick(city, R.id.lv_city, "广东省");
        click(city, R.id.rb_province);
        pick(city, R.id.lv_city, "北京市");
        pick(city, R.id.lv_city, "市辖区");
        // With province and city chosen again after the detour, the township tab is refused until
        // a district is picked.
        click(city, R.id.rb_township);
        assertEquals("您还没有选择区县", lastToast());
        click(city, R.id.comfirmTV);
        assertEquals(city.getString(R.string.address_select_street_worng), lastToast());
        pick(city, R.id.lv_city, "东城区");
        click(city, R.id.comfirmTV);
        assertEquals(city.getString(R.string.address_select_vallege_worng), lastToast());
        pick(city, R.id.lv_city, "景山街道");
        // Once a township is picked, its name replaces the township tab's label.
        assertEquals("景山街道", text(city, R.id.rb_township));
        click(city, R.id.comfirmTV);
    }

    /**
     * Starts with two cards, unbinds the second, checks that a wrong SMS code is refused, and
     * checks that only the second card leaves the list.
     */
    @Test
    public void unbindSendsCodeForTheCardAndRemovesItOnTheRightCode() {
        Activity list = cardList(2);
        String first = cardNumber(mobile, 1), second = cardNumber(mobile, 2);
        // Waiting for the second number ensures both rows have been loaded before the rows are
        // searched.
        waitUntil(() -> screenText(list).contains(second));
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.bankCardRV);
        // Only the rows the RecyclerView has laid out are searched; the row whose text holds the
        // second number has its card area clicked to open the manage dialog.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (screenTextOf(rows.getChildAt(i)).contains(second)) {
                rows.getChildAt(i).findViewById(R.id.cardRL).performClick();
            }
        }
        idle();
        dialogClick(R.id.manageDeleteTV);
        Activity unbind = next();
        assertTrue(unbind instanceof ModifyBindBankCarActivity);
        assertEquals(second, text(unbind, R.id.bankCardTV));

        // This is the last code sent before the request, so the wait below ends only when a new
        // SMS has arrived for this number.
        String registerCode = server.lastSms(mobile);
        click(unbind, R.id.getMsgCodeTV);
        waitUntil(() -> !registerCode.equals(server.lastSms(mobile)));
        String code = server.lastSms(mobile);
        // The wrong code must differ from the real one: if the real code is 000000 the test types
        // 111111, and for any other code it types 000000.
        type(unbind, R.id.msgCodeET, code.equals("000000") ? "111111" : "000000");
        click(unbind, R.id.unbondBankcardBT);
        waitUntil(() -> "验证码错误或已失效，请重新获取".equals(lastToast()));
        // A wrong code must leave the unbind screen open so the user can try again.
        assertFalse(unbind.isFinishing());
        type(unbind, R.id.msgCodeET, code);
        click(unbind, R.id.unbondBankcardBT);
        waitUntil(unbind::isFinishing);
        assertEquals("解绑成功", lastToast());
        handBack(list, unbind);
        // The list hides and shows its add button around a reload, so a visible button again means
        // the reload after unbinding has finished.
        waitUntil(() -> list.findViewById(R.id.rightTV).getVisibility() == View.VISIBLE);
        assertFalse(screenText(list).contains(second));
        assertTrue(screenText(list).contains(first));
    }

    // ---- helpers ----

    /** A new user, verified, with a trade password and the given number of cards, on the main screen. */
    private Activity mainScreen(int cards) {
        mobile = verifiedUser(cards);
        return unlock();
    }

    /** The card list, reached from 我的 → 设置 → 绑定银行卡. */
    private Activity cardList(int cards) {
        // Goes to the third tab and then through settings to the card list; it waits until the add
        // button is visible, which means the first load has finished.
        Activity main = mainScreen(cards);
        tab(main, 2);
        click(main, R.id.userSetRL);
        Activity setting = next();
        click(setting, R.id.bundBankCardLL);
        Activity list = next();
        assertTrue(list instanceof BankCardManagementActivity);
        waitUntil(() -> list.findViewById(R.id.rightTV).getVisibility() == View.VISIBLE);
        return list;
    }

    /** A finger lifted on a field (the pickers open on ACTION_UP). */
    private static void tap(Activity a, int id) {
        // Both events use the same time and are sent at point (1,1) of the view, which is enough
        // for a handler that only looks at the action.
        long t = SystemClock.uptimeMillis();
        View v = a.findViewById(id);
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        // The picker is started from the touch handler; idle() lets that work run before the
        // caller asks for the next screen.
        idle();
    }

    /** Taps the list row that shows the given text. */
    private static void pick(Activity a, int id, String row) {
        // Moves the shadow clock on one second before each tap so taps made in quick succession
        // are handled as separate taps.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        ListView lv = (ListView) a.findViewById(id);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // getView builds a fresh row for position i that is not attached to the list, so only
            // its text is used for matching and it is passed as the clicked view.
            View v = lv.getAdapter().getView(i, null, lv);
            if (screenTextOf(v).contains(row)) {
                // The first row whose text contains the wanted string is clicked, so a longer name
                // that contains it would also match if it comes first.
                lv.performItemClick(v, i, lv.getAdapter().getItemId(i));
                idle();
                return;
            }
        }
        // Fails the test with the missing row and the screen's class name instead of returning
        // silently.
        throw new AssertionError("no row " + row + " in " + a.getClass().getSimpleName());
    }

    /**
     * Gathers the text under a view depth-first: a TextView (including an EditText) gives its own
     * text, a ViewGroup joins its children's text with newlines, and any other view gives an empty
     * string.
     */
    private static String screenTextOf(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(screenTextOf(((ViewGroup) v).getChildAt(i))).append('\n');
        }
        return sb.toString();
    }
}
