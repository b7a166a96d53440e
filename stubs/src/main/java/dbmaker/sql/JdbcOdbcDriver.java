/*
 * Stand-in for the DBMaker JDBC driver: not the vendor's driver. It accepts jdbc:dbmaker:NAME URLs
 * and hands the work to an embedded H2 database NAME in the folder that the system property
 * dbmaker.dir names (default: the folder dbmaker under the working directory). H2 creates the
 * database on the first connect with the given user and password and checks them afterwards.
 * Result sets of its statements give back JdbcOdbcBlob and JdbcOdbcClob values, null for NULL.
 */
package dbmaker.sql;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;

public class JdbcOdbcDriver implements Driver
{
    static final String PREFIX = "jdbc:dbmaker:";

    static
    {
        try
        {
            DriverManager.registerDriver(new JdbcOdbcDriver());
        }
        catch (SQLException e)
        {
            throw new ExceptionInInitializerError(e);
        }
    }

    public Connection connect(String url, Properties info) throws SQLException
    {
        if (!acceptsURL(url))
            return null;
        File folder = new File(System.getProperty("dbmaker.dir", "dbmaker"));
        String name = url.substring(PREFIX.length());
        Connection h2 = new org.h2.Driver().connect(
                "jdbc:h2:" + new File(folder, name).getAbsolutePath(), info);
        return (Connection) wrap(h2, Connection.class);
    }

    /**
     * A proxy that passes every call to target; statements and result sets it returns are wrapped
     * the same way, and the large objects of result sets become JdbcOdbcBlob and JdbcOdbcClob.
     */
    static Object wrap(Object target, Class type)
    {
        return Proxy.newProxyInstance(JdbcOdbcDriver.class.getClassLoader(), new Class[] {type},
                (proxy, method, args) -> {
                    Object result;
                    try
                    {
                        result = method.invoke(target, args);
                    }
                    catch (InvocationTargetException e)
                    {
                        throw e.getCause();
                    }
                    Class returned = method.getReturnType();
                    if (result == null)
                        return null;
                    if (returned == Blob.class)
                        return new JdbcOdbcBlob((Blob) result);
                    if (returned == Clob.class)
                        return new JdbcOdbcClob((Clob) result);
                    if ((returned == ResultSet.class
                            || (returned.isInterface() && Statement.class.isAssignableFrom(returned))))
                        return wrap(result, returned);
                    return result;
                });
    }

    public boolean acceptsURL(String url)
    {
        return url != null && url.startsWith(PREFIX);
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
    {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion()
    {
        return 1;
    }

    public int getMinorVersion()
    {
        return 0;
    }

    public boolean jdbcCompliant()
    {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException
    {
        throw new SQLFeatureNotSupportedException();
    }
}
