/*
 * Shows an offer screen whose single button opens LoginNewActivity on top of it. This screen is
 * not finished, so pressing back on the login screen returns here.
 */
package com.evrorex.mynewstand;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.evrorex.mynewstand.loginnew.LoginNewActivity;
import com.evrorex.yctbooks.R;

public class HuaweiOffer extends Activity {
    Button loginButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.huawei_offer);
        loginButton = (Button)findViewById(R.id.btn_hauwei);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent loginIntent = new Intent(getApplicationContext(), LoginNewActivity.class);
                startActivity(loginIntent);
            }
        });
    }
}
