/*
 * Runs a jsql script against a database and writes a text transcript of each command and its
 * results to a Writer. The constructors that take a reader store the streams and connection, then
 * call process(). process() sets the line ending, prepares the shared SQLParser, registers this
 * object as its handler, parses the whole script and closes the writer. SQLConnect, SQLDisconnect
 * and SQLStatement echo each command after a "SQL> " prompt, keep one connection in dbconn and log
 * commands in queryVector. SaveQueryResult prints an already fetched ResultSet in the same padded,
 * tab-separated layout that SQLStatement uses.
 */
package queryAnalyzer;

import zenvedex.GuiUt;
import zenvedex.locale.LocaleManager;
import zenvedex.resource.DBAResourceBundle;

import dbmaker.sql.JdbcOdbcBlob;
import dbmaker.sql.JdbcOdbcClob;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Vector;

import sqlparser.JSQLParserHandler;
import sqlparser.SQLParser;

/**
 *   Class:    AsJsql
 *
 *   Desc:
 *      The AsJsql is able to parse jsql scripts. While parsing
 * the script, this class will also execute the each entries of
 * the script.
 *
 */

public class AsJsql implements JSQLParserHandler
{

    /**
     * History of commands with a trailing ';'; the connect, statement and disconnect handlers add
     * to it, and their failure paths remove its last element.
     */
    public Vector queryVector = new Vector();
    /**
     * Statement texts that produced a result set, added in the same branch that adds their table
     * names to queryTableName.
     */
    public Vector selectQueryVector = new Vector();
    /**
     * Comma-joined table names for each result set, gathered from the column metadata in
     * SQLStatement.
     */
    public Vector queryTableName = new Vector();
    /**
     * Set only when process() builds a new parser; when the parser is re-initialised instead, it
     * stays null.
     */
    public SQLParser parser = null;
    /**
     * The single connection that statements run on; SQLConnect closes any open one before
     * replacing it, and SQLDisconnect sets it back to null.
     */
    public Connection dbconn = null;
    /**
     * Created anew by each process() call; SQLStatement starts it before executing and stops it
     * once that statement's output is written.
     */
    public Stopwatch watch = null;
    /**
     * The JDBC URL prefix; SQLConnect appends the database name node[2] to it.
     */
    final String urlPrefix = "jdbc:dbmaker:";
    /**
     * Holds the driver class name that SQLConnect loads with Class.forName.
     */
    final String driverClass = "dbmaker.sql.JdbcOdbcDriver";
    /**
     * Sum of the elapsed times of all statements in the current run; process() resets it to zero.
     */
    public long totalTime = 0;
    /**
     * Static and shared by every instance; process() sets it to "\r\n" when the file separator is
     * a backslash and to "\n" otherwise.
     */
    static String LINEFEED = null;
    static String SPACE = " ";
    static String TAB = "\t";
    private Reader in = null;
    private Writer out = null;
    private String encoding = null;
    /**
     * Transcript and dialog messages come from the resource.jsqltool bundle for the locale that is
     * current when the object is built.
     */
    private DBAResourceBundle res = new DBAResourceBundle(
                                                          "resource.jsqltool",
                                                          LocaleManager.getLocale());
    /**
     * Kept only by the two-argument constructor.
     */
    private ResultSet resultSet = null;

    //-- Constructors --

    /**
     *
     * @param out
     * @param resultSet
     */
    public AsJsql(OutputStreamWriter out, ResultSet resultSet)
    {
        // This constructor runs no script; it formats the given result set at once with
        // SaveQueryResult, which writes through out using the static LINEFEED as last set by
        // process().
        this.out = out; // Setup the output writer for the output results

        this.resultSet = resultSet; // Set the reference ResultSet

        SaveQueryResult(resultSet); // Start to save the query result

    } // end of the class constructor

    /**
     * The class constructor. Open the stream reader and writer.
     *
     * @param in The reference to InputStreamReader
     * @param out The reference to OutputStreamWriter
     * @param con The reference to Connection
     */
    public AsJsql(InputStreamReader in, OutputStreamWriter out, Connection con)
    {
        // Delegates with a null encoding, so the whole script is parsed and executed before
        // construction returns.
        this(in, out, null, con);

    } // end of the class constructor

    /**
     * The class constructor. Open the stream reader and writer. If the
     * jsql script use the specified character set, this AsJsql class
     * use an OuputStreamWriter to associate the Writer with a character
     * set. The OuputStreamWriter required a encoding character set
     * which must be matched with the front-end character set.
     *
     * @param in The reference to InputStreamReader
     * @param out The reference to OutputStreamWriter
     * @param enc The character set
     */
    public AsJsql(InputStreamReader in, OutputStreamWriter out, String enc,
            Connection con)
    {
        this.in = in; // Setup the input reader for the input jsql script

        this.out = out; // Setup the output writer for the output results

        encoding = enc;

        dbconn = con;

        // The whole script is parsed and executed here, so by the time the constructor returns the
        // writer has been closed, unless parsing threw.
        process();

    } // end of the class constructor

    /**
     * The class constructor. Open the stream reader and writer. If the
     * jsql script use the specified character set, this AsJsql class
     * use an OuputStreamWriter to associate the Writer with a character
     * set. The OuputStreamWriter required a encoding character set
     * which must be matched with the front-end character set.
     *
     * @param in The reference to InputStreamReader
     * @param out The reference to Writer class
     * @param enc The specified character set
     * @param con The reference to Connection
     *
     * @throws UnsupportedEncodingException
     */
    public AsJsql(InputStreamReader in, Writer out, String enc, Connection con)
            throws UnsupportedEncodingException
    {
        this.in = in; // Setup the input reader for the input jsql script

        this.out = out; // Setup the output writer for the output results

        encoding = enc;

        dbconn = con;

        // As in the other constructor, the script runs to completion inside the constructor, and
        // process() catches its own exceptions.
        process();

    } // end of the class constructor

    //-- Public methods --

    /**
     * This method determine whether this method is running on
     * the Windows system or not.
     *
     * @return
     */
    public boolean isWindows()
    {
        // A backslash separator is taken to mean Windows; process() uses the answer to choose the
        // line ending.
        String fileseparator = System.getProperty("file.separator");

        if (fileseparator.equals("\\"))
            return true;
        else
            return false;

    } // end of the isWindows() method

    //-- JSQLParserHandler methods --

    //--------------------------------------------------------------//
    // implements JSQLParserHandler
    //--------------------------------------------------------------//
    /**
     * Connect to a database according to the login specification
     *
     * @param node[]:    A string array that describes the connecting
     *                   database information
     *
     *                   node[2] = database name
     *                   node[3] = "user_name"
     *                   node[4] = "password"
     */
    public void SQLConnect(String[] node)
    {
        // The command is logged to history before connecting, so the failure paths below can
        // remove it again with lastElement().
        if (node != null)
        { // Prepare the script
            int size = 0;

            // A null node[4] leaves the last element out of the logged text. With five elements
            // and node[4] null, size is 4 and the loop joins node[1] to node[3], so elements A, B,
            // C and D give "A B C D;".
            if (node[4] != null)
            {
                size = node.length;
            }
            else
            {
                size = node.length - 1;
            }

            String script = node[0] + " ";

            for (int i = 1; i < size; i++)
            {
                script += node[i];

                // No space follows the last joined element, so the ';' comes right after it.
                if (i < (size - 1))
                    script += " ";
            }

            queryVector.add(script + ";"); // Add to the history vector
        }
        try
        {
            Class.forName(driverClass); // Load the driver
        }
        catch (Exception e)
        {
            // The driver class failed to load: the logged command is dropped and the message
            // written, and control still falls through to the connection attempt below.
            queryVector.remove(queryVector.lastElement()); // Exception occurs, cleanup

            try
            {
                out.write(e.getMessage()); // Display "Class not found" exception

                out.write(LINEFEED + LINEFEED); // Write blank line

                out.flush();
            }
            catch (IOException ee)
            {
                ee.printStackTrace();
            }
        }
        try
        {
            // Only one connection is kept. An open one is closed before DriverManager is asked for
            // a new one, using the URL prefix plus node[2], user node[3] and password node[4].
            if (dbconn != null)
            { // Check if it's connected already or not
                if (!dbconn.isClosed())
                {
                    dbconn.close();
                }
            }
            dbconn = DriverManager.getConnection(urlPrefix + node[2],
                                                 node[3], node[4]); // get the connection

            out.write("SQL> "); // Display "SQL> "

            // The echo stops at the first null element, so a missing password ends the echoed
            // line.
            for (int i = 0; i < node.length; i++)
            {

                if (node[i] != null)
                {
                    out.write(node[i]); // Display to statements

                    out.write(SPACE);
                }
                else
                {
                    break;
                }
            }
            out.write(LINEFEED + LINEFEED); // Write blank line

            out.flush();

            // The status bar shows node[2] and node[3] joined by a slash.
            QueryFrame.frame.setDBField(node[2] + "/" + node[3]); // Send informations to the status bar
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
        }
        catch (Exception ee)
        {
            // Any failure other than an I/O error, including a refused connection, shows a dialog,
            // drops the logged command and writes the message into the transcript.
            GuiUt.showErrorDlg(QueryFrame.frame, ee.getMessage(), "");
            queryVector.remove(queryVector.lastElement()); // Exception occurs, cleanup

            try
            {
                out.write(ee.getMessage()); // Display the exception message

                out.write(LINEFEED + LINEFEED); // Write blank line

                out.flush();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    //--------------------------------------------------------------//
    // implements JSQLParserHandler
    //--------------------------------------------------------------//
    /**
     * Disconnect from a database connection
     *
     * @param node:  A string stream that describes the disconnection
     * commands.
     *
     *                  node[0] = "disconnect"
     *                  node[0] = "exit"
     *                  node[0] = "quit"
     */
    public void SQLDisconnect(String node)
    {
        try
        {
            // The command is echoed whether or not a connection exists.
            out.write("SQL> ");

            out.write(node);

            out.write(LINEFEED);

            // Every path through the loop body ends in a break, so it runs once and serves only as
            // a block to leave early; in the connected branch the extra LINEFEED below is skipped.
            while (true)
            {
                if (dbconn != null)
                {
                    try
                    {
                        if (!dbconn.isClosed())
                        {
                            dbconn.close(); // disconnect the database connection

                        }
                        // Cleared only when isClosed() and close() did not throw, so a following
                        // SQLStatement reports no connection.
                        dbconn = null;
                    }
                    catch (Exception e)
                    {
                        queryVector.remove(queryVector.lastElement()); // Exception occurs, cleanup

                        try
                        {
                            out.write(e.getMessage()); // Display the exception message

                            out.write(LINEFEED + LINEFEED); // Write blank line

                            out.flush();
                        }
                        catch (IOException ioe)
                        {
                            ioe.printStackTrace();
                        }
                    }
                    // The status bar's database field is cleared even when closing failed.
                    QueryFrame.frame.setDBField(""); // Send information to the status bar

                    break;
                }
                else
                    out.write(res.getString("no_connection"));

                out.write(LINEFEED);

                break;
            }
            // Logged after the loop, so the disconnect command is recorded both with and without a
            // connection.
            queryVector.add(node + ";"); // Add to the history vector

        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
        }
    }

    //--------------------------------------------------------------//
    // implements JSQLParserHandler
    //--------------------------------------------------------------//
    /**
     * Execute a SQL statement
     *
     * @param node The SQL statement string to be executed
     *
     */
    public void SQLStatement(String node)
    {
        // Logged first, so the SQLException handler below can remove it as the last element; the
        // no-connection return leaves it in place.
        queryVector.add(node + ";"); // Add to the SQL vector

        try
        {
            out.write("SQL> ");

            out.write(node);

            out.write(LINEFEED);
            // Without a connection, only the no_connection message follows the echo; nothing is
            // executed or timed.
            if (dbconn == null)
            {
                out.write(res.getString("no_connection"));

                out.write(LINEFEED + LINEFEED); // Write blank line

                return;
            }
            // A scroll-insensitive, read-only statement; the rows below are read once, moving
            // forward.
            Statement stmt = dbconn.createStatement(
                                                    ResultSet.TYPE_SCROLL_INSENSITIVE,
                                                    ResultSet.CONCUR_READ_ONLY);
            // Timing starts just before execute(). For a result set it stops after every row is
            // printed, so the reported time includes fetching and writing the rows.
            watch.start(); // Start the count of the execution time

            // Holds this statement's elapsed time for its own report, while totalTime keeps the
            // running sum for the script.
            long sumCheckTime = 0;

            // execute() returns true when the first result is a ResultSet; otherwise the update
            // count is reported instead.
            if (stmt.execute(node)) // Check if a ResultSet is present or not
            {
                /*
                 * If SQL command is "select" "sp_*" or "desc"
                 */
                int rows_affected = 0;

                selectQueryVector.add(node);

                ResultSet rs = stmt.getResultSet(); // Get the ResultSet

                ResultSetMetaData rsMetaData = null;

                rsMetaData = rs.getMetaData(); // Get some informations

                // Column 1's table seeds the list; the loop below adds the tables of columns 2
                // onwards.
                String tableName = rsMetaData.getTableName(1);

                rsMetaData.getSchemaName(1);

                int columnCount = rsMetaData.getColumnCount();

                String temp = ""; // Temporary table/schema name

                // A table is appended only when its name is not found anywhere in the string, so
                // columns from T, T and U give "T,U". Because indexOf matches substrings, a name
                // contained in one already listed is also skipped.
                for (int idx = 1; idx < columnCount; idx++) // Add table names

                {
                    temp = rsMetaData.getTableName(idx + 1); // Get the next table

                    // Add unique table name to the table name vector

                    if (tableName.indexOf(temp) < 0)
                    {
                        tableName += "," + temp;
                    }

                } // end of for loop - add table names

                queryTableName.add(tableName); // Add table names to the vector

                /*
                 * The records
                 */
                rows_affected = 0;

                // Declare the temporary data string

                String data = null;

                // going to display header

                columnCount = rsMetaData.getColumnCount();

                int spaceSize = 0; // The field width of column names

                int columnSize = 0; // The column size

                String columnName = null; // Column names

                int columnType = -1; // Column types
                // Each header cell is padded to the column display size, or to the name's byte
                // length when that is longer. Large-object types and type code -10 get 20 instead;
                // a name "ID" with display size 10 gets 8 spaces before the tab.
                for (int i = 0; i < columnCount; i++)
                {
                    columnSize = rsMetaData.getColumnDisplaySize(i + 1);
                    columnName = rsMetaData.getColumnName(i + 1);
                    columnType = rsMetaData.getColumnType(i + 1);
                    out.write(columnName);
                    // Lengths are counted in bytes of the platform default charset, so multibyte
                    // names take more width than their character count.
                    if (columnName.getBytes().length > columnSize)
                    {
                        // If column name length > column size, use name length as column size

                        columnSize = columnName.getBytes().length;
                    }
                    else
                    {
                        // Large object columns use a fixed width of 20
                        if (columnType == Types.BLOB	|| 
                            columnType == Types.CLOB 	|| 
                            columnType == Types.LONGVARBINARY 	||
                            columnType == Types.LONGVARCHAR 	|| 
                            columnType == -10 )
                        {
                            columnSize = 20;
                        }
                    }

                    spaceSize = columnSize
                            - columnName.getBytes().length;
                    for (int a = 0; a < spaceSize; a++)
                    {
                        out.write(SPACE);
                    }
                    out.write(TAB);
                }

                out.write(LINEFEED); // Write a new line

                // The ruler repeats the header's width rule, so each run of '=' lines up with its
                // column name.
                for (int i = 0; i < columnCount; i++)
                {
                    columnSize = rsMetaData.getColumnDisplaySize(i + 1);
                    columnName = rsMetaData.getColumnName(i + 1);
                    columnType = rsMetaData.getColumnType(i + 1);
                    if (columnName.getBytes().length > columnSize)
                    {
                        // If column name > column size, use column name length as column size

                        columnSize = columnName.getBytes().length;
                    }
                    else
                    {
                        if (columnType == Types.BLOB
                                || columnType == Types.CLOB
                                || columnType == Types.LONGVARBINARY
                                || columnType == Types.LONGVARCHAR
                                || columnType == -10)
                        {
                            columnSize = 20;
                        }
                    }
                    for (int a = 0; a < columnSize; a++)
                    {
                        out.write("=");
                    }
                    out.write(TAB);
                }

                out.write(LINEFEED); // Write a new line

                int columnSpace = 0; // Space between columns

                /*
                 * Now display all the records
                 */
                while (rs.next())
                {
                    columnSize = 0; // reset the column size at the beginning
                    columnSpace = 0; // Reset the column space
                    // Counts rows as they are printed; this count, not an update count, is what
                    // the summary reports.
                    rows_affected++; // Get the number of selected rows

                    for (int j = 0; j < columnCount; j++)
                    { // Append all fields

                        columnType = rsMetaData.getColumnType(j + 1);

                        long length = 0;

                        Object obj = null;

                        String s = null;

                        // Each value is turned into display text; a SQL null or an empty string
                        // shows as NULL.
                        switch (columnType)
                        {

                            case Types.BIGINT:
                            case Types.SMALLINT:
                            case Types.DECIMAL:
                            case Types.DOUBLE:
                            case Types.FLOAT:
                            case Types.INTEGER:
                            case Types.NUMERIC:
                            case Types.REAL:

                                obj = rs.getObject(j + 1);

                                if (obj != null)
                                {

                                    if ((obj.toString()).length() > 0)
                                    {
                                        data = obj.toString();
                                    }
                                    else
                                        data = "NULL";
                                }
                                else
                                    data = "NULL";
                                break;

                            // BIT and BINARY columns are read with getString, which leaves their
                            // text form to the driver.
                            case Types.BIT:
                            case Types.BINARY:
                                s = rs.getString(j + 1);

                                if (s != null)
                                {
                                    if (s.length() > 0)
                                    {
                                        data = s;
                                    }
                                    else
                                        data = "NULL";
                                }
                                else
                                    data = "NULL";
                                break;

                            // Date, time and timestamp values are shown in the driver object's
                            // toString() form.
                            case Types.DATE:
                            case Types.TIME:
                            case Types.TIMESTAMP:
                            case Types.VARCHAR:
                                obj = rs.getObject(j + 1);

                                if (obj != null)
                                    if ((obj.toString()).length() > 0)
                                        data = obj.toString();
                                    else
                                        data = "NULL";
                                else
                                    data = "NULL";
                                break;

                            case Types.BLOB:
                            case -10:
                            case Types.LONGVARBINARY:

                                // Large binary columns show only their length, e.g. "<BLOB>512"
                                // for 512 bytes. wasNull() checks the getBlob read, and the cast
                                // to the driver's JdbcOdbcBlob gives access to its close().
                                Blob blob = rs.getBlob(j + 1);

                                length = (blob == null) ? 0 : blob.length();

                                data = rs.wasNull() ? "NULL"
                                        : ("<BLOB>" + length);

                                if (blob != null)
                                    ((JdbcOdbcBlob) blob).close();

                                break;

                            case Types.CLOB:
                            case Types.LONGVARCHAR:

                                // Character large objects are shown the same way, as "<CLOB>"
                                // followed by the length.
                                Clob clob = rs.getClob(j + 1);

                                length = (clob == null) ? 0 : clob.length();

                                data = rs.wasNull() ? "NULL"
                                        : ("<CLOB>" + length);
                                if (clob != null)
                                    ((JdbcOdbcClob) clob).close();
                                break;

                            case Types.NULL:
                                data = "NULL";
                                break;

                            default:
                                obj = rs.getObject(j + 1);
                                if (obj != null)
                                    if ((obj.toString()).length() > 0)
                                        data = obj.toString();
                                    else
                                        data = "NULL";
                                else
                                    data = "NULL";
                                break;

                        } // end of switch-case

                        // Rows apply the width rule in a different order from the header: 20 for
                        // large-object types first, then the name length if longer, so a CLOB
                        // whose name is 25 bytes gets width 25.
                        if (columnType == Types.BLOB
                                || columnType == Types.CLOB
                                || columnType == Types.LONGVARBINARY
                                || columnType == Types.LONGVARCHAR
                                || columnType == -10)
                            columnSize = 20;
                        else
                            columnSize = rsMetaData.getColumnDisplaySize(j + 1);

                        if ((rsMetaData.getColumnName(j + 1)).getBytes().length > columnSize)
                        {
                            // If column name > column size, use column name length as column size

                            columnSize = (rsMetaData.getColumnName(j + 1))
                                    .getBytes().length;
                        }

                        // A value longer than its width gives a negative count, so no spaces are
                        // written and the value runs over; "12345" in width 3 gives -2.
                        columnSpace = columnSize - data.getBytes().length; // The space between the two columns

                        out.write(data); // Output the field

                        for (int i = 0; i < columnSpace; i++)
                        {
                            out.write(SPACE);
                        }
                        out.write(TAB);

                    }
                    out.write(LINEFEED); // Write a new line

                } // End of while loop to parse all records.

                // Stopped after all rows are printed but before the summary, which is not timed.
                watch.stop(); // Stop the "stop watch"

                totalTime += watch.getElapsedTime(); // Calculate the total time

                sumCheckTime += watch.getElapsedTime(); // check the elapsed time.

                rs.close();
                stmt.close();
                // The summary reads like "3 " plus the rows_selected message, followed by the
                // execution time in milliseconds.
                out.write(LINEFEED); // Write a new line

                out.write(rows_affected
                        + " "
                        + res.getString("rows_selected"));
                out.write(LINEFEED + LINEFEED);

                out.write(res.getString("execution_time")
                        + sumCheckTime + " ms");
                out.write(LINEFEED + LINEFEED);

                out.flush();
            }
            else
            {
                /*
                 * If SQL command is not "select" "sp_*" or "desc"
                 */
                int count = stmt.getUpdateCount();

                // The text up to the first space picks the message, so "DELETE FROM t" gives act
                // "DELETE", which matches rows_deleted without regard to case. Words split by a
                // tab or newline stay joined and fall through to rows_effected.
                int spaceIndex = node.indexOf(" ");

                // A statement without a space is a single keyword
                String act = (spaceIndex < 0) ? node : node.substring(0, spaceIndex);

                if (count >= 0)
                {
                    if (act.equalsIgnoreCase("insert"))
                    {
                        out.write(count + " " + res.getString("rows_inserted"));
                    }
                    else if (act.equalsIgnoreCase("delete"))
                    {
                        out.write(count + " " + res.getString("rows_deleted"));
                    }
                    else if (act.equalsIgnoreCase("update"))
                    {
                        out.write(count + " " + res.getString("row_updated"));
                    }
                    else
                    {
                        out.write(count + " " + res.getString("rows_effected"));
                    }
                }

                // Here timing covers execute() and writing the count message.
                watch.stop();
                sumCheckTime += watch.getElapsedTime();
                totalTime += watch.getElapsedTime();

                out.write(LINEFEED + LINEFEED); // Write a new line

                out.write(res.getString("execution_time")
                        + sumCheckTime + " ms");
                out.write(LINEFEED + LINEFEED);
                stmt.close();
                stmt = null;
                out.flush();
            }
        } // end of the try-catch statement
        catch (SQLException sqle)
        {
            // Removes the command logged at the top, so failed statements stay out of the history;
            // the error text is built from the resource message, the vendor code and the driver
            // message.
            queryVector.remove(queryVector.lastElement()); // Exception occurs, cleanup

            try
            {
                out.write(res.getString("error") + " ("
                        + sqle.getErrorCode() + "): "
                        + sqle.getMessage());
                out.write(LINEFEED + LINEFEED); // Write a blank line

                out.flush();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        catch (IOException ioe)
        {
            // I/O errors while writing the transcript are only printed to the console, and the
            // command stays logged.
            ioe.printStackTrace();
        }

    } // end of SQLStatement() method

    /**
     *
     * @param resultSet
     */
    public void SaveQueryResult(ResultSet resultSet)
    {
        try
        {

            // Uses the same layout rules as the result-set branch of SQLStatement, with no timing
            // and no history updates.
            ResultSetMetaData meta = resultSet.getMetaData(); // Get some informations

            int rows_affected = 0; // Reset the number of records

            String data = null; // Temporary data string

            // going to display header

            for (int i = 0; i < meta.getColumnCount(); i++)
            {

                int columnSize = meta.getColumnDisplaySize(i + 1);

                int spaceSize = 0;

                int columnType = meta.getColumnType(i + 1);

                String columnName = meta.getColumnName(i + 1);
                // Header and ruler use the same width rule as SQLStatement: the name's byte length
                // when it exceeds the display size, otherwise 20 for large-object types and type
                // code -10.
                out.write(columnName);
                if (columnName.getBytes().length > columnSize)
                {
                    // If length of column name > column size, use name length as column size

                    columnSize = columnName.getBytes().length;
                }
                else
                {
                    if (columnType == Types.BLOB
                            || columnType == Types.CLOB
                            || columnType == Types.LONGVARBINARY
                            || columnType == Types.LONGVARCHAR
                            || columnType == -10)
                    {
                        columnSize = 20;
                    }
                }
                spaceSize = columnSize - columnName.getBytes().length;
                for (int a = 0; a < spaceSize; a++)
                {
                    out.write(SPACE);
                }
                out.write(TAB);

            }

            out.write(LINEFEED);
            for (int i = 0; i < meta.getColumnCount(); i++)
            {
                int columnSize = meta.getColumnDisplaySize(i + 1);

                int columnType = meta.getColumnType(i + 1);

                String columnName = meta.getColumnName(i + 1);

                if (columnName.getBytes().length > columnSize)
                {
                    // If column name > column size, use column name length as column size

                    columnSize = columnName.getBytes().length;
                }
                else
                {
                    if (columnType == Types.BLOB
                            || columnType == Types.CLOB
                            || columnType == Types.LONGVARBINARY
                            || columnType == Types.LONGVARCHAR
                            || columnType == -10)
                    {
                        columnSize = 20;
                    }
                }
                for (int a = 0; a < columnSize; a++)
                {
                    out.write("=");
                }
                out.write(TAB);
            }

            out.write(LINEFEED);

            // Move the cursor before the first row
            resultSet.absolute(0);
            // Because of absolute(0), rows already read elsewhere are printed again from the
            // start; this needs a scrollable result set, since JDBC rejects absolute() on
            // forward-only ones.
            while (resultSet.next())
            {
                int columnSize = 0;

                int columnSpace = 0; // Space between columns

                rows_affected++; // Get the number of selected fields

                for (int j = 0; j < meta.getColumnCount(); j++)
                { // Append all fields

                    int columnType = meta.getColumnType(j + 1);

                    long length = 0;

                    Object obj = null;

                    String s = null;

                    switch (columnType)
                    {

                        case Types.BIGINT:
                        case Types.SMALLINT:
                        case Types.DECIMAL:
                        case Types.DOUBLE:
                        case Types.FLOAT:
                        case Types.INTEGER:
                        case Types.NUMERIC:
                        case Types.REAL:

                            obj = resultSet.getObject(j + 1);

                            if (obj != null)
                            {

                                if ((obj.toString()).length() > 0)
                                    data = obj.toString();
                                else
                                    data = "NULL";
                            }
                            else
                                data = "NULL";
                            break;
                        case Types.BIT:
                        case Types.BINARY:
                            s = resultSet.getString(j + 1);
                            if (s != null)
                                if (s.length() > 0)
                                    data = s;
                                else
                                    data = "NULL";
                            else
                                data = "NULL";
                            break;
                        case Types.BLOB:
                        case -10:
                        case Types.LONGVARBINARY:
                            Blob blob = resultSet.getBlob(j + 1);
                            length = (blob == null) ? 0 : blob.length();
                            // As in SQLStatement, binary objects print as "<BLOB>" plus their
                            // length, and the driver-specific close() releases each one.
                            data = resultSet.wasNull() ? "NULL"
                                    : ("<BLOB>" + length);
                            if (blob != null)
                                ((JdbcOdbcBlob) blob).close();
                            break;

                        case Types.CLOB:
                        case Types.LONGVARCHAR:
                            Clob clob = resultSet.getClob(j + 1);
                            length = (clob == null) ? 0 : clob.length();
                            data = resultSet.wasNull() ? "NULL"
                                    : ("<CLOB>" + length);
                            if (clob != null)
                                ((JdbcOdbcClob) clob).close();
                            break;
                        case Types.NULL:
                            data = "NULL";
                            break;
                        // default is the last case, so no break is needed.
                        default:
                            obj = resultSet.getObject(j + 1);
                            if (obj != null)
                                if ((obj.toString()).length() > 0)
                                    data = obj.toString();
                                else
                                    data = "NULL";
                            else
                                data = "NULL";
                    } // end of switch-case statement

                    if (columnType == Types.BLOB || columnType == Types.CLOB
                            || columnType == Types.LONGVARBINARY
                            || columnType == Types.LONGVARCHAR
                            || columnType == -10)
                        columnSize = 20;
                    else
                        columnSize = meta.getColumnDisplaySize(j + 1);

                    // As in SQLStatement, rows set 20 for large-object types first and then let a
                    // longer column name widen it.
                    if ((meta.getColumnName(j + 1)).getBytes().length > columnSize)
                    {
                        // If column name > column size, use column name length as column size

                        columnSize = (meta.getColumnName(j + 1)).getBytes().length;
                    }

                    columnSpace = columnSize - data.getBytes().length; // Calculate the space between two columns

                    out.write(data); // Output the field

                    for (int i = 0; i < columnSpace; i++)
                    {
                        out.write(SPACE);
                    }
                    out.write(TAB);
                } // end of for loop - append all fields

                out.write(LINEFEED);
            } // end of while loop
            // The summary has the row count but no execution time, since nothing is timed here.
            out.write(LINEFEED); // Write a new line

            out.write(rows_affected + " "
                    + res.getString("rows_selected"));
            out.write(LINEFEED + LINEFEED);
            out.flush();
        }
        catch (SQLException sqle)
        {
            try
            {
                // Unlike SQLStatement, an SQL error here also shows a dialog, and there is no
                // history entry to remove.
                GuiUt.showErrorDlg(QueryFrame.frame, sqle.getMessage(), null);
                out.write(res.getString("error") + " ("
                        + sqle.getErrorCode() + "): "
                        + sqle.getMessage());
                out.write(LINEFEED + LINEFEED); // Write a blank line

                out.flush();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
        }
    }

    /**
     *
     * @param time
     */
    public void displayTime(long time)
    {
        // Passes the time straight to the main frame's query time field.
        QueryFrame.frame.setQueryTimeField(time);
    }

    /**
     * This method use the AsJsql class to parse the jsql source and
     * execute each SQL commands.
     *
     */
    private void process()
    {
        // Each run starts its statement-time sum from zero, so totalTime covers this script only.
        totalTime = 0; // reset the total time

        // LINEFEED is static, so this choice also applies to other instances, including the
        // SaveQueryResult output of the two-argument constructor.
        if (isWindows())
        {
            LINEFEED = "\r\n";
        }
        else
        {
            LINEFEED = "\n";
        }

        // When the frame holds no parser, a new SQLParser is built on the reader and kept in
        // this.parser; otherwise the static ReInit points the existing parser state at the new
        // reader.
        if (QueryFrame.frame.parser == null)
        {
            parser = new SQLParser(in); // Setup the parser with the input stream

        }
        else
        {
            SQLParser.ReInit(in); // Re-init the parser with input stream

        }
        // Registered as the static handler before parsing starts; the SQLConnect, SQLDisconnect
        // and SQLStatement methods here are this object's JSQLParserHandler methods.
        SQLParser.setHandle(this); // Setup the handler object

        // Must exist before parsing, because SQLStatement starts and stops it for every statement.
        watch = new Stopwatch(); // Start keeping a stopwatch

        try
        {

            // Parses the whole script in one call; any exception from it skips the completion
            // message and leaves the writer open.
            SQLParser.ExpressionList(); // Start to parse the jsql script

            out.write(this.res.getString("Execution_Complete")); // Display "Execution Complete"

            out.flush(); // Flush all buffers

            // The writer is closed after a successful run, so this object cannot write further
            // output to it.
            out.close(); // Close the OutputStreamWriter
        }
        catch (Exception e)
        {
            // Any exception here is reported as a syntax error dialog, whatever its cause.
            GuiUt.showErrorDlg(QueryFrame.frame, this.res
                    .getString("syntax_error_not_valid_sql_command"),
                                  "");
            e.printStackTrace();
        }

    } // end of the process() method

} // end of the class
