/*
 * Shows one page of a query result in a scrollable table and moves between pages of it. The info
 * and enable arrays are the caller's own arrays, held by reference, so paging changes are visible
 * to whoever passed them in. ButtonAction recomputes the page window in info, rebuilds an
 * AsTableModel over the shared ResultSet for that window and reapplies blob editors and saved
 * column widths. It then pushes the enable flags to the QueryFrame toolbar. Focus, key and mouse
 * listeners on the table report the selected absolute row number to the frame's row field.
 */
package queryAnalyzer;

import zenvedex.GuiUt;
import zenvedex.locale.LocaleManager;
import zenvedex.resource.DBAResourceBundle;

import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTable;

public class AsQueryPane extends JScrollPane
    implements AsQueryPaneInterface {
  /**
   * info[0] is the first record of the page, counted from 0, and info[1] is the end of the page,
   * exclusive. info[2] is the total, info[3] is the page size, and info[4] is the offset added to
   * the selected table row to get its absolute number.
   */
  public int info[] = new int[5]; //子查询起始位置，查询结束位置，总数，一次子查询数目，当前位置
  /**
   * enable[0] and enable[1] are true when the page does not start at record 0, enable[2] and
   * enable[3] are true when records remain after the page end, and enable[4] is always set true by
   * ButtonAction.
   */
  public boolean enable[] = new boolean[5]; //子查询的开始到末尾MARK或按钮是否可用;上/下一百条是否可用;刷新页面是否可用
  public String query = null;
  public AsTableModel tableModel = null;
  public JTable resultTable = null;
  public ArrayList nameRecord = null;
  public ArrayList dataTypeRecord = null;
  /**
   * Filled only by saveColumnWidth and reapplied after each page change.
   */
  public Vector columnWidth = null; //the width of each column of table
  private DBAResourceBundle res = new DBAResourceBundle(
      "resource.jsqltool", LocaleManager.getLocale());
  public ResultSet resultSet = null;
  public Statement stmt = null;

  public AsQueryPane(int[] info, boolean[] enable, String query,
                     AsTableModel tableModel,
                     JTable resultTable, ArrayList nameRecord,
                     ArrayList dataTypeRecord, ResultSet resultSet,
                     Statement stmt) {
    this.info = info;
    this.enable = enable;
    this.query = query;
    this.tableModel = tableModel;
    this.resultTable = resultTable;
    this.stmt = stmt;
    this.nameRecord = nameRecord;
    this.dataTypeRecord = dataTypeRecord;
    this.resultSet = resultSet;
    this.getViewport().add(resultTable);
    // The toolbar state is synced to the passed flags as soon as the pane exists.
    ButtonStatus(enable);
    resultTable.addFocusListener(new java.awt.event.FocusAdapter() {
      public void focusGained(FocusEvent e) {
        table_focusGained(e);
      }

      public void focusLost(FocusEvent e) {
        table_focusLost(e);
      }
    });

    resultTable.addKeyListener(new java.awt.event.KeyAdapter() {
      public void keyPressed(KeyEvent e) {
        table_keyHandle(e);
      }
    });

    resultTable.addMouseListener(new java.awt.event.MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        table_mouseHandle(e);
      }
    });

  }

  public final int pageUP = 0;
  public final int pageDOWN = 1;
  public final int pageFIRST = 2;
  public final int pageLAST = 3;

  /**
   * A null action skips the switch and only refreshes the current page from info. An out-of-range
   * move returns before anything is written back, so the page is left as it was.
   */
  public void ButtonAction(Integer act) {
    int startRecord = info[0];
    int endRecord = info[1];
    int totalRecord = info[2];
    int numberPerPage = info[3];
    int selectedRow = info[4];

    if (act != null) {
      int action = act.intValue();
      switch (action) {
        case pageUP:
          selectedRow -= numberPerPage;
          startRecord -= numberPerPage;
          // Already on the first page: the early return keeps info, the model and the toolbar
          // unchanged.
          if (startRecord < 0) {
            return;
          }
          // The end falls back to the previous page boundary. With a page size of 100, a last page
          // 200..250 gives 250 % 100 = 50, so the end becomes 200; a full page 200..300 gives 0,
          // so the end also becomes 200.
          int endRemainder = endRecord % numberPerPage;

          if (endRemainder == 0) {
            endRecord -= numberPerPage;
          }
          else {
            endRecord -= endRemainder;
          }
          break;

        case pageDOWN:
          selectedRow += numberPerPage;
          startRecord = endRecord;
          // No records lie beyond the current end, so nothing changes.
          if (startRecord >= totalRecord) {
            return;
          }
          endRecord += numberPerPage;
          // The last page may be partial, for example an end of 300 clamps to a total of 250.
          if (endRecord > totalRecord) {
            endRecord = totalRecord;
          }
          break;
        case pageFIRST:
          selectedRow = 0;
          startRecord = 0;
          endRecord = numberPerPage;
          break;
        case pageLAST:
          // Finds where the last page starts. With a total of 250 and a page size of 100, the
          // start is 200; with a total of 300 it is also 200, giving a full last page.
          int totalRemainder = totalRecord % numberPerPage;
          if (totalRemainder == 0) {
            startRecord = totalRecord - numberPerPage;
          } else {
            startRecord = totalRecord - totalRemainder;
          }
          endRecord = totalRecord;
          selectedRow = startRecord;
          break;
      }
      info[0] = startRecord;
      info[1] = endRecord;
      info[2] = totalRecord;
      info[3] = numberPerPage;
      info[4] = selectedRow;
    }

    enable[0] = startRecord != 0;
    enable[1] = startRecord != 0;
    enable[2] = endRecord != totalRecord;
    enable[3] = endRecord != totalRecord;
    enable[4] = true;
    // A new model reads only records start..end-1 from the shared ResultSet.
    tableModel = new AsTableModel(resultSet, nameRecord, dataTypeRecord, query, startRecord, endRecord);
    // Setting a new model makes JTable rebuild its columns by default, which drops per-column
    // editors and widths, so both are reapplied below.
    resultTable.setModel(tableModel);
    int shownStart = 0;
    if (totalRecord > 0) {
      // The displayed start is counted from 1, and shown as 0 when there are no records.
      shownStart = startRecord + 1;
    }
    QueryFrame.frame.setRowField("", shownStart, endRecord, totalRecord);
    for (int col = 0; col < nameRecord.size(); col++) {
      if (QueryFrame.frame.isBlobType(dataTypeRecord.get(col).toString())) {
        QueryFrame.frame.setUpBlobEditor(resultTable, tableModel, col);
      }
    }
    //set column width
    if (columnWidth != null) {
      for (int col = 0; col < nameRecord.size(); col++) {
        // Widths are indexed by column position, so a stored vector must have at least as many
        // entries as nameRecord.
        int width = Integer.parseInt(columnWidth.get(col).toString());
        resultTable.getColumnModel().getColumn(col).setPreferredWidth(width);
      }
    }
    ButtonStatus(enable);
  }

  public void ButtonStatus(boolean[] enable) {
    QueryFrame.frame.setToolbarStatus(enable);
  }

  /**
   * The whole ResultSet is written through AsJsql, not only the visible page. Any exception ends
   * in the failure dialog instead.
   */
  public void SaveTableAction(File file) {
    try {
      OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(file));
      new AsJsql(out, resultSet);
      GuiUt.showInformationDlg(QueryFrame.frame,
                               res.getString("Save_table_successful"));
    }
    catch (Exception e) {
      GuiUt.showErrorDlg(QueryFrame.frame,
                         res.getString("Save_table_fail"), "");
      e.printStackTrace();
    }
  }

  /**
   * Takes a snapshot of the current column widths in column order. It must run before ButtonAction
   * for the widths to survive the model rebuild.
   */
  public void saveColumnWidth() {
    //record the table column with
    columnWidth = new Vector();
    for (int col = 0; col < nameRecord.size(); col++) {
      columnWidth.add(resultTable.getColumnModel().getColumn(col).getWidth());
    }
  }

  public void table_focusGained(FocusEvent e) {

    // getSelectedRow is -1 with no selection, so this shows just info[4]; with info[4] = 100 and
    // row 4 selected it shows 105.
    int rowPosition = (resultTable.getSelectedRow() + 1) + info[4];
    int shownStart = 0;
    if (info[2] > 0) {
      shownStart = info[0] + 1;
    }
    QueryFrame.frame.setRowField(String.valueOf(rowPosition), shownStart, info[1], info[2]);
  }

  public void table_focusLost(FocusEvent e) {
    // Clears the row number and page range on leaving the table, but keeps the total.
    QueryFrame.frame.setRowField("", 0, 0, info[2]);

  }

  public void table_keyHandle(KeyEvent e) {

    int rowPosition = (resultTable.getSelectedRow() + 1) + info[4];
    int shownStart = 0;
    if (info[2] > 0) {
      shownStart = info[0] + 1;
    }
    QueryFrame.frame.setRowField(String.valueOf(rowPosition), shownStart, info[1], info[2]);
  }

  public void table_mouseHandle(MouseEvent e) {

    int rowPosition = (resultTable.getSelectedRow() + 1) + info[4];
    int shownStart = 0;
    if (info[2] > 0) {
      shownStart = info[0] + 1;
    }
    QueryFrame.frame.setRowField(String.valueOf(rowPosition), shownStart, info[1], info[2]);
  }

}
