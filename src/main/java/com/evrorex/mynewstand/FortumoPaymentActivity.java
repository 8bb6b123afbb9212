package com.evrorex.mynewstand;

import android.app.Activity;
import android.os.Bundle;

import com.talvarex.evrorex.utils.ProductIds;

import operatorbilling.OperatorBilling;
import storage.DatabaseHelper;

/**
 * Gold through the phone bill: the plan in "isGold" ("1" Gold for a month, "2" Gold Lite, "3"
 * Gold Lite's free trial) is billed by the operator, and request 310 is answered with 311 (paid)
 * or 312 (failed).
 */
public class FortumoPaymentActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String product = "1".equals(getIntent().getStringExtra("isGold")) ? ProductIds.GOLD_MONTHLY : ProductIds.GOLD_LITE;
        setResult(OperatorBilling.pay(product, new DatabaseHelper(this).getUserDetails().getUserID()) ? 311 : 312);
        finish();
    }
}
