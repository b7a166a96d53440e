/*
 * Modal message dialogs shared by the query tool.
 */
package zenvedex;

import java.awt.Component;

import javax.swing.JOptionPane;

public class GuiUt
{
    /**
     * Shows a modal error dialog; the detail follows the message when it is not empty.
     */
    public static void showErrorDlg(Component parent, String message, String detail)
    {
        String text = (detail == null || detail.isEmpty()) ? message : message + "\n" + detail;
        JOptionPane.showMessageDialog(parent, text, "Error", JOptionPane.ERROR_MESSAGE);
    }

    public static void showInformationDlg(Component parent, String message)
    {
        JOptionPane.showMessageDialog(parent, message, "Information",
                                      JOptionPane.INFORMATION_MESSAGE);
    }
}
