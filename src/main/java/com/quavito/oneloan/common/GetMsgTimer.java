package com.quavito.oneloan.common;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.quavito.oneloan.AppContext;
import com.quavito.oneloan.R;

/**
 * A countdown for the verification code button: the button cannot be clicked while it runs and is
 * restored when it finishes.
 */
public class GetMsgTimer extends CountDownTimer
{
    private TextView getMsgCodeTV;
    private long timeLeft = 0;


    /**
     * @param millisInFuture    The number of millis in the future from the call to {@link #start()}
     *                          until the countdown is done and {@link #onFinish()} is called.
     * @param countDownInterval The interval along the way to receive
     *                          {@link #onTick(long)} callbacks.
     */
    public GetMsgTimer(long millisInFuture, long countDownInterval, TextView getMsgCodeTV)
    {
        super(millisInFuture, countDownInterval);
        this.getMsgCodeTV = getMsgCodeTV;
    }

    @Override
    public void onTick(long millisUntilFinished)
    {
        // Integer division truncates, so 59999 ms remaining shows as 59s.
        timeLeft = millisUntilFinished / 1000;

        // The view is left unclickable on every tick, so a tap during the countdown cannot request
        // another code.
        getMsgCodeTV.setText(timeLeft + "s重新获取");
        getMsgCodeTV.setTextSize(12);
        getMsgCodeTV.setClickable(false);
        getMsgCodeTV.setTextColor(AppContext.getInstance().getResources().getColor(R.color.main_et_hint_color));
    }

    @Override
    public void onFinish()
    {
        getMsgCodeTV.setClickable(true);
        getMsgCodeTV.setTextSize(14);
        getMsgCodeTV.setText("获取验证码");
        getMsgCodeTV.setTextColor(AppContext.getInstance().getResources().getColor(R.color.colorPrimary));
        cancel();
    }
}
