package net.calroza.metrobel.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.calroza.metrobel.model.i18ntext.I18nText;
import net.calroza.metrobel.model.i18ntext.LocalizedString;

/**
 * Utils class for i18nText object.
 */
public class I18nTextUtils {

    /**
     * Create an instance of the class I18nText from a map of translations
     *
     * @param translations a map of keys of language and localized strings as values
     * @return the i18n text
     */
    public static final I18nText newInstance(Map<String, String> translations) {
        // List order follows the map's iteration order.
        ArrayList<LocalizedString> list = new ArrayList<>();

        for (Map.Entry<String, String> entry : translations.entrySet()) {
            String language = entry.getKey();
            String string = entry.getValue();
            // Keys are taken as language codes. Locale lowercases them, so "ES" comes back from
            // toMap as "es".
            LocalizedString textLocale = new LocalizedString(new Locale(language), string);
            list.add(textLocale);
        }
        return new I18nText(list);
    }

    public static final Map<String, String> toMap(I18nText i18nText){
        Map<String, String> result = new HashMap<>();
        for(LocalizedString localizedString : i18nText.getLocalizedStrings()){
            // Strings whose locales share a language collapse into one entry, and the last one
            // wins.
            result.put(localizedString.getLocale().getLanguage(), localizedString.getText());
        }
        return result;
    }

}
