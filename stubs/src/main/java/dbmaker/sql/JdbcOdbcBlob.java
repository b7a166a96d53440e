/*
 * Stand-in for the DBMaker JDBC driver's BLOB value: a copy of the database's value; close() frees
 * it.
 */
package dbmaker.sql;

import java.sql.Blob;
import java.sql.SQLException;

import javax.sql.rowset.serial.SerialBlob;

public class JdbcOdbcBlob extends SerialBlob
{
    public JdbcOdbcBlob(Blob blob) throws SQLException
    {
        super(blob.getBytes(1, (int) blob.length()));
    }

    public void close() throws SQLException
    {
        free();
    }
}
