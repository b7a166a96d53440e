/*
 * Stand-in for the DBMaker JDBC driver's CLOB value: a copy of the database's value, whose ASCII
 * stream gives its text in UTF-8; close() frees it.
 */
package dbmaker.sql;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Clob;
import java.sql.SQLException;

import javax.sql.rowset.serial.SerialClob;

public class JdbcOdbcClob extends SerialClob
{
    private final String text;

    public JdbcOdbcClob(Clob clob) throws SQLException
    {
        this(clob.getSubString(1, (int) clob.length()));
    }

    private JdbcOdbcClob(String text) throws SQLException
    {
        super(text.toCharArray());
        this.text = text;
    }

    public InputStream getAsciiStream()
    {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    public void close() throws SQLException
    {
        free();
    }
}
