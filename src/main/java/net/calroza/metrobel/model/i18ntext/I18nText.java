/*
 * Holds one text in several languages and picks one for a requested locale. get returns the first
 * entry whose language matches and ignores the country. If none matches, getDefault looks for an
 * entry whose full locale equals defaultLocale, then falls back to the first entry, or returns
 * null when the list is empty.
 */
package net.calroza.metrobel.model.i18ntext;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Contiene un texto en distintos idiomas (String)
 */


public class I18nText implements Serializable {

    private static final long serialVersionUID = 1L;

    protected ArrayList<LocalizedString> localizedStrings;
    /**
     * The Locale constructor lowercases the language, so this is language "es" with no country. An
     * entry stored as es_ES will not match it in getDefault.
     */
    protected Locale defaultLocale = new Locale("ES");

    public I18nText() {
        localizedStrings = new ArrayList<>();
    }

    public I18nText(ArrayList<LocalizedString> localizedStrings) {
        this.localizedStrings = localizedStrings;
    }

    public I18nText(ArrayList<LocalizedString> localizedStrings, Locale defaultLocale) {
        this.localizedStrings = localizedStrings;
        if (defaultLocale != null) {
            this.defaultLocale = defaultLocale;
        }
    }

    private String getDefault() {
        if (localizedStrings.isEmpty()) {
            return null;
        } else {
            for (LocalizedString l:localizedStrings) {
                if (defaultLocale.equals(l.locale)) {
                    return l.getText();
                }
            }
            return localizedStrings.get(0).getText();
        }
    }

    /**
     * Example: with entries [en "Hello", es "Hola"], en_GB returns "Hello" by language, while fr
     * finds no match and gets "Hola" through the default.
     */
    public String get(Locale locale) {
        //Locale validos
        if (locale == null) {
            throw new IllegalArgumentException("El parámetro [locale] no puede ser nulo");
        }

        for (LocalizedString l:localizedStrings) {
            if (l.getLocale() != null && locale.getLanguage().equals(l.getLocale().getLanguage())) {
                return l.getText();
            }
        }

        return getDefault();
    }

    public ArrayList<LocalizedString> getLocalizedStrings() {
        // A shallow copy: adding to the result leaves this list alone, but the LocalizedString
        // objects inside are shared and mutable.
        return (ArrayList<LocalizedString>) localizedStrings.clone();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((localizedStrings == null) ? 0 : localizedStrings.hashCode());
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
        I18nText other = (I18nText) obj;
        if (localizedStrings == null) {
            if (other.localizedStrings != null)
                return false;
        } else if (!localizedStrings.equals(other.localizedStrings))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "I18nText [localizedStrings=" + localizedStrings + "]";
    }

}
