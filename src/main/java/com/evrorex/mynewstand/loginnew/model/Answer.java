/*
 * One selectable answer: the adapter shows option as the radio button's label and stores id as the
 * user's choice.
 */
package com.evrorex.mynewstand.loginnew.model;

/** An answer option of an e-mail preference. */
public class Answer {
    private String id;
    private String option;

    public void setId(String id) {
        this.id = id;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public String getId() {
        return id;
    }

    public String getOption() {
        return option;
    }
}
