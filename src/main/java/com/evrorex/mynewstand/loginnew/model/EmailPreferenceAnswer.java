/*
 * Pairs a question's id with the chosen answer id; EmailPreferencesAdapter passes an empty answer
 * for unanswered questions.
 */
package com.evrorex.mynewstand.loginnew.model;

/** The user's answer to an e-mail preference. */
public class EmailPreferenceAnswer {
    private String id;
    private String answer;

    public EmailPreferenceAnswer(String id, String answer) {
        this.id = id;
        this.answer = answer;
    }

    public String getId() {
        return id;
    }

    public String getAnswer() {
        return answer;
    }
}
