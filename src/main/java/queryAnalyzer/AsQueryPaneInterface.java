/*
 * The result pane methods that QueryFrame calls; it holds its result panes by this type.
 */
package queryAnalyzer;

import java.io.File;

public interface AsQueryPaneInterface
{
    int pageUP = 0;
    int pageDOWN = 1;
    int pageFIRST = 2;
    int pageLAST = 3;

    void ButtonAction(Integer act);

    void ButtonStatus(boolean[] enable);

    void SaveTableAction(File file);

    void saveColumnWidth();
}
