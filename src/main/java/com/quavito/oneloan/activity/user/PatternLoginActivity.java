/*
 * Unlocks the app with the saved pattern and caps the number of wrong tries. Each finished drawing
 * goes to onPatternDetected, which asks the app's lock pattern utilities to check it. A match
 * empties the stored failure count and opens MainActivity, while a miss of 4 or more cells raises
 * the count kept under KEY_FAILED_ATTEMPTS. At 5 failures the user is logged out and sent to
 * LoginActivity; below 5 the wrong drawing is cleared after 2000 ms. initViews reads the count
 * back, so it carries over to new instances of this screen.
 */
package com.quavito.oneloan.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.quavito.library.utils.StringUtils;
import com.quavito.library.view.lock.LockPatternView;
import com.quavito.oneloan.AppContext;
import com.quavito.oneloan.R;
import com.quavito.oneloan.activity.main.MainActivity;
import com.quavito.oneloan.base.BaseActivity;
import com.quavito.oneloan.cache.UserCache;
import com.quavito.oneloan.entity.UserEntity;

import java.util.List;

/**
 * 手势密码登录Activity
 */

public class PatternLoginActivity extends BaseActivity {

    private LockPatternView lockPatternView;
    private TextView forgetTV;
    private TextView msgTV;
    /**
     * Kept in the user properties, so leaving or re-creating the screen does not start the count
     * again at 0; an unlock or a newly saved pattern clears it.
     */
    private int mFailedPatternAttemptsSinceLastTimeout = 0;
    /** The user property that holds the failure count; PatternCreateActivity clears it too. */
    static final String KEY_FAILED_ATTEMPTS = "pattern_failed_attempts";
    /**
     * The shake animation is played on the message after each counted miss.
     */
    private Animation mShakeAnim;
    private TextView nameTV;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pattern_login;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        msgTV = (TextView) findViewById(R.id.msgTV);
        forgetTV = (TextView) findViewById(R.id.forgetTV);
        lockPatternView = (LockPatternView) findViewById(R.id.lockPatternView);
        lockPatternView.setOnPatternListener(mChooseNewLockPatternListener);
        nameTV = (TextView) findViewById(R.id.nameTV);
        mShakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake_x);
        String failed = UserCache.getProperty(KEY_FAILED_ATTEMPTS);
        // An empty stored value means no failures so far. Any other value must be a decimal
        // integer, or parseInt throws NumberFormatException.
        mFailedPatternAttemptsSinceLastTimeout = StringUtils.isEmpty(failed) ? 0 : Integer.parseInt(failed);
    }

    @Override
    protected void loadData() {
        super.loadData();
        UserEntity userEntity = UserCache.getUserEntity();
        if (userEntity != null) {
            // Shows the cached mobile number as formatted by FormatMobile. Without a cached user,
            // the label keeps its layout text.
            nameTV.setText(StringUtils.FormatMobile(userEntity.getMobile()));

        }
    }

    @Override
    protected void setListener() {
        super.setListener();
        forgetTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The forgot-pattern link falls back to password login and closes this screen.
                Intent intent = new Intent(PatternLoginActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }


    /**
     * The pattern listener that responds according to a user's input.
     */
    protected LockPatternView.OnPatternListener mChooseNewLockPatternListener = new LockPatternView.OnPatternListener() {

        public void onPatternStart() {
            // Drops a pending clear so it cannot wipe the new drawing.
            lockPatternView.removeCallbacks(mClearPatternRunnable);
            patternInProgress();
        }

        public void onPatternCleared() {
            lockPatternView.removeCallbacks(mClearPatternRunnable);
        }

        public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

        }

        public void onPatternDetected(List<LockPatternView.Cell> pattern){
            if (pattern == null) {
                return;
            }
            // On success the stored count is emptied and start=1 is passed to MainActivity.
            if (AppContext.getInstance().getLockPatternUtils().checkPattern(pattern)) {
                lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
                UserCache.saveProperty(KEY_FAILED_ATTEMPTS, "");
                Intent intent = new Intent(PatternLoginActivity.this, MainActivity.class);
                intent.putExtra("start", 1);
                startActivity(intent);
                finish();
            } else {
                lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                // Drawings under 4 cells show the too-short text and are not counted. For a
                // counted miss, the remaining tries are 5 minus the count; for example, the 2nd
                // miss shows 3.
                if (pattern.size() >= 4) {
                    mFailedPatternAttemptsSinceLastTimeout++;
                    UserCache.saveProperty(KEY_FAILED_ATTEMPTS, String.valueOf(mFailedPatternAttemptsSinceLastTimeout));
                    int retry = 5 - mFailedPatternAttemptsSinceLastTimeout;
                    if (retry >= 0) {
                        msgTV.setText("密码错误，还可以再输入" + retry + "次");
                        msgTV.startAnimation(mShakeAnim);
                    }
                } else {
                    msgTV.setText(R.string.lockpattern_too_short);
                }

                // This check runs after every miss, short ones included, so a count of 5 restored
                // from storage logs the user out on the next wrong drawing.
                if (mFailedPatternAttemptsSinceLastTimeout >= 5) {
                    AppContext.showToast("您已输错5次，需重新登录");
                    UserCache.logout();
                    startActivity(new Intent(PatternLoginActivity.this,
                            LoginActivity.class));
                    finish();
                } else {
                    // Starting a new drawing or clearing the view cancels this delayed clear.
                    lockPatternView.postDelayed(mClearPatternRunnable, 2000);
                }
            }
        }

        private void patternInProgress() {

        }
    };

    private Runnable mClearPatternRunnable = new Runnable() {
        public void run() {
            lockPatternView.clearPattern();
        }
    };
}
