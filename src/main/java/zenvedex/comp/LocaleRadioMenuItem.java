/*
 * A menu item for one language code, labelled in that language; choosing it makes it the
 * program's language.
 */
package zenvedex.comp;

import zenvedex.locale.LocaleManager;

import javax.swing.JRadioButtonMenuItem;

public class LocaleRadioMenuItem extends JRadioButtonMenuItem
{
    public LocaleRadioMenuItem(short code)
    {
        super(LocaleManager.getDisplayName(code));
        addActionListener(e -> LocaleManager.setLanguageChoice(code));
    }
}
