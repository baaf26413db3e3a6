/*
 * Builder-style contract for an animated number TextView: set the target number and duration, add
 * an end callback, then call start.
 */
package com.quavito.library.view.risenumber;

public interface RiseNumberBase {
    RiseNumberTextView withNumber(float number, String unit, boolean precise);

    RiseNumberTextView withNumber(int number);

    RiseNumberTextView setDuration(long duration);

    void setOnEnd(RiseNumberTextView.EndListener callback);

    void start();
}
