/*
 * Builds the Swing controls for choosing among the language choices tracked by LocaleManager.
 * getLocaleRadioMenuItems sizes its array from the static language_enable flags. It creates a
 * radio item for each of flags 0 to 3 that is set, using the flag index as the item's short code,
 * fills the array with the items in that order, and preselects the item that matches
 * LocaleManager.getLanguageChoice().
 */
package zenvedex.locale;

import zenvedex.comp.LocaleComboBox;
import zenvedex.comp.LocaleRadioMenuItem;

import javax.swing.ButtonGroup;

public class LocaleDisplayObject
{
    /**
     * Returns a new combo box on every call; nothing is cached on this object.
     */
    public LocaleComboBox getLocaleComboBox()
    {
        return (new LocaleComboBox());
    }

    public static LocaleRadioMenuItem[] getLocaleRadioMenuItems()
    {
        // All items join this one group, so selecting one item deselects the others.
        ButtonGroup bg = new ButtonGroup();
        int arraySize = 0;
        // Counts every enabled flag to size the result; with flags {true, false, true, false} the
        // array gets length 2.
        for (int i = 0; i < LocaleManager.language_enable.length; i++)
        {
            if (LocaleManager.language_enable[i] == true)
            {
                arraySize++;
            }
        }
        LocaleRadioMenuItem[] radioMenuItems = new LocaleRadioMenuItem[arraySize];
        int n = 0;

        if (LocaleManager.language_enable[0])
        {
            LocaleRadioMenuItem englishLocaleRadioMenuItem = new LocaleRadioMenuItem(
                                                                                     (short) 0);
            bg.add(englishLocaleRadioMenuItem);
            radioMenuItems[n++] = englishLocaleRadioMenuItem;
            // An item starts selected only when its code equals the current choice; if no enabled
            // item matches, none is selected.
            if (LocaleManager.getLanguageChoice() == 0)
            {
                englishLocaleRadioMenuItem.setSelected(true);
            }
        }
        if (LocaleManager.language_enable[1])
        {
            LocaleRadioMenuItem chineseLocaleRadioMenuItem = new LocaleRadioMenuItem(
                                                                                     (short) 1);
            bg.add(chineseLocaleRadioMenuItem);
            radioMenuItems[n++] = chineseLocaleRadioMenuItem;
            if (LocaleManager.getLanguageChoice() == 1)
            {
                chineseLocaleRadioMenuItem.setSelected(true);
            }
        }
        if (LocaleManager.language_enable[2])
        {
            LocaleRadioMenuItem japaneseLocaleRadioMenuItem = new LocaleRadioMenuItem(
                                                                                      (short) 2);
            bg.add(japaneseLocaleRadioMenuItem);
            // With flags {true, false, true, false} item 2 follows item 0 in slot 1 and no slot is
            // left null.
            radioMenuItems[n++] = japaneseLocaleRadioMenuItem;
            if (LocaleManager.getLanguageChoice() == 2)
            {
                japaneseLocaleRadioMenuItem.setSelected(true);
            }
        }
        if (LocaleManager.language_enable[3])
        {
            LocaleRadioMenuItem prcLocaleRadioMenuItem = new LocaleRadioMenuItem(
                                                                                 (short) 3);
            bg.add(prcLocaleRadioMenuItem);
            radioMenuItems[n++] = prcLocaleRadioMenuItem;
            if (LocaleManager.getLanguageChoice() == 3)
            {
                prcLocaleRadioMenuItem.setSelected(true);
            }
        }
        return (radioMenuItems);
    }
}
