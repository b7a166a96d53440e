/*
 * Drives a real QueryFrame end to end: one window is opened for the whole class, scripts are typed
 * into the editor and run on the event thread, and the transcript, status bar, toolbar buttons,
 * result tabs, saved files and dialogs are checked. A Swing timer answers every showing dialog
 * each 100 ms: file choosers are given the chosen file and approved, and any other dialog has its
 * label and text content recorded in dialogs and is disposed. Modal dialogs therefore cannot block
 * invokeAndWait. Every test that connects ends with a disconnect, so each test starts on a run
 * with no connection, and dialogs is emptied before each test.
 */
package queryAnalyzer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.text.JTextComponent;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import tableCell.BlobCellObject;
import zenvedex.comp.LocaleRadioMenuItem;
import zenvedex.locale.LocaleDisplayObject;
import zenvedex.locale.LocaleManager;

public class QueryFrameTest
{
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();
    static QueryFrame frame;
    /** Texts of the dialogs closed by the timer. */
    static List<String> dialogs = new ArrayList<>();
    /** The file a file chooser is answered with. */
    static File chosen;
    static Timer closer;

    @BeforeClass
    public static void openFrame() throws Exception
    {
        // Points the dbmaker.dir property at this class's temporary folder before the frame or any
        // run exists.
        System.setProperty("dbmaker.dir", folder.getRoot().getPath());
        SwingUtilities.invokeAndWait(() -> {
            frame = new QueryFrame();
            frame.setVisible(true);
        });
        // Runs on the event thread, which keeps dispatching while a modal dialog is open, so it
        // can close dialogs that run() is waiting on.
        closer = new Timer(100, e -> {
            for (Window w : Window.getWindows())
            {
                if (w instanceof JDialog && w.isShowing())
                {
                    JFileChooser chooser = find((JDialog) w, JFileChooser.class);
                    if (chooser != null)
                    {
                        // Approving closes the chooser itself, so it is neither recorded nor
                        // disposed here.
                        chooser.setSelectedFile(chosen);
                        chooser.approveSelection();
                        continue;
                    }
                    StringBuilder text = new StringBuilder();
                    collect(w, text);
                    dialogs.add(text.toString());
                    w.dispose();
                }
            }
        });
        closer.start();
    }

    @AfterClass
    public static void closeFrame() throws Exception
    {
        // The timer is stopped first so it does not touch windows while the frame is disposed.
        closer.stop();
        SwingUtilities.invokeAndWait(() -> frame.dispose());
    }

    @Before
    public void clearDialogs()
    {
        dialogs.clear();
    }

    /**
     * Depth-first search that returns the first component of the type, or null.
     */
    static <T> T find(Container c, Class<T> type)
    {
        for (Component child : c.getComponents())
        {
            if (type.isInstance(child))
                return type.cast(child);
            if (child instanceof Container)
            {
                T found = find((Container) child, type);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /**
     * Appends the text of labels and text components in tree order, one per line.
     */
    static void collect(Container c, StringBuilder text)
    {
        for (Component child : c.getComponents())
        {
            if (child instanceof JLabel)
                text.append(((JLabel) child).getText()).append('\n');
            if (child instanceof JTextComponent)
                text.append(((JTextComponent) child).getText()).append('\n');
            if (child instanceof Container)
                collect((Container) child, text);
        }
    }

    static void onEdt(Runnable r) throws Exception
    {
        SwingUtilities.invokeAndWait(r);
    }

    /**
     * Sets the script and runs it in one event-thread task; when invokeAndWait returns, the run
     * and any dialogs it raised are over.
     */
    static String run(String script) throws Exception
    {
        onEdt(() -> {
            frame.editor.setText(script);
            frame.run();
        });
        return frame.output.getText();
    }

    /**
     * Selecting the tab fires tabChanged, so the toolbar then shows that pane's flags.
     */
    static AsQueryPane resultTab(int index) throws Exception
    {
        onEdt(() -> frame.tabs.setSelectedIndex(index));
        return (AsQueryPane) frame.tabs.getComponentAt(index);
    }

    @Test
    public void runsAScript() throws Exception
    {
        String out = run("connect to runs sysadm;\n"
                + "create table item (id int, name varchar(20));\n"
                + "insert into item select x, 'item' || x from system_range(1, 250);\n"
                + "select id from item where id <= 2;\n"
                + "UPDATE item set name = 'x' where id < 11;\n"
                + "delete from item where id > 200;\n"
                + "disconnect;\n");
        assertTrue(out, out.startsWith("SQL> connect to runs sysadm \n\n"));
        assertTrue(out, out.contains("250 row(s) inserted."));
        assertTrue(out, out.contains("SQL> select id from item where id <= 2\nID         \t\n"
                + "===========\t\n1          \t\n2          \t\n\n2 row(s) selected.\n\n"
                + "Execution time: "));
        assertTrue(out, out.contains("10 row(s) updated."));
        assertTrue(out, out.contains("50 row(s) deleted."));
        assertTrue(out, out.endsWith("SQL> disconnect\nExecution complete."));
        // The script ends disconnected, so the database field is empty, the connection is null and
        // only the Output tab is left, although a select ran.
        assertEquals("", frame.dbField.getText());
        assertTrue(frame.timeField.getText().endsWith(" ms"));
        assertEquals(null, frame.jsql.dbconn);
        assertEquals(1, frame.tabs.getTabCount());
    }

    @Test
    public void connectsWithoutPasswordAndRefusesAWrongOne() throws Exception
    {
        String out = run("connect to plain sysadm;");
        assertTrue(out, out.startsWith("SQL> connect to plain sysadm \n"));
        assertEquals("plain/sysadm", frame.dbField.getText());
        // A wrong password raises exactly one dialog and is not recorded among the run's queries.
        out = run("connect to plain sysadm wrong;");
        assertTrue(out, out.contains("Wrong user name or password"));
        assertEquals(1, dialogs.size());
        assertFalse(frame.jsql.queryVector.contains("connect to plain sysadm wrong;"));
        run("disconnect;");
    }

    @Test
    public void semicolonInsideAQuoteDoesNotEndTheCommand() throws Exception
    {
        String out = run("connect to quote sysadm;"
                + "create table q (s varchar(10)); insert into q values ('a;b');"
                + "select s from q; disconnect;");
        assertTrue(out, out.contains("\na;b       \t\n"));
    }

    @Test
    public void missingSemicolonIsASyntaxErrorAfterEarlierCommands() throws Exception
    {
        // "select 2" has no ';', so the parser throws after "select 1" has already run, and the
        // transcript never reaches "Execution complete.".
        String out = run("select 1;\nselect 2");
        assertTrue(out, out.contains("SQL> select 1\nNot connected to a database."));
        assertFalse(out, out.contains("Execution complete."));
        assertEquals(1, dialogs.size());
        assertTrue(dialogs.get(0), dialogs.get(0).contains("Syntax error: not a valid SQL command."));
        // Six words break the connect syntax, which raises the second dialog.
        run("connect to bad sysadm extra words;");
        assertEquals(2, dialogs.size());
    }

    @Test
    public void statementOnAMissingTableIsAnError() throws Exception
    {
        String out = run("connect to missing sysadm; select * from nowhere; disconnect;");
        assertTrue(out, out.contains("\nError (42102): Table \"NOWHERE\" not found"));
        // The failed select is not recorded, while the later disconnect is.
        assertFalse(frame.jsql.queryVector.contains("select * from nowhere;"));
        assertTrue(frame.jsql.queryVector.contains("disconnect;"));
    }

    @Test
    public void pagesAResultAndSavesIt() throws Exception
    {
        // 250 rows give pages 1-100, 101-200 and 201-250.
        run("connect to paging sysadm;"
                + "create table item (id int, name varchar(20));"
                + "insert into item select x, 'item' || x from system_range(1, 250);"
                + "select * from item order by id;");
        assertEquals("paging/sysadm", frame.dbField.getText());
        assertEquals("ITEM", frame.tabs.getTitleAt(1));
        // Output is still selected after a run, so the paging buttons are off.
        assertFalse(frame.next.isEnabled());
        AsQueryPane pane = resultTab(1);
        assertFalse(frame.first.isEnabled());
        assertTrue(frame.next.isEnabled() && frame.last.isEnabled() && frame.refresh.isEnabled());
        // Widths are set just before Next so the test can check they survive the page change.
        onEdt(() -> {
            pane.resultTable.getColumnModel().getColumn(0).setPreferredWidth(150);
            pane.resultTable.getColumnModel().getColumn(1).setPreferredWidth(
                    pane.resultTable.getWidth() - 150);
            pane.resultTable.doLayout();
            frame.next.doClick();
        });
        assertEquals("101-200 of 250", frame.rowField.getText());
        assertEquals(101, pane.resultTable.getValueAt(0, 0));
        assertTrue(frame.first.isEnabled() && frame.next.isEnabled());
        onEdt(() -> pane.resultTable.doLayout());
        assertEquals(150, pane.resultTable.getColumnModel().getColumn(0).getWidth());
        onEdt(() -> frame.last.doClick());
        assertEquals("201-250 of 250", frame.rowField.getText());
        assertEquals(50, pane.resultTable.getRowCount());
        assertFalse(frame.next.isEnabled() || frame.last.isEnabled());
        onEdt(() -> frame.previous.doClick());
        assertEquals(101, pane.resultTable.getValueAt(0, 0));
        onEdt(() -> frame.first.doClick());
        assertEquals("1-100 of 250", frame.rowField.getText());
        assertEquals(1, pane.resultTable.getValueAt(0, 0));
        assertFalse(frame.previous.isEnabled());
        // Selecting view row 4 and calling the mouse handler directly with no event shows the
        // 1-based row 5 in the status bar.
        onEdt(() -> pane.resultTable.setRowSelectionInterval(4, 4));
        onEdt(() -> pane.table_mouseHandle(null));
        assertEquals("Row 5   1-100 of 250", frame.rowField.getText());
        // Back on Output, every paging button and Refresh is off again.
        onEdt(() -> frame.tabs.setSelectedIndex(0));
        assertFalse(frame.next.isEnabled() || frame.refresh.isEnabled());

        resultTab(1);
        chosen = folder.newFile("item.txt");
        onEdt(() -> frame.save.doClick());
        List<String> lines = Files.readAllLines(chosen.toPath());
        // Lines are the header, a separator, rows 1 to 250 at indexes 2 to 251, a blank line and
        // the count at 253.
        assertEquals("ID         \tNAME                \t", lines.get(0));
        assertEquals("250        \titem250             \t", lines.get(251));
        assertEquals("250 row(s) selected.", lines.get(253));
        assertEquals(1, dialogs.size());
        assertTrue(dialogs.get(0), dialogs.get(0).contains("The result was saved."));

        // With the result set closed, Refresh leaves the table with no rows.
        pane.resultSet.close();
        onEdt(() -> frame.refresh.doClick());
        assertEquals(0, pane.resultTable.getRowCount());
        run("disconnect;");
    }

    @Test
    public void showsAndOpensLargeObjects() throws Exception
    {
        String out = run("connect to lob sysadm;"
                + "create table doc (id int, body clob, data blob);"
                + "insert into doc values (1, 'hello world', X'0A0B0C');"
                + "insert into doc values (2, null, null);"
                + "select * from doc order by id;");
        // Large objects show as the type in angle brackets plus the size: 11 characters of CLOB, 3
        // bytes of BLOB.
        assertTrue(out, out.contains("\n1          \t<CLOB>11            \t<BLOB>3             \t\n"));
        assertTrue(out, out.contains("\n2          \tNULL                \tNULL                \t\n"));
        AsQueryPane pane = resultTab(1);
        JTable table = pane.resultTable;
        assertEquals("<CLOB>11", table.getValueAt(0, 1).toString());
        assertTrue(((BlobCellObject) table.getValueAt(1, 2)).isNull);
        for (int col = 1; col <= 2; col++)
        {
            int c = col;
            // A click count of 2 reaches the start count of a text-field DefaultCellEditor, so the
            // blob viewer opens, one dialog for each column.
            onEdt(() -> table.editCellAt(0, c, new MouseEvent(table, MouseEvent.MOUSE_PRESSED, 0, 0,
                                                               1, 1, 2, false)));
        }
        assertEquals(2, dialogs.size());
        assertTrue(dialogs.get(0), dialogs.get(0).contains("hello world"));
        assertTrue(dialogs.get(1), dialogs.get(1).contains("0A 0B 0C"));
        // The editor returned no component, so JTable left no edit open.
        assertFalse(table.isEditing());
        chosen = folder.newFile("doc.txt");
        onEdt(() -> frame.save.doClick());
        List<String> lines = Files.readAllLines(chosen.toPath());
        // Row 2 sits at index 3, after the header, the separator and row 1.
        assertEquals("2          \tNULL                \tNULL                \t", lines.get(3));
        run("disconnect;");
    }

    @Test
    public void helpButtonOpensTheViewer() throws Exception
    {
        onEdt(() -> frame.help.doClick());
        assertTrue(frame.mainHB.isDisplayed());
        onEdt(() -> frame.mainHB.setDisplayed(false));
    }

    @Test
    public void chosenLanguageIsUsedByTheNextRun() throws Exception
    {
        // Menu 1 is Language; with all four languages enabled, item 2 is Japanese.
        JMenu language = frame.getJMenuBar().getMenu(1);
        onEdt(() -> language.getItem(2).doClick());
        try
        {
            assertTrue(run("select 1;").contains("データベースに接続していません。"));
        }
        finally
        {
            // English is restored even on failure, so other tests see English transcripts.
            onEdt(() -> language.getItem(0).doClick());
        }
        assertTrue(run("select 1;").contains("Not connected to a database."));

        boolean[] enabled = LocaleManager.language_enable;
        // With English disabled only codes 1 to 3 are offered, so there are three items, labelled
        // in code order.
        LocaleManager.language_enable = new boolean[] {false, true, true, true};
        try
        {
            LocaleRadioMenuItem[] items = LocaleDisplayObject.getLocaleRadioMenuItems();
            assertEquals(3, items.length);
            for (int i = 0; i < 3; i++)
                assertEquals(LocaleManager.getDisplayName((short) (i + 1)), items[i].getText());
        }
        finally
        {
            LocaleManager.language_enable = enabled;
        }
    }
}
