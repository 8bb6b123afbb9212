/*
 * Shows an instructional overlay that closes on a tap. The intent can request fullscreen through
 * "isFullScreen" and supplies the overlay mode "i" (default 1) and the center point "x"/"y"
 * (default -1) for ArticleOverlay.setCenter. Opening the screen clears the "toolkit_firstTime"
 * preference flag.
 */
package com.evrorex.mynewstand;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.talvarex.evrorex.utils.PrefsManager;
import com.evrorex.yctbooks.R;

public class ArticleCommunity extends Activity {

    private RelativeLayout overlayLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Only an extra set to true makes the window fullscreen; a missing or false extra leaves
        // it unchanged.
        if (getIntent().hasExtra("isFullScreen")) {
            if (getIntent().getBooleanExtra("isFullScreen",false))
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(R.layout.article_circle_draw);

        overlayLayout = (RelativeLayout) findViewById(R.id.articlecircleoverlayout);

        ArticleOverlay cv = (ArticleOverlay) findViewById(R.id.circleView1);
        cv.setCenter(getIntent().getIntExtra("i",1),getIntent().getFloatExtra("x", -1),getIntent().getFloatExtra("y", -1));
        PrefsManager.getInstance(this).setFlag("toolkit_firstTime", false);
        overlayLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    /**
     * Has the public View-parameter signature that an XML onClick attribute needs, and closes the
     * screen like the overlay tap.
     */
    public void onClicked(View v) {
        finish();
    }
}
