package com.quavito.oneloan.activity;

import android.app.Activity;
import android.os.Bundle;

import com.quavito.library.cache.AppPreferences;
import com.quavito.library.utils.StringUtils;
import com.quavito.oneloan.AppContext;
import com.quavito.oneloan.activity.main.MainActivity;
import com.quavito.oneloan.activity.user.PatternLoginActivity;
import com.quavito.oneloan.cache.UserCache;
import com.quavito.oneloan.net.api.SessionApi;

/**
 * Entry point: fetches a token, then hands on to the guide (first run), the gesture unlock
 * (logged in with a saved gesture) or the main screen.
 */
public class LaunchActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SessionApi.authorizeAndToken(System.currentTimeMillis());
        if (!AppPreferences.getBoolean("guide_flag", false)) {
            StringUtils.startActivity(this, GuideActivity.class);
        } else if (UserCache.isUserLogin()
                && AppContext.getInstance().getLockPatternUtils().savedPatternExists()) {
            StringUtils.startActivity(this, PatternLoginActivity.class);
        } else {
            StringUtils.startActivity(this, MainActivity.class);
        }
        finish();
    }
}
