/*
 * A button of a fixed preferred size.
 */
package zenvedex.comp;

import java.awt.Dimension;

import javax.swing.JButton;

public class DbaButton extends JButton
{
    public DbaButton(Dimension size, boolean borderPainted)
    {
        setPreferredSize(size);
        setBorderPainted(borderPainted);
    }
}
