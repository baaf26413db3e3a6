/*
 * Runs at app start: starts a token request, polls the cache every 100 ms until the token appears
 * or the wait runs out, then picks the next screen and closes itself. `onCreate` fires the request
 * and the first poll. Each later poll is posted on `handler` and re-enters `handOnWithToken`, so
 * all of them run on the main thread in order.
 */
package com.quavito.oneloan.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.quavito.library.cache.AppPreferences;
import com.quavito.library.utils.StringUtils;
import com.quavito.oneloan.AppContext;
import com.quavito.oneloan.activity.main.MainActivity;
import com.quavito.oneloan.activity.user.PatternLoginActivity;
import com.quavito.oneloan.cache.UserCache;
import com.quavito.oneloan.net.api.SessionApi;

/**
 * Entry point: fetches a token and, once it is stored (or after 5 s), hands on to the guide (first
 * run), the gesture unlock (logged in with a saved gesture) or the main screen. The first screens'
 * requests need the token: a request without one is refused and not retried.
 */
public class LaunchActivity extends Activity {

    private final Handler handler = new Handler();
    /**
     * Counts the 100 ms polls made so far; the cap of 50 gives the 5 s limit (50 × 100 ms).
     */
    private int waits;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only starts the request; the token arrives later through the cache, which is why the
        // result is polled below instead of read here.
        SessionApi.authorizeAndToken(System.currentTimeMillis());
        handOnWithToken();
    }

    private void handOnWithToken() {
        // Because of short-circuiting, `waits` only grows while the token is still missing. After
        // the 50th poll the check fails and the code moves on without a token.
        if (AppContext.getACache().getAsString("key_access_token") == null && waits++ < 50) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handOnWithToken();
                }
            }, 100);
            return;
        }
        if (!AppPreferences.getBoolean("guide_flag", false)) {
            StringUtils.startActivity(this, GuideActivity.class);
        } else if (UserCache.isUserLogin()
                && AppContext.getInstance().getLockPatternUtils().savedPatternExists()) {
            StringUtils.startActivity(this, PatternLoginActivity.class);
        } else {
            StringUtils.startActivity(this, MainActivity.class);
        }
        // Closing this screen keeps Back from returning to it after the hand-off.
        finish();
    }
}
