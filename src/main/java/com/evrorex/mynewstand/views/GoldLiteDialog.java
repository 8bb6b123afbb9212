/*
 * Shows an untitled dialog offering the Gold Lite pack for one magazine: that magazine's cover,
 * its display name in bold ahead of a fixed description, and up to five covers and names of the
 * magazines the pack includes. onCreate opens the DatabaseHelper, reads the user's stored pack
 * record to get its comma-separated magazine ids, looks up each id's name and loads each cover
 * with Glide, then closes the helper. The yes button reports to the hosting context through
 * ConfirmListener before dismissing; the no button and the close area only dismiss.
 */
package com.evrorex.mynewstand.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talvarex.evrorex.utils.CommonUtils;
import com.evrorex.mynewstand.models.GetMagGold;
import com.evrorex.mynewstand.models.GetMagazineData;
import com.evrorex.mynewstand.models.UserDetails;
import com.evrorex.yctbooks.R;

import java.util.ArrayList;

import storage.DatabaseHelper;

public class GoldLiteDialog extends Dialog implements
        android.view.View.OnClickListener {

    private Context context;
    private String magazineId, screenType, displayName;
    private ConfirmListener confirmListener;
    /**
     * Opened at the start of onCreate and closed on both of its exits; every query between those
     * calls depends on it being open.
     */
    private DatabaseHelper presenter;

    public interface ConfirmListener {
        void onConfirm();
    }

    public GoldLiteDialog(Context context, final String id, String mName
            ) {
        super(context);
        this.context=context;
        this.magazineId = id;
        this.displayName = mName;
        presenter = new DatabaseHelper(context);

        // The hosting context must implement ConfirmListener; any other context makes this cast
        // throw, so the constructor fails.
        confirmListener = (ConfirmListener) context;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Confirm runs before dismiss, so the listener acts while the dialog is still showing.
            case R.id.evrorex_gold_lite_yes:
                if (confirmListener!=null){
                    confirmListener.onConfirm();
                }
                dismiss();

                break;
            case R.id.evrorex_gold_lite_no:
                dismiss();
                break;
            case R.id.litePopupclose:
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        screenType=context.getResources().getString(R.string.screen_type);
        // Screen type "1" gets the mobile layout and, below, the smaller cover sizes; every other
        // value uses the default layout.
        if (screenType.equalsIgnoreCase("1"))
            setContentView(R.layout.evrorex_gold_lite_alert_mobile);
        else
            setContentView(R.layout.mag_gold_lite_alert);

        // Must precede every presenter query below; each return path closes it again.
        presenter.open();

        TextView yes = (TextView) findViewById(R.id.evrorex_gold_lite_yes);
        yes.setOnClickListener(this);

        TextView no = (TextView) findViewById(R.id.evrorex_gold_lite_no);
        no.setOnClickListener(this);

        TextView magCount = (TextView) findViewById(R.id.magazineCount);
        TextView upgradeTxt = (TextView) findViewById(R.id.txtGoldLiteDesc);
        ImageView magImg = (ImageView) findViewById(R.id.mImgGold);
        final TextView magName1 = (TextView) findViewById(R.id.mMagGold1Name);
        final TextView magName2 = (TextView) findViewById(R.id.mMagGold2Name);
        final TextView magName3 = (TextView) findViewById(R.id.mMagGold3Name);
        final TextView magName4 = (TextView) findViewById(R.id.mMagGold4Name);
        final TextView magName5 = (TextView) findViewById(R.id.mMagGold5Name);

        LinearLayout lTouchAble = (LinearLayout) findViewById(R.id.evrorexGold_lite_popup);
        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
        // The popup root fills its parent frame in both layouts.
        lTouchAble.setLayoutParams(imageParams);

        final ImageView magImg1 = (ImageView) findViewById(R.id.mImgGold1);
        final ImageView magImg2 = (ImageView) findViewById(R.id.mImgGold2);
        final ImageView magImg3 = (ImageView) findViewById(R.id.mImgGold3);
        final ImageView magImg4 = (ImageView) findViewById(R.id.mImgGold4);
        final ImageView magImg5 = (ImageView) findViewById(R.id.mImgGold5);

        if (screenType.equalsIgnoreCase("1")) {

            // Small-screen sizing: five 80 by 110 dp covers with 75 dp name labels, and a 120 by
            // 170 dp main cover.
            magImg1.getLayoutParams().width = (int) CommonUtils.dpToPx(80, context);
            magImg1.getLayoutParams().height = (int) CommonUtils.dpToPx(110, context);

            magImg2.getLayoutParams().width = (int) CommonUtils.dpToPx(80, context);
            magImg2.getLayoutParams().height = (int) CommonUtils.dpToPx(110, context);

            magImg3.getLayoutParams().width = (int) CommonUtils.dpToPx(80, context);
            magImg3.getLayoutParams().height = (int) CommonUtils.dpToPx(110, context);

            magImg4.getLayoutParams().width = (int) CommonUtils.dpToPx(80, context);
            magImg4.getLayoutParams().height = (int) CommonUtils.dpToPx(110, context);

            magImg5.getLayoutParams().width = (int) CommonUtils.dpToPx(80, context);
            magImg5.getLayoutParams().height = (int) CommonUtils.dpToPx(110, context);

            magImg.getLayoutParams().width = (int) CommonUtils.dpToPx(120, context);
            magImg.getLayoutParams().height = (int) CommonUtils.dpToPx(170, context);

            magName1.getLayoutParams().width = (int) CommonUtils.dpToPx(75, context);
            magName2.getLayoutParams().width = (int) CommonUtils.dpToPx(75, context);
            magName3.getLayoutParams().width = (int) CommonUtils.dpToPx(75, context);
            magName4.getLayoutParams().width = (int) CommonUtils.dpToPx(75, context);
            magName5.getLayoutParams().width = (int) CommonUtils.dpToPx(75, context);

            magName1.setGravity(Gravity.CENTER);
            magName2.setGravity(Gravity.CENTER);
            magName3.setGravity(Gravity.CENTER);
            magName4.setGravity(Gravity.CENTER);
            magName5.setGravity(Gravity.CENTER);
        } else {
            // Larger screens: all six covers become 115 by 150 dp and the name labels 110 dp wide.
            magImg1.getLayoutParams().width = (int) CommonUtils.dpToPx(115, context);
            magImg1.getLayoutParams().height = (int) CommonUtils.dpToPx(150, context);

            magImg2.getLayoutParams().width = (int) CommonUtils.dpToPx(115, context);
            magImg2.getLayoutParams().height = (int) CommonUtils.dpToPx(150, context);

            magImg3.getLayoutParams().width = (int) CommonUtils.dpToPx(115, context);
            magImg3.getLayoutParams().height = (int) CommonUtils.dpToPx(150, context);

            magImg4.getLayoutParams().width = (int) CommonUtils.dpToPx(115, context);
            magImg4.getLayoutParams().height = (int) CommonUtils.dpToPx(150, context);

            magImg5.getLayoutParams().width = (int) CommonUtils.dpToPx(115, context);
            magImg5.getLayoutParams().height = (int) CommonUtils.dpToPx(150, context);

            magImg.getLayoutParams().width = (int) CommonUtils.dpToPx(115, context);
            magImg.getLayoutParams().height = (int) CommonUtils.dpToPx(150, context);

            magName1.getLayoutParams().width = (int) CommonUtils.dpToPx(110, context);
            magName2.getLayoutParams().width = (int) CommonUtils.dpToPx(110, context);
            magName3.getLayoutParams().width = (int) CommonUtils.dpToPx(110, context);
            magName4.getLayoutParams().width = (int) CommonUtils.dpToPx(110, context);
            magName5.getLayoutParams().width = (int) CommonUtils.dpToPx(110, context);


            magName1.setGravity(Gravity.CENTER);
            magName2.setGravity(Gravity.CENTER);
            magName3.setGravity(Gravity.CENTER);
            magName4.setGravity(Gravity.CENTER);
            magName5.setGravity(Gravity.CENTER);

        }

        // Wraps displayName in a strong tag so it renders bold, followed by a space and the
        // description string.
        upgradeTxt.setText(Html.fromHtml("<strong>"+displayName+"</strong> "+context.getResources().getString(R.string.evrorex_gold_lite)), TextView.BufferType.SPANNABLE);

        UserDetails userDetails = presenter.getUserDetails();
        // Only the first returned record is read; with none, strMagGold1 stays null and the pack
        // slots and count are left as the layout has them.
        ArrayList<GetMagGold> magGoldList = presenter.getMagGold(userDetails.getUuID(), "2");

        String[] strMagGold1 = null;

        // Comma-separated magazine ids included in the Gold Lite pack
        if (magGoldList.size() > 0) {
            strMagGold1 = magGoldList.get(0).getMids().split(",");
        }

        // The id passed in is also the cover key: Glide loads the main cover from the base path
        // plus magazineId.
        ArrayList<GetMagazineData> listMagazine = presenter.getMagazineData(magazineId);
        Glide.with(context).load("https://cdn.example/static/mag/" + magazineId).into(magImg);

        LinearLayout magClose = (LinearLayout) findViewById(R.id.litePopupclose);
        magClose.setOnClickListener(this);

        // More than five ids skips the whole loop, leaving the count and all five slots untouched,
        // since only five slots exist.
        if (strMagGold1 != null && strMagGold1.length <= 5) {

            for (int j = 0; j < strMagGold1.length; j++) {
                // An empty id sets the count to 0 and returns early after closing the helper; e.g.
                // "12,,34" fills slot one, then shows 0 at the second id and stops.
                if (strMagGold1[j].equalsIgnoreCase("")) {
                    magCount.setText("0 " + context.getResources().getString(R.string.magazine_count));
                    presenter.close();
                    return;
                } else {
                    // The count is the number of ids, set again on each pass, so "12,34,56" shows
                    // 3 even if an id has no stored magazine data.
                    magCount.setText(strMagGold1.length + " " + context.getResources().getString(R.string.magazine_count));
                    listMagazine.clear();
                    listMagazine = presenter.getMagazineData(strMagGold1[j]);
                    // An id with no stored data leaves its slot as the layout has it; each slot
                    // still matches the id's position j, not the count of magazines found.
                    if (listMagazine.size() > 0) {
                        if (j == 0) {
                            Glide.with(context).load("https://cdn.example/static/mag/" + strMagGold1[j]).into(magImg1);
                            magName1.setText(listMagazine.get(0).getMag_Name());
                        }
                        if (j == 1) {
                            Glide.with(context).load("https://cdn.example/static/mag/" + strMagGold1[j]).into(magImg2);
                            magName2.setText(listMagazine.get(0).getMag_Name());
                        }
                        if (j == 2) {
                            Glide.with(context).load("https://cdn.example/static/mag/" + strMagGold1[j]).into(magImg3);
                            magName3.setText(listMagazine.get(0).getMag_Name());
                        }
                        if (j == 3) {
                            Glide.with(context).load("https://cdn.example/static/mag/" + strMagGold1[j]).into(magImg4);
                            magName4.setText(listMagazine.get(0).getMag_Name());
                        }
                        if (j == 4) {
                            Glide.with(context).load("https://cdn.example/static/mag/" + strMagGold1[j]).into(magImg5);
                            magName5.setText(listMagazine.get(0).getMag_Name());
                        }

                    }
                }
            }
        }

        // Closes the helper on the normal exit, matching the early return inside the loop.
        presenter.close();

    }
}
