/*
 * The strings of one properties bundle in one locale. English is the base bundle, so no fallback
 * to the machine's default locale is made.
 */
package zenvedex.resource;

import java.util.Locale;
import java.util.ResourceBundle;

public class DBAResourceBundle
{
    private ResourceBundle bundle;

    public DBAResourceBundle(String baseName, Locale locale)
    {
        bundle = ResourceBundle.getBundle(baseName, locale,
                ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES));
    }

    public String getString(String key)
    {
        return bundle.getString(key);
    }
}
