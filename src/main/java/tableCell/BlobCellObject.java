/*
 * A large-object cell of a result table: the column name and type, the size, whether it is SQL
 * NULL, and the stream of its content. It shows NULL, or the type in angle brackets and the size.
 */
package tableCell;

import java.io.InputStream;

public class BlobCellObject
{
    public String name;
    public String type;
    public long size;
    public boolean isNull;
    public InputStream in;

    public BlobCellObject(String name, String type, long size, boolean isNull, InputStream in)
    {
        this.name = name;
        this.type = type;
        this.size = size;
        this.isNull = isNull;
        this.in = in;
    }

    public String toString()
    {
        return isNull ? "NULL" : "<" + type + ">" + size;
    }
}
