/*
 * Callback contract for objects that receive Android Message instances one at a time.
 */
package com.quavito.library.base.handler;

import android.os.Message;

public interface IHandler {

	void handleMessage(Message msg);
}
