/*
 * Launches the app from scratch and checks that the first-run guide leads to the main screen,
 * whose three tabs carry matching tags and titles. Each screen's text is printed on the way. A
 * second test logs in and starts, one by one, screens that nothing in the app navigates to,
 * waiting until each shows its title text.
 */
package com.quavito.oneloan;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TabHost;

import com.quavito.oneloan.activity.GuideActivity;
import com.quavito.oneloan.activity.main.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The app's start: the README's start command runs this and prints the screen it reaches. */
public class StartTest extends AppTest {

    @Test
    public void firstRunShowsGuideThenMainWithThreeTabs() {
        Activity guide = launch();
        System.out.println("== " + guide.getClass().getSimpleName() + " ==\n" + screenText(guide));
        assertTrue(guide instanceof GuideActivity);

        ViewPager pages = (ViewPager) guide.findViewById(R.id.guideVP);
        assertEquals(3, pages.getAdapter().getCount());
        // Page 2 is the last of three, and there the indicator must be gone.
        pages.setCurrentItem(2);
        idle();
        assertEquals(View.GONE, guide.findViewById(R.id.indicator).getVisibility());
        // A ViewPager's child index need not match the page position, so the last page is found by
        // its visible buttons rather than by index.
        lastPage(pages).findViewById(R.id.lookTV).performClick();
        Activity main = next();
        assertTrue(main instanceof MainActivity);
        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        String[] names = {"首页", "借款", "我的"};
        for (int t = 0; t < names.length; t++) {
            tabs.setCurrentTab(t);
            idle();
            assertEquals(names[t], tabs.getCurrentTabTag());
            assertEquals(names[t], text(main, R.id.titleTV));
        }
        String text = screenText(main);
        System.out.println("== " + main.getClass().getSimpleName() + " ==\n" + text);
        assertTrue(text, text.contains("登录"));
    }

    @Test
    public void screensNothingStartsStillOpen() throws Exception {
        // Each pair is a class name under com.quavito.oneloan.activity and a text its screen must
        // show; Class.forName throws, and so fails the test, when a class is missing.
        String[][] screens = {{"user.IwithDrawNextActivity", "我要提现"}, {"user.ReflectProgressActivity", "提现进度"},
                {"user.BankMsgCodeValidateActivity", "输入短信验证码"}, {"user.BankCardMsgActivity", "填写银行卡信息"},
                {"user.ResetPhoneOneActivity", "修改绑定手机"}, {"borrowing.LoanTypeActivity", "公薪贷"}};
        loginNewUser();
        for (String[] screen : screens) {
            Activity a = start(new Intent(RuntimeEnvironment.getApplication(),
                    Class.forName("com.quavito.oneloan.activity." + screen[0])));
            waitUntil(() -> screenText(a).contains(screen[1]));
        }
    }

    /** The guide page whose buttons show: the last one. */
    static View lastPage(ViewPager pages) {
        for (int i = 0; i < pages.getChildCount(); i++) {
            // The first child whose bottomLL is visible is taken; with none, an AssertionError is
            // thrown.
            if (pages.getChildAt(i).findViewById(R.id.bottomLL).getVisibility() == View.VISIBLE) {
                return pages.getChildAt(i);
            }
        }
        throw new AssertionError("no page shows its buttons");
    }
}
