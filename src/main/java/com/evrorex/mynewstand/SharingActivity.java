package com.evrorex.mynewstand;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.evrorex.yctbooks.R;

/**
 * Opens the share sheet for a share link from the help pages (an invitation to the family plan or
 * to the app): the link arrives as the intent's data and goes out as plain text.
 */
public class SharingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri link = getIntent().getData();
        if (link != null) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            share.putExtra(Intent.EXTRA_TEXT, link.toString());
            startActivity(Intent.createChooser(share, getString(R.string.share_via)));
        }
        finish();
    }
}
