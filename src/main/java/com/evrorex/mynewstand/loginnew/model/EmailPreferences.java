/*
 * One question: pref is the row's text, answers are its options, and id identifies the question in
 * the reported answers.
 */
package com.evrorex.mynewstand.loginnew.model;

import java.util.List;

/** An e-mail preference question with its answers. */
public class EmailPreferences {
    private String id;
    private String pref;
    private List<Answer> answers;

    public void setId(String id) {
        this.id = id;
    }

    public void setPref(String pref) {
        this.pref = pref;
    }

    public void setAnswers(List<Answer> answers) {
        this.answers = answers;
    }

    public String getId() {
        return id;
    }

    public String getPref() {
        return pref;
    }

    /**
     * May return null; the adapter then shows the question with no options.
     */
    public List<Answer> getAnswers() {
        return answers;
    }
}
