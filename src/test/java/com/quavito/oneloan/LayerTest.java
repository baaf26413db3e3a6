/*
 * Checks the lower-level helpers the screens rely on, each called directly without going through a
 * screen. The helpers covered are the string validators, version comparison, the file cache and
 * preferences, the stored gesture pattern, and the app's stack of open activities. Each test sets
 * up its own input and checks both accepted and refused cases.
 */
package com.quavito.oneloan;

import android.app.Activity;

import com.quavito.library.cache.ACache;
import com.quavito.library.cache.AppPreferences;
import com.quavito.library.utils.AppManager;
import com.quavito.library.utils.StringUtils;
import com.quavito.library.view.lock.LockPatternUtils;
import com.quavito.library.view.lock.LockPatternView.Cell;
import com.quavito.oneloan.activity.main.MainActivity;
import com.quavito.oneloan.activity.user.LoginActivity;
import com.quavito.oneloan.entity.UserEntity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The rules the screens rest on: validators, version compare, caches, gesture store, activity stack. */
public class LayerTest extends AppTest {

    @Test
    public void validatorsAcceptOnlyWellFormedInput() {
        // A phone number is accepted with eleven digits starting with 1, and refused with a
        // different first digit or with only ten digits.
        assertTrue(StringUtils.isPhoneNum("13912345678"));
        assertFalse(StringUtils.isPhoneNum("23912345678"));
        assertFalse(StringUtils.isPhoneNum("1391234567"));
        // SMS codes are six digits, and a leading zero counts as a digit; a letter makes the code
        // invalid.
        assertTrue(StringUtils.isMsgCode("012345"));
        assertFalse(StringUtils.isMsgCode("12345a"));
        // Passwords need at least six characters, and a space is refused even when the length is
        // met.
        assertTrue(StringUtils.isPassword("abc123"));
        assertFalse(StringUtils.isPassword("abc12"));
        assertFalse(StringUtils.isPassword("abc 123"));
        // The six-digit password accepts exactly six digits and refuses seven.
        assertTrue(StringUtils.is6Password("123456"));
        assertFalse(StringUtils.is6Password("1234567"));
        // A 16-digit card number passes and the same prefix with 15 digits fails.
        assertTrue(StringUtils.isBankCard("6222000011112222"));
        assertFalse(StringUtils.isBankCard("622200001111222"));
        // An 18-character ID number with X as its last character is accepted, the same first 17
        // digits ending in 1 are refused, and a 17-character number is refused.
        assertTrue(StringUtils.checkIdCard("11010519491231002X"));
        assertTrue(StringUtils.checkIdCard("110105194912310029".substring(0, 17) + "X"));
        assertFalse(StringUtils.checkIdCard("110105194912310021"));
        assertFalse(StringUtils.checkIdCard("11010519491231002"));
    }

    @Test
    public void newerVersionComparesPartsAsNumbers() {
        // Each part is compared as a number: 10 is greater than 2, so 1.10 is newer than 1.2.9,
        // and an extra trailing part (1.0.1 against 1.0) also counts as newer.
        assertTrue(StringUtils.hasNewVersion("1.2.9", "1.10"));
        assertTrue(StringUtils.hasNewVersion("1.0", "1.0.1"));
        assertFalse(StringUtils.hasNewVersion("1.0", "1.0"));
        assertFalse(StringUtils.hasNewVersion("2.0", "1.9.9"));
        // An empty remote version never counts as an update.
        assertFalse(StringUtils.hasNewVersion("1.0", ""));
    }

    @Test
    public void cachesKeepWhatWasPut() {
        // The shared cache and a second one opened by the name "cache" see the same entries, so a
        // removal through one shows in the other.
        ACache cache = AppContext.getACache();
        cache.put("k", "v");
        UserEntity user = new UserEntity();
        user.setName("张三");
        cache.put("u", user);
        // Both a string and a serializable user object must come back from the second handle.
        ACache again = ACache.get(RuntimeEnvironment.getApplication(), "cache");
        assertEquals("v", again.getAsString("k"));
        assertEquals("张三", ((UserEntity) again.getAsObject("u")).getName());
        again.remove("k");
        assertNull(cache.getAsString("k"));

        // Before any write the preference returns the given default, false.
        assertFalse(AppPreferences.getBoolean("flag", false));
        AppPreferences.putBoolean("flag", true);
        assertTrue(AppPreferences.getBoolean("flag", false));
    }

    @Test
    public void gestureIsSavedCheckedAndCleared() {
        // The pattern is stored under the given key, so a fresh instance with the same key must
        // accept the pattern saved by another instance.
        LockPatternUtils lock = new LockPatternUtils(RuntimeEnvironment.getApplication(), "test.key");
        List<Cell> z = Arrays.asList(Cell.of(0, 0), Cell.of(0, 1), Cell.of(0, 2), Cell.of(1, 1));
        assertFalse(lock.savedPatternExists());
        lock.saveLockPattern(z);
        assertTrue(lock.savedPatternExists());
        assertTrue(new LockPatternUtils(RuntimeEnvironment.getApplication(), "test.key").checkPattern(z));
        // A pattern that differs only in its last cell must be refused.
        assertFalse(lock.checkPattern(Arrays.asList(Cell.of(0, 0), Cell.of(0, 1), Cell.of(0, 2), Cell.of(1, 2))));
        lock.clearLock();
        assertFalse(lock.savedPatternExists());
    }

    @Test
    public void activityStackFinishesAllButOne() {
        // Building activities pushes them on the app's stack; the last one built is the current
        // activity.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertSame(login, AppManager.getAppManager().currentActivity());
        // Finishes every activity on the stack except those of MainActivity, leaving the stack
        // holding main alone.
        AppManager.getAppManager().finishActivityBesides(MainActivity.class);
        assertTrue(login.isFinishing());
        assertFalse(main.isFinishing());
        assertEquals(Arrays.asList(main), AppManager.getActivityStack());
    }
}
