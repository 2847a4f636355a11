/*
 * Holds one language choice as a locale code, a display name and a selection flag, each set and
 * read through accessors with no checks. isSelected stays null until it is set, so unboxing it
 * before then throws NullPointerException.
 */
package com.pelrotor.eventyalibrary.objects;

public class LanguageItem {

    private String locale, languageName;
    private Boolean isSelected;


    public String getLocale() {
        return locale;
    }

    public String getLanguageName() {
        return languageName;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setLanguageName(String languageName) {
        this.languageName = languageName;
    }

    public Boolean getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(Boolean isSelected) {
        this.isSelected = isSelected;
    }

}
