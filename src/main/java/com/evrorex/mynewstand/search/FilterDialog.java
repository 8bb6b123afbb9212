/*
 * Shows a dialog of language radio buttons and a Gold check box, and reports the user's choice to
 * the host activity. newInstance stores the current language code and Gold flag as arguments.
 * onCreateView checks the Gold box from those arguments and starts loadLanguages. The server's
 * reply builds one radio button per language and checks the one whose code matches the stored
 * code. The button for list index i has id i + 1, which Apply turns back into a list entry. Apply
 * and Clear each call the host and then dismiss the dialog.
 */
package com.evrorex.mynewstand.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.evrorex.mynewstand.models.GetLanguages;
import com.evrorex.yctbooks.R;

import java.util.ArrayList;
import java.util.List;

import app.api.ApiClientFactory;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The search page's magazine filter: one language (the store's languages, from the server) and
 * Gold magazines only. Apply hands the choice to the host activity, Clear resets both.
 */
public class FilterDialog extends DialogFragment {

    /** The host activity hears the chosen filters here. */
    public interface FilterListener {
        void onFiltersCleared();

        void onFilterApplied(List<GetLanguages> gotLanguages, String goldMag);
    }

    /**
     * Only the language reply fills this list. Apply reads it by radio id minus one, so it must
     * hold the same entries in the same order as the group's buttons.
     */
    private final List<GetLanguages> languages = new ArrayList<>();
    private RadioGroup languageGroup;

    /**
     * @param lang the language code in force ("" for all languages)
     * @param gold "1" when only Gold magazines are shown
     */
    public static FilterDialog newInstance(String lang, String gold) {
        FilterDialog dialog = new FilterDialog();
        Bundle args = new Bundle();
        // onCreateView and loadLanguages read these keys back. A dialog built any other way has no
        // arguments, and getArguments() returns null there.
        args.putString("lang", lang);
        args.putString("gold", gold);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_search_filter, container, false);
        languageGroup = view.findViewById(R.id.filter_lang_group);
        final CheckBox goldCheck = view.findViewById(R.id.filter_gold_check);
        // Only the exact string "1" checks the box; null or any other value leaves it clear.
        goldCheck.setChecked("1".equals(getArguments().getString("gold")));
        Button apply = view.findViewById(R.id.filter_apply);
        Button clear = view.findViewById(R.id.filter_clear);
        apply.setOnClickListener(v -> {
            List<GetLanguages> chosen = new ArrayList<>();
            // If no button is checked, the host gets an empty list. Otherwise the id maps back to
            // an index: with ids 1..n, id 3 gives languages.get(2).
            int checked = languageGroup.getCheckedRadioButtonId();
            if (checked != View.NO_ID) {
                chosen.add(languages.get(checked - 1));
            }
            // Gold goes out as "1" or "0", the same form newInstance takes.
            listener().onFilterApplied(chosen, goldCheck.isChecked() ? "1" : "0");
            dismiss();
        });
        clear.setOnClickListener(v -> {
            listener().onFiltersCleared();
            dismiss();
        });
        // The languages list stays empty until the reply arrives, and stays empty if the request
        // fails.
        loadLanguages();
        return view;
    }

    private FilterListener listener() {
        // The host activity must implement FilterListener, or this cast throws ClassCastException
        // when Apply or Clear is tapped.
        return (FilterListener) getActivity();
    }

    /** Fills the language choices; each button's id is its index in the languages list plus one. */
    private void loadLanguages() {
        ApiClientFactory.createMagServicesApi2().getLanguage().enqueue(new Callback<List<GetLanguages>>() {
            @Override
            public void onResponse(@NonNull Call<List<GetLanguages>> call, @NonNull Response<List<GetLanguages>> response) {
                // A reply that arrives after the dialog is detached is dropped, since
                // requireContext would throw then. A null body is ignored the same way.
                if (response.body() == null || !isAdded()) {
                    return;
                }
                String current = getArguments().getString("lang");
                // Clearing both the list and the group first keeps a repeated reply from doubling
                // the buttons or shifting the indexes.
                languages.clear();
                languages.addAll(response.body());
                languageGroup.removeAllViews();
                for (int i = 0; i < languages.size(); i++) {
                    RadioButton button = new RadioButton(requireContext());
                    button.setId(i + 1);
                    button.setText(languages.get(i).getLang());
                    languageGroup.addView(button);
                    // Codes are compared ignoring case. If no code matches the stored one, no
                    // button starts checked.
                    if (languages.get(i).getLang_code().equalsIgnoreCase(current)) {
                        languageGroup.check(i + 1);
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<GetLanguages>> call, @NonNull Throwable t) {
            }
        });
    }
}
