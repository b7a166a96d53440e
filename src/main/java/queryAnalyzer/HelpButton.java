/*
 * Help button that opens context-sensitive JavaHelp through the help broker of QueryFrame.frame,
 * read when each button is created. The default size is 80 by 20, and with no broker the button
 * stays disabled.
 */
package queryAnalyzer;

import zenvedex.comp.DbaButton;
import zenvedex.resource.DBAImageResource;

import java.awt.Dimension;

import javax.help.CSH;
import javax.help.DefaultHelpBroker;

public class HelpButton extends DbaButton {
  DefaultHelpBroker broker = QueryFrame.frame.mainHB;

  public HelpButton() {
    this(new Dimension(80, 20));
  }

  public HelpButton(Dimension d) {
    super(d, true);
    setText("Help");
    setMnemonic('H');
    setIcon(DBAImageResource.getResource(this.getClass(),
                                         "/zenvedex/dbautimages/help.gif"));
    setToolTipText("Help");
    if (broker == null) {
      setEnabled(false);
      return;
    }
    super.addActionListener(new CSH.DisplayHelpFromSource(broker));
  }
}
