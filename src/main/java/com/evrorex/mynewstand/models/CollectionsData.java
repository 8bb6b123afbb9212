/*
 * Holds a filter chip's display name, code and group (belongsTo), plus an isFirst flag that
 * defaults to false.
 */
package com.evrorex.mynewstand.models;

/** A filter chip: a collection, a category or a language (belongsTo "cat" or "lang"). */
public class CollectionsData {
    private String name;
    private String code;
    private String belongsTo;
    private boolean isFirst;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getBelongsTo() {
        return belongsTo;
    }

    public void setBelongsTo(String belongsTo) {
        this.belongsTo = belongsTo;
    }

    public boolean isFirst() {
        return isFirst;
    }

    /**
     * The setter is spelled setisFirst with a lower-case i, so anything looking for the bean name
     * setIsFirst will not find it.
     */
    public void setisFirst(boolean isFirst) {
        this.isFirst = isFirst;
    }
}
