/*
 * Walks the user through drawing a new unlock pattern twice and saves it once both drawings match.
 * The listener passes each finished drawing to onPatternDetected, which reads the current Stage in
 * mUiStage to treat the drawing as either a first choice or a confirmation. updateStage then
 * rewrites the message, the view's display mode and the reset link for the new stage. Wrong or
 * too-short drawings stay visible for 2000 ms through mClearPatternRunnable, and starting a new
 * drawing cancels that clear. On a match, saveChosenPatternAndFinish stores the pattern, empties
 * the login screen's failure count and, on a first login, signs the user in and opens
 * MainActivity.
 */
package com.quavito.oneloan.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.quavito.library.utils.StringUtils;
import com.quavito.library.view.lock.LockPatternView;
import com.quavito.oneloan.AppContext;
import com.quavito.oneloan.R;
import com.quavito.oneloan.activity.main.MainActivity;
import com.quavito.oneloan.base.BaseActivity;
import com.quavito.oneloan.cache.UserCache;
import com.quavito.oneloan.constant.TypeConstant;
import com.quavito.oneloan.entity.UserEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建手势密码Activity
 */
public class PatternCreateActivity extends BaseActivity {

    /**
     * Every Stage passes this as its footer value, and updateStage never reads footerMessage.
     */
    private static final int ID_EMPTY_MESSAGE = -1;

    /**
     * The first accepted drawing, null until a drawing of at least 4 cells arrives. The
     * confirmation is compared with List.equals, so it must hold the same cells in the same order;
     * the same cells in a different order count as a mismatch.
     */
    protected List<LockPatternView.Cell> mChosenPattern;

    /**
     * Only updateStage changes this, and onPatternDetected branches on it.
     */
    private Stage mUiStage = Stage.Introduction;

    /**
     * UI阶段
     */
    protected enum Stage {
        /**
         * Each stage pairs a header string resource with a flag for whether drawing is allowed.
         * All four pass true, so updateStage enables input at every step.
         */
        Introduction(R.string.lockpattern_recording_intro_header,
                ID_EMPTY_MESSAGE, true), ChoiceTooShort(
                R.string.lockpattern_recording_incorrect_too_short,
                ID_EMPTY_MESSAGE, true), NeedToConfirm(
                R.string.lockpattern_need_to_confirm, ID_EMPTY_MESSAGE,
                true), ConfirmWrong(
                R.string.lockpattern_need_to_unlock_wrong, ID_EMPTY_MESSAGE,
                true);

        Stage(int headerMessage, int footerMessage, boolean patternEnabled) {
            this.headerMessage = headerMessage;
            this.footerMessage = footerMessage;
            this.patternEnabled = patternEnabled;
        }

        final int headerMessage;
        final int footerMessage;
        final boolean patternEnabled;
    }

    private LockPatternView lockPatternView;
    private TextView msgTV;
    private TextView resetTV;

    protected LockPatternView.OnPatternListener mChooseNewLockPatternListener = new LockPatternView.OnPatternListener() {

        // Cancels any pending delayed clear, so it cannot wipe the drawing the user has just
        // begun, then shows the in-progress text.
        public void onPatternStart() {
            lockPatternView.removeCallbacks(mClearPatternRunnable);
            patternInProgress();
        }

        // Once the view is already cleared, a pending clear has nothing left to do, so it is
        // dropped.
        public void onPatternCleared() {
            lockPatternView.removeCallbacks(mClearPatternRunnable);
        }

        public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

        }

        // In Introduction or ChoiceTooShort, a drawing of 4 or more cells becomes the candidate
        // and moves the flow to NeedToConfirm, while a shorter one moves it to ChoiceTooShort. In
        // NeedToConfirm or ConfirmWrong, the drawing is checked against mChosenPattern. For
        // example, a 3-cell drawing shows the too-short text, and a 5-cell drawing followed by the
        // same 5 cells saves the pattern.
        public void onPatternDetected(List<LockPatternView.Cell> pattern) {
            if (pattern == null) {
                return;
            }
            if (mUiStage == Stage.NeedToConfirm || mUiStage == Stage.ConfirmWrong) {
                if (mChosenPattern == null)
                    throw new IllegalStateException(
                            "null chosen pattern in stage 'need to confirm");
                if (mChosenPattern.equals(pattern)) {
                    msgTV.setTextColor(getResources()
                            .getColor(R.color.pattern_text_color));
                    saveChosenPatternAndFinish();
                } else {
                    msgTV.setTextColor(getResources()
                            .getColor(R.color.pattern_wrong_text__color));
                    updateStage(Stage.ConfirmWrong);
                }
            } else if (mUiStage == Stage.Introduction
                    || mUiStage == Stage.ChoiceTooShort) {
                // This minimum of 4 matches the number that updateStage formats into the too-short
                // message.
                if (pattern.size() < 4) {
                    msgTV.setTextColor(getResources()
                            .getColor(R.color.pattern_wrong_text__color));
                    updateStage(Stage.ChoiceTooShort);
                } else {
                    // Copied into a new list, so the stored choice does not share the list object
                    // the view passed in.
                    mChosenPattern = new ArrayList<LockPatternView.Cell>(pattern);
                    msgTV.setTextColor(getResources()
                            .getColor(R.color.pattern_text_color));
                    updateStage(Stage.NeedToConfirm);
                }
            } else {
                throw new IllegalStateException("Unexpected stage " + mUiStage
                        + " when " + "entering the pattern.");
            }
        }

        private void patternInProgress() {
            msgTV.setTextColor(getResources()
                    .getColor(R.color.pattern_text_color));
            msgTV.setText(R.string.lockpattern_recording_inprogress);
        }
    };

    /**
     * Clears the drawing. It is posted with a delay on the view so that wrong drawings stay
     * visible, and it is removed again whenever a new drawing starts.
     */
    private Runnable mClearPatternRunnable = new Runnable() {
        public void run() {
            lockPatternView.clearPattern();
        }
    };

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        // The title comes from the type_set_pattern extra, which the settings screen sets to
        // either a set label or a modify label.
        setToolbar(getIntent().getStringExtra("type_set_pattern"));
        lockPatternView = (LockPatternView) findViewById(R.id.lockPatternView);
        msgTV = (TextView) findViewById(R.id.msgTV);
        resetTV = (TextView) findViewById(R.id.resetTV);
        resetTV.setVisibility(View.INVISIBLE);
        // Runs before the listener is attached, so the view starts cleared, with input enabled and
        // the intro text shown.
        updateStage(Stage.Introduction);
        lockPatternView.setOnPatternListener(mChooseNewLockPatternListener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pattern_create;
    }

    /**
     * 更新阶段，用于UI自动切换
     *
     * @param stage UI阶段
     */
    private void updateStage(Stage stage) {
        // Text, input state and the Correct display mode are applied first, and the reset link is
        // hidden, so every stage starts from the same base. The switch then adds what is specific
        // to each stage.
        mUiStage = stage;
        if (stage == Stage.ChoiceTooShort) {
            // The too-short header is a format string, and 4 fills its placeholder, matching the
            // check in onPatternDetected.
            msgTV.setText(getResources().getString(stage.headerMessage,
                    4));
        } else {
            msgTV.setText(stage.headerMessage);
        }
        if (stage.patternEnabled) {
            lockPatternView.enableInput();
        } else {
            lockPatternView.disableInput();
        }
        lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
        resetTV.setVisibility(View.INVISIBLE);
        switch (mUiStage) {
            case Introduction:
                msgTV.setTextColor(getResources()
                        .getColor(R.color.pattern_text_color));
                // Introduction clears at once, and so does NeedToConfirm, so the accepted first
                // drawing vanishes before the user confirms.
                lockPatternView.clearPattern();
                break;
            case ChoiceTooShort:
                // A too-short drawing stays red until the delayed clear runs.
                lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                postClearPatternRunnable();
                break;
            case NeedToConfirm:
                lockPatternView.clearPattern();
                break;
            case ConfirmWrong:
                lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                postClearPatternRunnable();
                // The link returns the flow to Introduction. The old mChosenPattern stays until a
                // new drawing of 4 or more cells replaces it.
                resetTV.setVisibility(View.VISIBLE);
                resetTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateStage(Stage.Introduction);
                    }
                });
                break;
        }
    }

    /**
     * Keep all "wrong pattern" warnings visible for given time
     */
    private void postClearPatternRunnable() {
        // Removing the clear first keeps only one pending, so after two quick errors the drawing
        // still shows for a full 2000 ms after the later one.
        lockPatternView.removeCallbacks(mClearPatternRunnable);
        lockPatternView.postDelayed(mClearPatternRunnable, 2000);
    }

    /**
     * 保存手势密码
     */
    private void saveChosenPatternAndFinish() {
        // Saves the pattern, then empties the failure count that PatternLoginActivity reads, so a
        // new pattern starts with all tries.
        AppContext.getInstance().getLockPatternUtils().saveLockPattern(mChosenPattern);
        UserCache.saveProperty(PatternLoginActivity.KEY_FAILED_ATTEMPTS, "");
        AppContext.finishMainOtherActivity();

        //首次登录时设置手势密码，不是修改密码情况
        if (getIntent().getBooleanExtra("is_new_login", false)) {
            // The cache login and the analytics sign-in happen only when user_entity is present.
            // The broadcast and the start of MainActivity with skip_type 2 happen on every first
            // login.
            UserEntity userEntity = (UserEntity) getIntent().getSerializableExtra("user_entity");
            if (userEntity != null) {
                //友盟
                MobclickAgent.onProfileSignIn(userEntity.getMobile());
                UserCache.login(userEntity);
            }
            sendBroadcast(new Intent(TypeConstant.BROADCAST_LOGIN_MAINACITIVTY));
            Bundle bundle = new Bundle();
            bundle.putInt("skip_type", 2);
            StringUtils.startActivity(this, MainActivity.class, bundle);
        }
    }
}
