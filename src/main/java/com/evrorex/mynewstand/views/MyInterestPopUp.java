package com.evrorex.mynewstand.views;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.evrorex.yctbooks.R;

import app.issues.InterestGridFragment;

/**
 * The interest picker over the article feed: InterestGridFragment keeps the chosen categories
 * ("mag_orderid") as they are tapped, and its continue button closes the picker with RESULT_OK.
 */
public class MyInterestPopUp extends AppCompatActivity implements InterestGridFragment.InterestSelectionListener {

    private InterestGridFragment interestGridFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        interestGridFragment = new InterestGridFragment();
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, interestGridFragment).commit();
    }

    @Override
    public void onCategoryToggled(String categoryId, boolean isSelected) {
    }

    @Override
    public void onCountChanged(int count) {
    }

    @Override
    public void onFragmentShown(String tag) {
        interestGridFragment.getView().findViewById(R.id.continueBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
