/*
 * STAND-IN for a Profile host, which can't be had here (see README): an H2 database server on a
 * loopback port. Its database, named after the IBS server, holds a few rows of the DATA-QWIK
 * dictionary tables, the PSL classes and the authorization tables (seed.sql), and the procedure
 * MRPC (Mrpc) that transfers, checks, saves and compiles objects. The SQL work is H2's.
 *
 * Usage: ProfileHost <port> <data folder> <ibs server> <user> <password>
 * The database is made and seeded when the data folder holds none yet.
 */
package sanchez.host;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;

import org.h2.tools.RunScript;
import org.h2.tools.Server;

public class ProfileHost {

    public static void main(String[] args) throws Exception {
        String port = args[0];
        File folder = new File(args[1]).getAbsoluteFile();
        String ibs = args[2];
        if (!new File(folder, ibs + ".mv.db").exists()) {
            String url = "jdbc:h2:" + new File(folder, ibs).getPath() + ";NON_KEYWORDS=DESC";
            try (Connection con = DriverManager.getConnection(url, args[3], args[4]);
                    Reader seed = new InputStreamReader(
                            ProfileHost.class.getResourceAsStream("seed.sql"), StandardCharsets.UTF_8)) {
                RunScript.execute(con, seed);
            }
        }
        Server.createTcpServer("-tcpPort", port, "-ifExists", "-baseDir", folder.getPath()).start();
        System.out.println("Profile host (stand-in) listening on port " + port + ", IBS server " + ibs);
    }
}
