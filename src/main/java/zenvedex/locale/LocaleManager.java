/*
 * Keeps the language choice of the program: 0 English, 1 Traditional Chinese, 2 Japanese and
 * 3 Simplified Chinese. Transcripts and dialogs built afterwards read their bundle for
 * getLocale().
 */
package zenvedex.locale;

import java.util.Locale;

public class LocaleManager
{
    /**
     * One flag for each language code; a language is offered when its flag is set.
     */
    public static boolean[] language_enable = {true, true, true, true};
    private static final Locale[] LOCALES = {Locale.ENGLISH, Locale.TRADITIONAL_CHINESE,
            Locale.JAPANESE, Locale.SIMPLIFIED_CHINESE};
    private static short languageChoice = 0;

    public static short getLanguageChoice()
    {
        return languageChoice;
    }

    public static void setLanguageChoice(short code)
    {
        languageChoice = code;
    }

    public static Locale getLocale()
    {
        return LOCALES[languageChoice];
    }

    /**
     * The language's name in that language, as the language controls show it.
     */
    public static String getDisplayName(short code)
    {
        return LOCALES[code].getDisplayName(LOCALES[code]);
    }
}
