/*
 * A single text paired with the locale it is written in. equals and hashCode compare both values.
 */
package net.calroza.metrobel.model.i18ntext;

import java.io.Serializable;
import java.util.Locale;

/**
 * Contiene un texto en un idioma específico (String)
 */

public class LocalizedString implements Serializable {

    private static final long serialVersionUID = 1L;

    protected Locale locale;
    protected String text;

    /**
     * Leaves both fields null. It is protected, so only this package and subclasses can call it.
     */
    protected LocalizedString() {
    }

    /**
     * A null locale leaves the field null, and the text may be null too. I18nText.get skips
     * entries whose locale is null.
     */
    public LocalizedString(Locale locale, String text) {
        if (locale != null) {
            this.locale = locale;
        }
        this.text = text;
    }

    public Locale getLocale() {
        return locale;
    }

    /**
     * Null is ignored, so once set the locale can be changed but never cleared.
     */
    public void setLocale(Locale locale) {
        if (locale != null) {
            this.locale = locale;
        }
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Uses the same two fields as equals, so equal objects hash alike and entries compare
     * correctly inside lists.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((locale == null) ? 0 : locale.hashCode());
        result = prime * result + ((text == null) ? 0 : text.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        LocalizedString other = (LocalizedString) obj;
        if (locale == null) {
            if (other.locale != null)
                return false;
        } else if (!locale.equals(other.locale))
            return false;
        if (text == null) {
            if (other.text != null)
                return false;
        } else if (!text.equals(other.text))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "LocalizedString [locale=" + locale + ", text=" + text + "]";
    }

}
