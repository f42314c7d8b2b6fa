/*
 * STAND-IN for the Profile host's JDBC driver, which can't be had here (see README). It takes the
 * driver's URL "protocol=jdbc:sanchez/database=<node>:<port>:<ibs server>", connects to the
 * stand-in host of sanchez.host.ProfileHost at node:port (an H2 TCP server whose database is named
 * after the IBS server) and hands each statement to it. The host's refusal of a wrong user,
 * password or IBS server name reaches the caller as the SQLException's message.
 */
package sanchez.jdbc.driver;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Properties;
import java.util.logging.Logger;

public class ScDriver implements Driver {

    private static final String PREFIX = "protocol=jdbc:sanchez/database=";

    static {
        try {
            DriverManager.registerDriver(new ScDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        String[] parts = url.substring(PREFIX.length()).split(":", 3);
        if (parts.length < 3) {
            throw new SQLException("Bad database in " + url + ": <node>:<port>:<ibs server> expected");
        }
        // DESC is a plain column name in Profile's SQL
        String hostUrl = "jdbc:h2:tcp://" + parts[0] + ":" + parts[1] + "/" + parts[2]
                + ";IFEXISTS=TRUE;NON_KEYWORDS=DESC";
        Connection connection = new org.h2.Driver().connect(hostUrl, info);
        return (Connection) wrap(connection, Connection.class);
    }

    /**
     * Profile's SQL uses TABLE as a plain column name ("... AND TABLE= ?"); the host's SQL needs
     * it quoted.
     */
    static String toHostSql(String sql) {
        String call = sql.trim();
        if (call.startsWith("{") && call.endsWith("}")) {
            // "{call mrpc(121,?,...)}" is the host's procedure MRPC
            return call.substring(1, call.length() - 1).trim().toUpperCase();
        }
        return sql.replaceAll("(?i)(?<![\\w\"])TABLE(?=\\s*=)", "\"TABLE\"");
    }

    private static Object wrap(final Object target, Class type) {
        return Proxy.newProxyInstance(ScDriver.class.getClassLoader(), new Class[] { type },
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        String name = method.getName();
                        if (args != null && args.length > 0 && args[0] instanceof String
                                && (name.startsWith("prepare") || name.startsWith("execute") || name.equals("addBatch"))) {
                            args[0] = toHostSql((String) args[0]);
                        }
                        if (name.equals("registerOutParameter")) {
                            // the reply comes back as the procedure's result set
                            ((CallableStatement) target).setNull((Integer) args[0], Types.VARCHAR);
                            return null;
                        }
                        try {
                            Object result = method.invoke(target, args);
                            if (name.equals("createStatement")) {
                                return wrap(result, Statement.class);
                            }
                            if (name.equals("prepareCall")) {
                                return wrap(result, CallableStatement.class);
                            }
                            return result;
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                    }
                });
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 1;
    }

    public int getMinorVersion() {
        return 0;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
