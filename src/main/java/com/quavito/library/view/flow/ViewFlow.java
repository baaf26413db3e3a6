/*
 * Extends AdapterViewFlipper without changing its behaviour: both constructors pass straight to
 * the superclass, and the class adds only the declaration of the ViewSwitchListener callback type.
 */
package com.quavito.library.view.flow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterViewFlipper;

/**
 * Adapter-backed view that shows one page at a time.
 */
public class ViewFlow extends AdapterViewFlipper {

    /**
     * Told which page is shown after each switch.
     */
    public interface ViewSwitchListener {
        void onSwitched(View view, int position);
    }

    public ViewFlow(Context context) {
        super(context);
    }

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
