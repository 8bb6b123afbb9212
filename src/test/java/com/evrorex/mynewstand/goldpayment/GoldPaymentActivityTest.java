package com.evrorex.mynewstand.goldpayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;
import android.widget.TextView;

import com.evrorex.mynewstand.loginnew.LoginNewActivity;
import com.evrorex.yctbooks.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import backend.Backend;
import storage.DatabaseHelper;

/** The Gold screen: the backend's prices in the user's currency; a plan chosen by a guest asks for login. */
@RunWith(RobolectricTestRunner.class)
public class GoldPaymentActivityTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    private DatabaseHelper db;

    /** A guest in India, with a rupee rate stored. */
    @Before
    public void guestInIndia() {
        db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        db.open();
        ContentValues user = new ContentValues();
        user.put("country_code", "IN");
        db.updateUserDetails(user);
        ContentValues rate = new ContentValues();
        rate.put("currency_code", "INR");
        rate.put("rate", "83");
        rate.put("dcr", "83");
        db.getDatabase().insert("forex", null, rate);
    }

    @Test
    public void showsTheServersPricesInTheUsersCurrency() throws Exception {
        GoldPaymentActivity gold = Robolectric.buildActivity(GoldPaymentActivity.class).setup().get();
        TextView family = gold.findViewById(R.id.txt_family_access_price);
        await(() -> family.getText().length() > 0);
        assertTrue(family.getText().toString(), family.getText().toString().startsWith("INR "));
        assertEquals(android.view.View.VISIBLE, gold.findViewById(R.id.parent_gold_layout).getVisibility());
    }

    @Test
    public void choosingAPlanWithoutLoginAsksForLogin() {
        ContentValues user = new ContentValues();
        user.put("country_code", "US"); // India's users choose a payment option first
        db.updateUserDetails(user);
        GoldPaymentActivity gold = Robolectric.buildActivity(GoldPaymentActivity.class).setup().get();
        gold.findViewById(R.id.btn_subscribe_now).performClick();
        assertEquals(LoginNewActivity.class.getName(),
                shadowOf(gold).getNextStartedActivity().getComponent().getClassName());
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
