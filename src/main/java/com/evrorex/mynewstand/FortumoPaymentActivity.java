package com.evrorex.mynewstand;

import android.app.Activity;
import android.os.Bundle;

/**
 * Gold through the phone bill ("isGold": "1" one month, "2" asks for mobile data, "3" Gold Lite),
 * answered to request 310 with 311 (paid) or 312 (failed). The carrier's billing service can't be
 * reached from here, so every attempt ends unpaid with 312.
 */
public class FortumoPaymentActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(312);
        finish();
    }
}
