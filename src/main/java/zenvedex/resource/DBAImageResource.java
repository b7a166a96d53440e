/*
 * Loads icons from the class path.
 */
package zenvedex.resource;

import javax.swing.ImageIcon;

public class DBAImageResource
{
    /**
     * The icon at the class-path resource path, looked up through the given class.
     */
    public static ImageIcon getResource(Class c, String path)
    {
        return new ImageIcon(c.getResource(path));
    }
}
