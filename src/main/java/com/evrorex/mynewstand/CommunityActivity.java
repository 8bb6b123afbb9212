/*
 * Shows a full-screen overlay whose circle is centred on the x and y extras of the launching
 * intent, and closes itself when the overlay is tapped or when onClicked runs.
 */
package com.evrorex.mynewstand;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.talvarex.evrorex.utils.PrefsManager;
import com.evrorex.yctbooks.R;

public class CommunityActivity extends Activity {
    private RelativeLayout overlayLayout;

    public void onClicked(View v){
        finish();
    }
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.community_circle_draw);

        overlayLayout = (RelativeLayout) findViewById(R.id.circleoverlayout);

        CircleOverlayView circleView = (CircleOverlayView) findViewById(R.id.circleView);

        // The first-time flag is cleared as soon as the overlay is created, so it counts as seen
        // even if the user dismisses the overlay at once.
        PrefsManager.getInstance(this).setFlag("toolkit_firstTime", false);

        // A missing x or y extra arrives as -1 and is passed to setCenter unchanged.
        circleView.setCenter(false, getIntent().getFloatExtra("x",-1F),getIntent().getFloatExtra("y",-1F));
        overlayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
