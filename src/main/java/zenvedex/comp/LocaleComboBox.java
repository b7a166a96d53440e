/*
 * A combo box of the enabled languages showing the current one; choosing one makes it the
 * program's language.
 */
package zenvedex.comp;

import zenvedex.locale.LocaleManager;

import javax.swing.JComboBox;

public class LocaleComboBox extends JComboBox
{
    public LocaleComboBox()
    {
        for (short code = 0; code < LocaleManager.language_enable.length; code++)
        {
            if (LocaleManager.language_enable[code])
                addItem(LocaleManager.getDisplayName(code));
        }
        setSelectedItem(LocaleManager.getDisplayName(LocaleManager.getLanguageChoice()));
        addActionListener(e -> {
            for (short code = 0; code < LocaleManager.language_enable.length; code++)
            {
                if (LocaleManager.getDisplayName(code).equals(getSelectedItem()))
                    LocaleManager.setLanguageChoice(code);
            }
        });
    }
}
