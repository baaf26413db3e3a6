/*
 * Base for screens that can share: `share()` builds a plain-text send intent from the subclass's
 * title, content and optional URL and shows the system chooser.
 */
package com.quavito.oneloan.activity;

import android.content.Intent;

import com.quavito.oneloan.base.BaseActivity;

public abstract class ShareActivity extends BaseActivity {

    protected abstract int getShareImgRes();

    protected abstract String getShareTitle();

    protected abstract String getShareUrl();

    protected abstract String getShareContent();

    public void share() {
        String url = getShareUrl();
        String text = getShareContent();
        // The URL is joined to the content with no separator: content "abc" and URL "xyz" give
        // "abcxyz".
        if (url != null) {
            text = text + url;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getShareTitle());
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The title is used twice, as the message subject and as the chooser heading.
        startActivity(Intent.createChooser(intent, getShareTitle()));
    }
}
