/*
 * Shows one question row for each entry of the preferences list. The chosen array, indexed by
 * position, remembers the selected answer id for each row. Binding rebuilds a row's radio buttons
 * from its question's answers and checks the one whose id matches the stored choice. A new check
 * stores that button's tag and calls reportAnswers. reportAnswers builds a fresh answer for every
 * question, counts the non-empty ones and passes both to the listener.
 */
package com.evrorex.mynewstand.loginnew;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.mynewstand.loginnew.model.Answer;
import com.evrorex.mynewstand.loginnew.model.EmailPreferenceAnswer;
import com.evrorex.mynewstand.loginnew.model.EmailPreferences;
import com.evrorex.yctbooks.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The e-mail preference questions a new account is asked, one row each with its answer options.
 * Every choice reports all answers so far (an empty answer for a question not yet answered) and
 * how many questions have one, so the host can tell when all are filled.
 */
public class EmailPreferencesAdapter extends RecyclerView.Adapter<EmailPreferencesAdapter.PreferenceHolder> {

    /** Told of the answers each time the user picks one. */
    public interface PreferencesListener {
        void onPreferencesValidated(List updatedList, int answeredCount);
    }

    /**
     * The entries are cast to EmailPreferences. The list's size fixes the length of chosen, so the
     * list must not grow after construction.
     */
    private final List preferences;
    private final PreferencesListener listener;
    /**
     * Holds the chosen answer id for each position; an entry stays null until its row is answered.
     */
    private final String[] chosen;

    public EmailPreferencesAdapter(List preferences, PreferencesListener listener) {
        this.preferences = preferences;
        this.listener = listener;
        this.chosen = new String[preferences.size()];
    }

    @NonNull
    @Override
    public PreferenceHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.email_preference_item, parent, false);
        return new PreferenceHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PreferenceHolder holder, int position) {
        final EmailPreferences preference = (EmailPreferences) preferences.get(position);
        final int row = position;
        holder.question.setText(preference.getPref());
        // The old listener is cleared before the buttons are rebuilt. Otherwise rechecking a
        // recycled row could fire a listener that captured another row's index and overwrite that
        // row's choice.
        holder.options.setOnCheckedChangeListener(null);
        holder.options.removeAllViews();
        List<Answer> answers = preference.getAnswers() == null ? new ArrayList<Answer>() : preference.getAnswers();
        for (int i = 0; i < answers.size(); i++) {
            RadioButton option = new RadioButton(holder.itemView.getContext());
            // Each button needs its own id so the RadioGroup can track which one is checked.
            option.setId(View.generateViewId());
            option.setText(answers.get(i).getOption());
            // The answer id is kept on the tag so the check listener can read it back.
            option.setTag(answers.get(i).getId());
            holder.options.addView(option);
            // A null answer id, or a row with no stored choice, leaves every button unchecked.
            option.setChecked(answers.get(i).getId() != null && answers.get(i).getId().equals(chosen[row]));
        }
        holder.options.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                View option = group.findViewById(checkedId);
                // findViewById returns null for checkedId -1, for example when the group's check
                // is cleared; that case is ignored.
                if (option != null) {
                    chosen[row] = (String) option.getTag();
                    reportAnswers();
                }
            }
        });
    }

    private void reportAnswers() {
        List<EmailPreferenceAnswer> answers = new ArrayList<>();
        int answered = 0;
        for (int i = 0; i < preferences.size(); i++) {
            // Unanswered rows report an empty string. For example, three questions with only the
            // second answered give "", "a2", "" and a count of 1.
            String answer = chosen[i] == null ? "" : chosen[i];
            answers.add(new EmailPreferenceAnswer(((EmailPreferences) preferences.get(i)).getId(), answer));
            if (!answer.isEmpty()) {
                answered++;
            }
        }
        // listener is called without a null check, so the adapter must be constructed with one.
        listener.onPreferencesValidated(answers, answered);
    }

    @Override
    public int getItemCount() {
        return preferences.size();
    }

    static class PreferenceHolder extends RecyclerView.ViewHolder {
        final TextView question;
        final RadioGroup options;

        PreferenceHolder(View itemView) {
            super(itemView);
            question = itemView.findViewById(R.id.txt_email_preference);
            options = itemView.findViewById(R.id.radio_email_preference_answers);
        }
    }
}
