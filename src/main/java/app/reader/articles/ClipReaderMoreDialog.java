/*
 * Bottom sheet dialog that shows a clip description in one of two layouts. The caller sets the
 * text, callback and optional mode with setClipData or setClipDataWithMode before the sheet is
 * shown, because onCreateView inflates the layout and immediately calls bindViews, which reads
 * description. Showing goes through an overridden show that commits while allowing state loss.
 */
package app.reader.articles;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.evrorex.mynewstand.trendingclips.HashTagHelper;
import com.evrorex.yctbooks.R;

public class ClipReaderMoreDialog extends BottomSheetDialogFragment {

    private String description;

    private View rootView;
    private TextView descriptionView;
    private TextView regularDescriptionView;
    private TextView bioDescriptionView;
    private HashTagHelper.HashTagCallback clipListener;


    /**
     * Defaults to true, so calling setClipData alone selects the compact layout.
     */
    private boolean compactMode = true;

    public static ClipReaderMoreDialog newInstance() {
        ClipReaderMoreDialog fragment = new ClipReaderMoreDialog();
        return fragment;
    }


    /**
     * Runs from onCreateView, where a dialog fragment being shown already has its dialog, so
     * getDialog() is usable here. Both layouts replace newlines with spaces, and a null
     * description throws NullPointerException.
     */
    public void bindViews() {
        getDialog().setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
        descriptionView = (TextView) rootView.findViewById(R.id.txtDescription);
        regularDescriptionView = (TextView) rootView.findViewById(R.id.txtDescription_regular);
        bioDescriptionView = (TextView) rootView.findViewById(R.id.bio_description);


        // Compact mode keeps txtDescription visible and hands it to HashTagHelper's
        // attachMoreToThreeLines with the magazine colour and the callback; otherwise that view is
        // hidden and the regular and bio views are shown instead.
        if(compactMode){
            descriptionView.setText(description.replace("\n", " "));
            HashTagHelper.HashTagHelperFactory
                    .create(getResources().getColor(R.color.magazineColor), clipListener)
                    .attachMoreToThreeLines(descriptionView, false);
        }else {
            descriptionView.setVisibility(View.GONE);
            regularDescriptionView.setVisibility(View.VISIBLE);
            bioDescriptionView.setVisibility(View.VISIBLE);
            regularDescriptionView.setText(description.replace("\n", " "));
        }
    }


    public void setClipData(String description, HashTagHelper.HashTagCallback clipListener) {
        this.description = description;
        this.clipListener = clipListener;
    }
    public void setClipDataWithMode(String description, HashTagHelper.HashTagCallback clipListener,boolean compactMode) {
        this.description = description;
        this.clipListener = clipListener;
        this.compactMode = compactMode;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.clip_reader_more_dialog, container, false);
        bindViews();
        return rootView;
    }


    @Override
    public void onDetach() {
        super.onDetach();

    }

    /**
     * commitAllowingStateLoss lets the sheet be added even after the host has saved its state; an
     * IllegalStateException from the transaction is swallowed, so the sheet is then simply not
     * shown.
     */
    @Override
    public void show(final FragmentManager pFragmentManager, final String pTag)
    {
        try
        {
            final FragmentTransaction ft = pFragmentManager.beginTransaction();
            ft.add(this, pTag);
            ft.commitAllowingStateLoss();
        }
        catch (final IllegalStateException l)
        {
        }
    }

}
