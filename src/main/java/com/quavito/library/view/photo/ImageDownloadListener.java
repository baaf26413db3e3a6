/*
 * Receives download progress updates as an integer value.
 */
package com.quavito.library.view.photo;

public interface ImageDownloadListener {
	 void onUpdate(int progress);
}
