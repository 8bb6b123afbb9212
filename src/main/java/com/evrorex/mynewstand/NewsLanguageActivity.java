/*
 * Shows the available news languages in a grid, lets the user pick one, and on save stores the
 * choice in preferences, sends a registration request, and finishes with result code 117. onCreate
 * picks a layout from the screen_type resource, opens the database and starts LanguagesTask, whose
 * onLanguagesLoaded callback fills the list and calls updateLayout to size the container, build
 * the adapter and wire the click handlers. The selected index and name are fields of the activity,
 * which the adapter and listeners read and write through the static accessors. The adapter
 * highlights each row whose name matches the selected name.
 */
package com.evrorex.mynewstand;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.talvarex.evrorex.utils.CommonUtils;
import com.talvarex.evrorex.utils.PrefsManager;
import com.talvarex.evrorex.utils.ToolbarStyler;
import com.evrorex.mynewstand.models.NewsLanguageModel;
import com.evrorex.yctbooks.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import storage.DatabaseHelper;
import app.tasks.LanguagesTask;
import app.tasks.RegistrationTask;

public class NewsLanguageActivity extends AppCompatActivity implements LanguagesTask.LanguagesListener {


    /**
     * Index into the sorted languages list. It starts at 0 and is written to
     * "lang_live_selected_pos" on save.
     */
    private int selectedPosition = 0;
    /**
     * Name compared case-insensitively in getView to decide which rows are highlighted. While it
     * is empty, no row is highlighted.
     */
    private String selectedLanguage = "";
    /**
     * Raw list of NewsLanguageModel items. Collections.sort is called on it in updateLayout, so
     * its elements must be Comparable or sorting throws ClassCastException.
     */
    private ArrayList languages = new ArrayList();
    private DatabaseHelper database;
    private LanguageListAdapter languageAdapter;

    /**
     * "1" selects the one-column layout with full width in portrait; any other value selects the
     * centred two-column layout.
     */
    private String screenType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The fullscreen flags are set before super.onCreate and setContentView, so the first
        // layout pass already uses the full screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        screenType = getResources().getString(R.string.screen_type);
        if (screenType.equals("1")) {
            setContentView(R.layout.language_home_mobile);
        } else {
            setContentView(R.layout.language_home_table);
        }
        ToolbarStyler.create().setAmount(70).setColor(Color.parseColor("#000000")).applyTo(this);
        database = new DatabaseHelper(this);
        // Opens the database only when it is not already open, so a second open is not attempted.
        if(!database.getDatabase().isOpen()){
            database.open();
        }
        loadLanguages();
    }

    private void loadLanguages() {
        // the task delivers its result through onLanguagesLoaded
        new LanguagesTask(this);
    }

    /**
     * Replaces the list contents rather than appending, so a repeated callback does not duplicate
     * rows. It then rebuilds the layout and adapter.
     */
    @Override
    public void onLanguagesLoaded(ArrayList magLanguages) {
        languages.clear();
        languages.addAll(magLanguages);
        updateLayout();
    }

    private void updateLayout() {

        // Width of the language container, used only in the non-"1" branch below. Example: a
        // 1080-pixel-wide screen in portrait on a "1" screen gives 1080, while any other case
        // gives 1080*70/100 = 756. Multiplying before dividing keeps integer division from
        // truncating 70/100 to 0.
        int width = 0;

        Point point = CommonUtils.getScreenSize(this);
        int orientation = this.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (screenType.equals("1")) {
                width = point.x * 100 / 100;
            } else {

                width = point.x * 70 / 100;
            }
        } else {
            width = point.x * 70 / 100;
        }

        LinearLayout langParent = findViewById(R.id.languageParent);
        // Vertical centring is applied only to the non-"1" layout.
        if (!screenType.equals("1")) {
            langParent.setGravity(Gravity.CENTER_VERTICAL);
        }

        LinearLayout mLinearSave = findViewById(R.id.mLinearSave);
        LinearLayout mLinearLanguageClose = findViewById(R.id.mLinearLanguageClose);
        mLinearLanguageClose.setVisibility(View.GONE);
        final GridView languageGrid = findViewById(R.id.language_list);
        LinearLayout outercontainerLanugage = findViewById(R.id.mLinearLanuageContainer);
        TextView mLangText = findViewById(R.id.mLangText);

        // Html.fromHtml turns the "Note: " prefix white and leaves the rest in the view's own text
        // colour.
        mLangText.setText(Html.fromHtml("<font color='#ffffff'>" +"Note: "+ "</font>You can change the language preference any time"));

        // The "1" layout fills its parent with 40-pixel side margins and shows one column. The
        // other layout uses the computed width, centred, with two columns.
        if (screenType.equals("1")) {
            LinearLayout.LayoutParams autoCompleteParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            autoCompleteParams1.weight = 1;
            autoCompleteParams1.setMargins(40, 0, 40, 0);
            outercontainerLanugage.setOrientation(LinearLayout.VERTICAL);
            outercontainerLanugage.setLayoutParams(autoCompleteParams1);
            languageGrid.setNumColumns(1);
        } else {

            LinearLayout.LayoutParams autoCompleteParams1 = new LinearLayout.LayoutParams(width,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            autoCompleteParams1.gravity = Gravity.CENTER;
            outercontainerLanugage.setLayoutParams(autoCompleteParams1);

            outercontainerLanugage.setGravity(Gravity.CENTER);
            languageGrid.setNumColumns(2);
        }


        // A new adapter is created on each load. getCount reads the activity's list directly, so
        // the adapter always reflects its current contents.
        languageAdapter = new LanguageListAdapter(this);
        languageGrid.setAdapter(languageAdapter);
        if (languages.size() > 0) {

            // The list is sorted before the saved index is resolved, because the saved index
            // refers to a position in the sorted order.
            Collections.sort(languages);
            String strLangValue= PrefsManager.getInstance(NewsLanguageActivity.this).getStringOrEmpty("lang_live_selected_pos");
            // With no saved index, "English" is preselected. If several rows match, the loop keeps
            // the last one. With no match, the position stays 0 and the name stays empty, so
            // nothing is highlighted.
            if(strLangValue.equals("")){
                for (int index = 0; index < languages.size(); index++) {
                    if (((NewsLanguageModel) languages.get(index)).getName().equalsIgnoreCase("English")) {
                        selectedLanguage = "English";
                        selectedPosition = index;
                    }
                }
            }else{
                // The saved index is matched against each position. If it is at or past the list
                // size, no row matches and the previous selection is kept.
                for (int index = 0; index < languages.size(); index++) {
                    if (index == Integer.parseInt(strLangValue)) {
                        selectedLanguage =  ((NewsLanguageModel) languages.get(index)).getName();
                        selectedPosition = index;
                    }
                }
            }



            // Redraws the rows so the highlight follows the preselected name.
            languageAdapter.notifyDataSetChanged();
        }

        mLinearSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Saving requires a mobile or Wi-Fi connection; otherwise a toast is shown and the
                // activity stays open.
                if (CommonUtils.isMobileOrWifiConnected(NewsLanguageActivity.this)) {

                    // The analytics event depends on the "from_which_lang" extra: 0 and 1 send
                    // different Action values, and any other value or a missing extra sends
                    // nothing.
                    if (getIntent().hasExtra("from_which_lang")) {
                        int fromScr = getIntent().getIntExtra("from_which_lang", -1);
                        if (fromScr == 0) {
                            HashMap<String, String> properties = new HashMap<String, String>();
                            properties.put("OS", "Android");
                            properties.put("Action", "News Page - Language");
                            properties.put("Page", "News Page");
                            properties.put("Type", "News Language page");
                            CommonUtils.trackAppClick(NewsLanguageActivity.this, properties);
                        } else if (fromScr == 1) {
                            HashMap<String, String> properties = new HashMap<String, String>();
                            properties.put("OS", "Android");
                            properties.put("Action", "News Page - Icon Language Click");
                            properties.put("Page", "News Page");
                            properties.put("Type", "News Language page");
                            CommonUtils.trackAppClick(NewsLanguageActivity.this, properties);
                        }
                    }

                    // Both branches store the current position as a string, then read it back and
                    // use it to index the list for the language code. Example: position 2 is
                    // stored as "2", so "lang_selected" gets languages.get(2).getLanguage_code().
                    // The code lookup is skipped when the list is empty.
                    if (!PrefsManager.getInstance(NewsLanguageActivity.this).getStringOrEmpty("lang_live_selected_pos").equalsIgnoreCase("")) {
                        PrefsManager.getInstance(NewsLanguageActivity.this).putString("lang_live_selected_pos", String.valueOf(NewsLanguageActivity.getSelectedPosition(NewsLanguageActivity.this)));

                        if (getLanguages(NewsLanguageActivity.this) != null && getLanguages(NewsLanguageActivity.this).size() > 0)
                            PrefsManager.getInstance(NewsLanguageActivity.this).putString("lang_selected", ((NewsLanguageModel) getLanguages(NewsLanguageActivity.this).get(Integer.parseInt(PrefsManager.getInstance(NewsLanguageActivity.this).getStringOrEmpty("lang_live_selected_pos")))).getLanguage_code());
                    } else {
                        PrefsManager.getInstance(NewsLanguageActivity.this).putString("lang_live_selected_pos", String.valueOf(NewsLanguageActivity.getSelectedPosition(NewsLanguageActivity.this)));

                        if (PrefsManager.getInstance(NewsLanguageActivity.this).getStringOrEmpty("lang_live_selected_pos").equalsIgnoreCase("")) {
                            PrefsManager.getInstance(NewsLanguageActivity.this).putString("lang_selected", "en");
                        }
                        if (!PrefsManager.getInstance(NewsLanguageActivity.this).getStringOrEmpty("lang_live_selected_pos").equalsIgnoreCase("")) {
                            if (getLanguages(NewsLanguageActivity.this) != null && getLanguages(NewsLanguageActivity.this).size() > 0)
                                PrefsManager.getInstance(NewsLanguageActivity.this).putString("lang_selected", ((NewsLanguageModel) getLanguages(NewsLanguageActivity.this).get(Integer.parseInt(PrefsManager.getInstance(NewsLanguageActivity.this).getStringOrEmpty("lang_live_selected_pos")))).getLanguage_code());
                        }
                    }

                    // Registration is sent before finishing so the new "lang_selected" value is
                    // already in preferences. The caller receives result code 117 with an empty
                    // Intent.
                    RegistrationTask registrationTask = new RegistrationTask(NewsLanguageActivity.this, true);
                    registrationTask.sendRegistration();

                    setResult(117, new Intent());
                    finish();

                }else {
                    Toast.makeText(NewsLanguageActivity.this, getResources().getString(R.string.network_toast), Toast.LENGTH_SHORT).show();
                }
            }
        });


        // A grid item click updates only the position and the checked state, not the name, so the
        // highlight is not redrawn here. The row listener set in getView updates both.
        languageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (CommonUtils.isMobileOrWifiConnected(NewsLanguageActivity.this)) {

                    languageGrid.setSelected(true);
                    languageGrid.setSelection(position);
                    languageGrid.setItemChecked(position, true);
                    NewsLanguageActivity.setSelectedPosition(NewsLanguageActivity.this,position);


                }else {
                    Toast.makeText(NewsLanguageActivity.this, getResources().getString(R.string.network_toast), Toast.LENGTH_SHORT).show();
                }


            }
        });


    }


    /**
     * Static accessors through which the adapter and the listeners read and write the activity's
     * selection state and list.
     */
    static ArrayList getLanguages(NewsLanguageActivity newsLanguageActivity) {
        return newsLanguageActivity.languages;
    }

    static LanguageListAdapter getLanguageAdapter(NewsLanguageActivity newsLanguageActivity) {
        return newsLanguageActivity.languageAdapter;
    }

    static int getSelectedPosition(NewsLanguageActivity newsLanguageActivity) {
        return newsLanguageActivity.selectedPosition;
    }

    static String getSelectedLanguage(NewsLanguageActivity newsLanguageActivity) {
        return newsLanguageActivity.selectedLanguage;
    }


    static void setSelectedPosition(NewsLanguageActivity newsLanguageActivity, int position) {
        newsLanguageActivity.selectedPosition = position;
    }

    static void setSelectedLanguage(NewsLanguageActivity newsLanguageActivity, String selectedLanguage) {
        newsLanguageActivity.selectedLanguage = selectedLanguage;
    }


    /**
     * Binds each language to a rounded row. It reads the list and the selection from the outer
     * activity on every call, so no data is copied into the adapter.
     */
    private class LanguageListAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public LanguageListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return getLanguages(NewsLanguageActivity.this).size();
        }

        @Override
        public Object getItem(int pos) {
            return getLanguages(NewsLanguageActivity.this).get(pos);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        /**
         * Reuses recycled views through the holder kept in the view's tag, so findViewById runs
         * only when a row is first inflated.
         */
        @Override
        public View getView(final int position, View view, ViewGroup parent) {

            LanguageViewHolder holder = null;
            if (view == null) {
                view = inflater.inflate(R.layout.language_list, null);
                holder = new LanguageViewHolder();
                holder.setItemLayout((LinearLayout) view.findViewById(R.id.lang_itemLay));
                holder.setNameView((TextView) view.findViewById(R.id.lang_name));
                view.setTag(holder);
            } else {
                holder = (LanguageViewHolder) view.getTag();
            }

            holder.getNameView().setText("" + ((NewsLanguageModel) getLanguages(NewsLanguageActivity.this).get(position)).getName());
            // A row is highlighted when its name equals the selected name, ignoring case. Rows
            // with duplicate names would all be highlighted.
            if(((NewsLanguageModel) getLanguages(NewsLanguageActivity.this).get(position)).getName().equalsIgnoreCase(getSelectedLanguage(NewsLanguageActivity.this))){
                holder.getItemLayout().setBackgroundResource(R.drawable.red_roundedrect);
                holder.getNameView().setTextColor(Color.WHITE);
            }else{
                holder.getItemLayout().setBackgroundResource(R.drawable.grey_roundedcorner_rect);
                holder.getNameView().setTextColor(Color.parseColor("#434343"));
            }



            // The listener is set again on every bind so that a recycled view captures the
            // position it is currently showing.
            holder.getItemLayout().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    if (CommonUtils.isMobileOrWifiConnected(NewsLanguageActivity.this)) {
                        // Sets both the position and the name, then notifyDataSetChanged redraws
                        // every row, moving the highlight. Offline, only a toast is shown.
                        NewsLanguageActivity.setSelectedPosition(NewsLanguageActivity.this,position);
                        NewsLanguageActivity.setSelectedLanguage(NewsLanguageActivity.this,((NewsLanguageModel) getLanguages(NewsLanguageActivity.this).get(position)).getName());

                        NewsLanguageActivity.getLanguageAdapter(NewsLanguageActivity.this).notifyDataSetChanged();
                    }else {
                            Toast.makeText(NewsLanguageActivity.this, getResources().getString(R.string.network_toast), Toast.LENGTH_SHORT).show();
                        }
                }
            });

            return view;
        }


    }

    /**
     * Holds a row's container and name view so recycled rows skip the lookups.
     */
    private static class LanguageViewHolder {

        private LinearLayout itemLayout;

        public TextView getNameView() {
            return nameView;
        }

        public LinearLayout getItemLayout() {
            return itemLayout;
        }

        public void setItemLayout(LinearLayout itemLayout) {
            this.itemLayout = itemLayout;
        }

        public void setNameView(TextView nameView) {
            this.nameView = nameView;
        }

        private TextView nameView;
    }
}
