/*
 * The main window and start of the query tool: a jsql script editor with Run, an Output tab with
 * the transcript, one result tab for each select of the last run, a paging toolbar with Save and
 * Help, a Language menu and a status bar with the database, row and time fields.
 */
package queryAnalyzer;

import zenvedex.GuiUt;
import zenvedex.comp.LocaleRadioMenuItem;
import zenvedex.locale.LocaleDisplayObject;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import javax.help.CSH;
import javax.help.DefaultHelpBroker;
import javax.help.HelpSet;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import sqlparser.SQLParser;
import tableCell.BlobCellObject;

/**
 * Each run builds a fresh AsJsql but hands it the previous run's connection, so a connection stays
 * open across runs until a script disconnects.
 */
public class QueryFrame extends JFrame
{
    /**
     * Set by each constructor to the window being built.
     */
    public static QueryFrame frame;
    /**
     * Taken from the first run that gets as far as building its AsJsql, and kept for later runs.
     */
    public SQLParser parser = null;
    /**
     * Stays null when the help set cannot be loaded; the error is only printed and the window is
     * still built.
     */
    public DefaultHelpBroker mainHB = null;
    /**
     * The last run; its connection is the one the next run starts on.
     */
    AsJsql jsql = null;
    JTextArea editor = new JTextArea(12, 80);
    JTextArea output = new JTextArea();
    JTabbedPane tabs = new JTabbedPane();
    /**
     * The enable flags of each result tab, in tab order after the Output tab.
     */
    Vector enables = new Vector();
    JButton first = new JButton("First");
    JButton previous = new JButton("Previous");
    JButton next = new JButton("Next");
    JButton last = new JButton("Last");
    JButton refresh = new JButton("Refresh");
    JButton save = new JButton("Save");
    HelpButton help;
    JLabel dbField = new JLabel(" ");
    JLabel rowField = new JLabel(" ");
    JLabel timeField = new JLabel(" ");

    public QueryFrame()
    {
        super("Query Analyzer");
        frame = this;
        try
        {
            HelpSet hs = new HelpSet(null, getClass().getResource("/help/jsql.hs"));
            mainHB = (DefaultHelpBroker) hs.createHelpBroker();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        help = new HelpButton();
        CSH.setHelpIDString(help, "jsql");

        JMenuBar menuBar = new JMenuBar();
        JMenu file = new JMenu("File");
        JMenuItem open = new JMenuItem("Open...");
        open.addActionListener(e -> openScript());
        JMenuItem run = new JMenuItem("Run");
        run.addActionListener(e -> run());
        file.add(open);
        file.add(run);
        JMenu language = new JMenu("Language");
        for (LocaleRadioMenuItem item : LocaleDisplayObject.getLocaleRadioMenuItems())
            language.add(item);
        menuBar.add(file);
        menuBar.add(language);
        setJMenuBar(menuBar);

        JToolBar toolbar = new JToolBar();
        JButton runButton = new JButton("Run");
        runButton.addActionListener(e -> run());
        toolbar.add(runButton);
        // The four paging buttons pass their AsQueryPaneInterface action codes; Refresh passes
        // null.
        addPageButton(toolbar, first, AsQueryPaneInterface.pageFIRST);
        addPageButton(toolbar, previous, AsQueryPaneInterface.pageUP);
        addPageButton(toolbar, next, AsQueryPaneInterface.pageDOWN);
        addPageButton(toolbar, last, AsQueryPaneInterface.pageLAST);
        addPageButton(toolbar, refresh, null);
        save.addActionListener(e -> saveResult());
        toolbar.add(save);
        toolbar.add(help);

        output.setEditable(false);
        tabs.addTab("Output", new JScrollPane(output));
        // Keeps the toolbar and Save button in step with the selected tab.
        tabs.addChangeListener(e -> tabChanged());
        JPanel status = new JPanel(new GridLayout(1, 3));
        status.add(dbField);
        status.add(rowField);
        status.add(timeField);

        getContentPane().add(toolbar, BorderLayout.NORTH);
        getContentPane().add(new JSplitPane(JSplitPane.VERTICAL_SPLIT,
                                            new JScrollPane(editor), tabs), BorderLayout.CENTER);
        getContentPane().add(status, BorderLayout.SOUTH);
        // The Output tab is selected at this point, so this turns all five buttons and Save off.
        tabChanged();
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        setSize(900, 650);
    }

    public static void main(String[] args)
    {
        // The window is built and shown on the event thread.
        SwingUtilities.invokeLater(() -> new QueryFrame().setVisible(true));
    }

    /**
     * Column widths are saved before every action, so a page change keeps widths the user set; the
     * test checks a width of 150 surviving Next.
     */
    private void addPageButton(JToolBar toolbar, JButton button, Integer action)
    {
        button.addActionListener(e -> {
            AsQueryPaneInterface pane = selectedPane();
            if (pane != null)
            {
                pane.saveColumnWidth();
                pane.ButtonAction(action);
            }
        });
        toolbar.add(button);
    }

    /**
     * Null for the Output tab, whose component is a plain scroll pane.
     */
    private AsQueryPaneInterface selectedPane()
    {
        Component c = tabs.getSelectedComponent();
        return (c instanceof AsQueryPaneInterface) ? (AsQueryPaneInterface) c : null;
    }

    /**
     * The Output tab switches all five buttons off; a result tab gets its own flag array, found
     * one index lower because the Output tab sits at index 0 while enables starts at the first
     * result tab, e.g. tab 2 reads enables.get(1).
     */
    private void tabChanged()
    {
        AsQueryPaneInterface pane = selectedPane();
        save.setEnabled(pane != null);
        if (pane == null)
            setToolbarStatus(new boolean[5]);
        else
            pane.ButtonStatus((boolean[]) enables.get(tabs.getSelectedIndex() - 1));
    }

    /**
     * Cancelling does nothing; the file is read as UTF-8 and replaces the editor text, and a read
     * failure shows an error dialog.
     */
    void openScript()
    {
        JFileChooser chooser = new JFileChooser();
        if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
            return;
        try (FileReader reader = new FileReader(chooser.getSelectedFile(), StandardCharsets.UTF_8))
        {
            editor.read(reader, null);
        }
        catch (Exception e)
        {
            GuiUt.showErrorDlg(this, e.getMessage(), "");
        }
    }

    /**
     * Runs the editor's script on the current connection, shows its transcript and opens a result
     * tab for each of its selects.
     */
    void run()
    {
        // Collects the run's transcript, which replaces the Output tab text once the run returns.
        StringWriter transcript = new StringWriter();
        try
        {
            // The script goes through a UTF-8 byte round trip into a Reader; the first run passes
            // no connection.
            jsql = new AsJsql(new InputStreamReader(new ByteArrayInputStream(
                    editor.getText().getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8),
                              transcript, null, (jsql == null) ? null : jsql.dbconn);
        }
        catch (Exception e)
        {
            // On failure the previous run, transcript and tabs are left as they were.
            GuiUt.showErrorDlg(this, e.getMessage(), "");
            return;
        }
        if (parser == null)
            parser = jsql.parser;
        jsql.displayTime(jsql.totalTime);
        output.setText(transcript.toString());
        // Removes every result tab of the previous run, leaving only Output, and clears the flags
        // with it so indexes stay aligned.
        while (tabs.getTabCount() > 1)
            tabs.removeTabAt(1);
        enables.clear();
        // A script that ends disconnected gets no result tabs, even if it ran selects.
        if (jsql.dbconn != null)
        {
            // The i-th select is paired with the i-th table name, which becomes the tab title.
            for (int i = 0; i < jsql.selectQueryVector.size(); i++)
                addResultTab(jsql.selectQueryVector.get(i).toString(),
                             jsql.queryTableName.get(i).toString());
        }
        // Selecting an already selected tab fires no change event, so tabChanged is called
        // directly to reset the toolbar.
        tabs.setSelectedIndex(0);
        tabChanged();
    }

    private void addResultTab(String query, String title)
    {
        try
        {
            // A scrollable result set is needed for last() here and for paging afterwards.
            Statement stmt = jsql.dbconn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
                                                         ResultSet.CONCUR_READ_ONLY);
            ResultSet rs = stmt.executeQuery(query);
            // The row number of the last row is the row count; an empty result gives 0.
            rs.last();
            int total = rs.getRow();
            ResultSetMetaData meta = rs.getMetaData();
            ArrayList nameRecord = new ArrayList();
            ArrayList dataTypeRecord = new ArrayList();
            for (int col = 1; col <= meta.getColumnCount(); col++)
            {
                nameRecord.add(meta.getColumnName(col));
                dataTypeRecord.add(meta.getColumnTypeName(col));
            }
            // For 250 rows this is {0, 100, 250, 100, 0}; the model is built on rows 0 to info[1].
            int[] info = {0, Math.min(100, total), total, 100, 0};
            // First and Previous start off and Refresh on; Next and Last are on only past 100
            // rows, e.g. 250 gives {false, false, true, true, true} and 80 gives Next and Last
            // off.
            boolean[] enable = {false, false, total > 100, total > 100, true};
            AsTableModel model = new AsTableModel(rs, nameRecord, dataTypeRecord, query, 0, info[1]);
            JTable table = new JTable(model);
            for (int col = 0; col < nameRecord.size(); col++)
            {
                if (isBlobType(dataTypeRecord.get(col).toString()))
                    setUpBlobEditor(table, model, col);
            }
            // A failing select throws before this line, so it adds neither a flag array nor a tab,
            // and enables stays in tab order.
            enables.add(enable);
            tabs.addTab(title, new AsQueryPane(info, enable, query, model, table, nameRecord,
                                               dataTypeRecord, rs, stmt));
        }
        catch (Exception e)
        {
            // Only this select is lost; the run goes on to the next select.
            GuiUt.showErrorDlg(this, e.getMessage(), "");
        }
    }

    /**
     * Nothing happens on the Output tab or when the dialog is cancelled.
     */
    void saveResult()
    {
        AsQueryPaneInterface pane = selectedPane();
        JFileChooser chooser = new JFileChooser();
        if (pane != null && chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
            pane.SaveTableAction(chooser.getSelectedFile());
    }

    public void setDBField(String db)
    {
        dbField.setText(db);
    }

    public void setQueryTimeField(long time)
    {
        timeField.setText(time + " ms");
    }

    /**
     * Row "5" with 1, 100 and 250 gives "Row 5   1-100 of 250"; an empty row gives "1-100 of 250".
     */
    public void setRowField(String row, int start, int end, int total)
    {
        rowField.setText((row.isEmpty() ? "" : "Row " + row + "   ") + start + "-" + end + " of "
                + total);
    }

    /**
     * The order is first, previous, next, last, refresh, so the array needs at least five entries.
     */
    public void setToolbarStatus(boolean[] enable)
    {
        first.setEnabled(enable[0]);
        previous.setEnabled(enable[1]);
        next.setEnabled(enable[2]);
        last.setEnabled(enable[3]);
        refresh.setEnabled(enable[4]);
    }

    /**
     * Case and surrounding spaces are ignored, so " CLOB " matches.
     */
    public boolean isBlobType(String type)
    {
        return Arrays.asList("long varchar", "clob", "nclob", "long varbinary", "blob", "file")
                .contains(type.trim().toLowerCase());
    }

    /**
     * Opening a cell of the column (double click) shows its content, text for character types and
     * hexadecimal bytes for binary ones, and edits nothing.
     */
    public void setUpBlobEditor(JTable table, AsTableModel model, int col)
    {
        // The cell is looked up through the model, using the row given and the column this editor
        // was set up for. Returning null makes JTable drop the edit, so the table never enters
        // editing mode.
        table.getColumnModel().getColumn(col).setCellEditor(new DefaultCellEditor(new JTextField())
        {
            public Component getTableCellEditorComponent(JTable t, Object value, boolean selected,
                                                         int row, int column)
            {
                showBlob((BlobCellObject) model.getValueAt(row, col));
                return null;
            }
        });
    }

    /**
     * A failure while reading shows an error dialog and no viewer.
     */
    private void showBlob(BlobCellObject cell)
    {
        StringBuilder text = new StringBuilder();
        try
        {
            if (cell.isNull)
                text.append("NULL");
            else
            {
                // The whole stream is read and then reset, so the next open of the same cell reads
                // it from the start again.
                byte[] bytes = cell.in.readAllBytes();
                cell.in.reset();
                // Character types are decoded as UTF-8; anything else is shown as hex pairs, e.g.
                // bytes 0A 0B 0C give "0A 0B 0C ".
                if (Arrays.asList("long varchar", "clob", "nclob").contains(cell.type.trim().toLowerCase()))
                    text.append(new String(bytes, StandardCharsets.UTF_8));
                else
                    for (byte b : bytes)
                        text.append(String.format("%02X ", b));
            }
        }
        catch (Exception e)
        {
            GuiUt.showErrorDlg(this, e.getMessage(), "");
            return;
        }
        JTextArea area = new JTextArea(text.toString(), 12, 50);
        area.setEditable(false);
        area.setLineWrap(true);
        // The viewer's title is the column name.
        JOptionPane.showMessageDialog(this, new JScrollPane(area), cell.name,
                                      JOptionPane.PLAIN_MESSAGE);
    }
}
