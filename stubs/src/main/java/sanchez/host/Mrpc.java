/*
 * STAND-IN for the Profile host's MRPC 121 (see README): the procedure MRPC of the stand-in host,
 * run by H2 inside ProfileHost. Each call replies with rows of one column RET, in the forms that
 * the plug-in's callers parse: INITCODE, CHECKOBJ, SAVEOBJ, EXECCOMP, INITOBJ, RETOBJ, GETPSLKW,
 * GETPSLFW. Uploads and downloads are rows of TRANSFER, saved sources rows of OBJSRC.
 */
package sanchez.host;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.h2.tools.SimpleResultSet;

public class Mrpc {

    /** Characters of source in one RETOBJ reply. */
    static final int CHUNK = 400;

    /** Object types: name, extension, dictionary table, key column, description column, table column. */
    static final String[][] TYPES = {
        { "Aggregate", "AGR", "DBTBL22", "AGID", "DES", null },
        { "Batch", "BATCH", "DBTBL33", "BCHID", "DES", null },
        { "Column", "COL", "DBTBL1D", "DI", "DES", "FID" },
        { "Executive", "EXC", "DBTBL3", "EXECID", "DES", null },
        { "Foreign Key", "FKY", "DBTBL1F", "FKEYS", "TBLREF", "FID" },
        { "Index", "IDX", "DBTBL8", "INDEXNM", "IDXDESC", "FID" },
        { "Journal", "JFD", "DBTBL9", "JRNID", "DES", "PRITABLE" },
        { "Lookup Doc", "LUD", "DBTBL12", "FID", "FDESC", null },
        { "Pre Post Lib", "PPL", "DBTBL13", "PID", "DESC", null },
        { "Procedure", "PROC", "DBTBL25", "PROCID", "DES", null },
        { "Query", "QRY", "DBTBL4", "QID", "DESC", null },
        { "Record Map", "RMP", "DBTBL16", "IDEXCH", "DES", null },
        { "Report", "RPT", "DBTBL5H", "RID", "DESC", null },
        { "Screen", "SCR", "DBTBL2", "SID", "DESC", null },
        { "Table", "TBL", "DBTBL1", "FID", "DES", null },
        { "Trigger", "TRIG", "DBTBL7", "TRGID", "DES", "\"TABLE\"" },
        { "Data", "DAT", null, null, null, null },
        { "Data", "G", null, null, null, null } };

    public static ResultSet mrpc(Connection con, int id, String p1, String p2, String p3, String p4,
            String p5, String p6, String p7, String p8, String p9) throws SQLException {
        SimpleResultSet reply = new SimpleResultSet();
        reply.addColumn("RET", Types.VARCHAR, 1000000, 0);
        if (con.getMetaData().getURL().equals("jdbc:columnlist:connection")) {
            return reply; // H2 asks for the columns only
        }
        for (String row : call(con, id, p1, p2, p3, p4, p5, p6, p7, p8)) {
            reply.addRow(row);
        }
        return reply;
    }

    static List<String> call(Connection con, int id, String p1, String p2, String p3, String p4,
            String p5, String p6, String p7, String p8) throws SQLException {
        List<String> rows = new ArrayList<>();
        if (id != 121) {
            rows.add("0\nUnknown MRPC " + id);
        } else if ("INITCODE".equals(p1)) {
            rows.add(initCode(con, p2, p3));
        } else if ("CHECKOBJ".equals(p1)) {
            rows.add(checkObj(con, p4, p7));
        } else if ("SAVEOBJ".equals(p1)) {
            rows.add(saveObj(con, p4, p7, p8));
        } else if ("EXECCOMP".equals(p1)) {
            String source = decode(upload(con, p3));
            rows.addAll(source == null ? List.of("%PSL-E-UPLOAD: Nothing uploaded for " + p4)
                    : compile(p4, source));
        } else if ("INITOBJ".equals(p1)) {
            rows.add(initObj(con, p5, p6));
        } else if ("RETOBJ".equals(p1)) {
            rows.add(retObj(con, p7));
        } else if ("GETPSLKW".equals(p1) || "GETPSLFW".equals(p1)) {
            rows.add(words(con, "GETPSLKW".equals(p1) ? "KW" : "FW"));
        } else {
            rows.add("0\nUnknown request " + p1);
        }
        return rows;
    }

    private static String initCode(Connection con, String code, String token) throws SQLException {
        if (token == null || token.isEmpty()) {
            return newTransfer(con, code);
        }
        try (PreparedStatement ps = con.prepareStatement(
                "UPDATE TRANSFER SET DATA = DATA || ? WHERE TOKEN = ?")) {
            ps.setString(1, code);
            ps.setString(2, token);
            ps.executeUpdate();
        }
        return token;
    }

    private static String upload(Connection con, String token) throws SQLException {
        try (PreparedStatement ps = con.prepareStatement("SELECT DATA FROM TRANSFER WHERE TOKEN = ?")) {
            ps.setString(1, token);
            ResultSet rs = ps.executeQuery();
            return rs.next() ? rs.getString(1) : null;
        }
    }

    /**
     * The upload's form: each character as its decimal code followed by "|". Null when the text
     * is not in that form.
     */
    static String decode(String codes) {
        if (codes == null) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        for (String code : codes.split("\\|")) {
            if (code.isEmpty()) {
                continue;
            }
            try {
                text.append((char) Integer.parseInt(code));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return text.toString();
    }

    /** The type row of a file name's extension, or null. */
    static String[] typeOfFile(String fileName) {
        int dot = fileName.lastIndexOf('.');
        String ext = dot < 0 ? "" : fileName.substring(dot + 1);
        for (String[] type : TYPES) {
            if (type[1].equalsIgnoreCase(ext)) {
                return type;
            }
        }
        return null;
    }

    private static String[] typeOfName(String name) {
        for (String[] type : TYPES) {
            if (type[0].equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }

    private static String checkObj(Connection con, String fileName, String token) throws SQLException {
        String[] type = typeOfFile(fileName);
        if (type == null || type[2] == null) {
            return "0\n" + fileName + " is not a DATA-QWIK object or PSL source";
        }
        if (decode(upload(con, token)) == null) {
            return "0\nThe upload of " + fileName + " can't be read";
        }
        return "1\nReady to save " + type[0] + " " + objectName(fileName);
    }

    /** "dep-bal.col" gives "DEP-BAL". */
    static String objectName(String fileName) {
        int dot = fileName.indexOf('.');
        return (dot < 0 ? fileName : fileName.substring(0, dot)).toUpperCase();
    }

    private static String saveObj(Connection con, String fileName, String token, String user) throws SQLException {
        String check = checkObj(con, fileName, token);
        if (!check.startsWith("1")) {
            return check;
        }
        String[] type = typeOfFile(fileName);
        String name = objectName(fileName);
        String source = decode(upload(con, token));
        String[] keys = splitName(type, name);
        if (keys == null) {
            return "0\n" + type[0] + " names are TABLE-NAME";
        }
        try (PreparedStatement ps = con.prepareStatement(
                "MERGE INTO OBJSRC(TYPE, NAME, SRC, SAVEDBY, SAVEDAT) KEY(TYPE, NAME) VALUES(?, ?, ?, ?, CURRENT_TIMESTAMP)")) {
            ps.setString(1, type[0]);
            ps.setString(2, name);
            ps.setString(3, source);
            ps.setString(4, user);
            ps.executeUpdate();
        }
        String sql = type[5] == null
                ? "MERGE INTO " + type[2] + "(" + type[3] + ", " + type[4] + ") KEY(" + type[3] + ") VALUES(?, ?)"
                : "MERGE INTO " + type[2] + "(" + type[3] + ", " + type[4] + ", " + type[5] + ") KEY("
                        + type[3] + ", " + type[5] + ") VALUES(?, ?, ?)";
        try (PreparedStatement ps = con.prepareStatement(sql)) {
            ps.setString(1, keys[1]);
            ps.setString(2, description(source));
            if (type[5] != null) {
                ps.setString(3, keys[0]);
            }
            ps.executeUpdate();
        }
        try (PreparedStatement ps = con.prepareStatement("DELETE FROM TRANSFER WHERE TOKEN = ?")) {
            ps.setString(1, token);
            ps.executeUpdate();
        }
        return "1\n" + type[0] + " " + name + " saved";
    }

    /** {table, key}: "DEP-BAL" gives {"DEP", "BAL"} for types that belong to a table. */
    private static String[] splitName(String[] type, String name) {
        if (type[5] == null) {
            return new String[] { null, name };
        }
        int dash = name.indexOf('-');
        return dash < 1 ? null : new String[] { name.substring(0, dash), name.substring(dash + 1) };
    }

    /** The first field of a "//DO NOT MODIFY  " definition line, else "". */
    static String description(String source) {
        String first = source.split("\r?\n", 2)[0];
        String marker = "//DO NOT MODIFY";
        if (!first.startsWith(marker)) {
            return "";
        }
        String fields = first.substring(marker.length()).trim();
        int bar = fields.indexOf('|');
        return bar < 0 ? fields : fields.substring(0, bar);
    }

    private static String initObj(Connection con, String typeName, String name) throws SQLException {
        String[] type = typeOfName(typeName);
        if (type == null) {
            return "0\nUnknown type " + typeName;
        }
        String source = null;
        try (PreparedStatement ps = con.prepareStatement("SELECT SRC FROM OBJSRC WHERE TYPE = ? AND NAME = ?")) {
            ps.setString(1, type[0]);
            ps.setString(2, name);
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                source = rs.getString(1);
            }
        }
        if (source == null) {
            source = type[2] == null ? tableData(con, name) : dictionaryRow(con, type, name);
        }
        if (source == null) {
            return "0\n" + type[0] + " " + name + " not found";
        }
        return "1\n" + newTransfer(con, source) + "\n" + name + "." + type[1];
    }

    /** A new upload or download holding the data; its token. */
    private static String newTransfer(Connection con, String data) throws SQLException {
        try (PreparedStatement ps = con.prepareStatement(
                "INSERT INTO TRANSFER(DATA, POS) VALUES(?, 0)", Statement.RETURN_GENERATED_KEYS)) {
            ps.setString(1, data);
            ps.executeUpdate();
            ResultSet keys = ps.getGeneratedKeys();
            keys.next();
            return keys.getString(1);
        }
    }

    /** An object kept only in its dictionary table: its row, a "COLUMN: value" line each. */
    private static String dictionaryRow(Connection con, String[] type, String name) throws SQLException {
        String[] keys = splitName(type, name);
        if (keys == null) {
            return null;
        }
        String sql = "SELECT * FROM " + type[2] + " WHERE " + type[3] + " = ?"
                + (type[5] == null ? "" : " AND " + type[5] + " = ?");
        try (PreparedStatement ps = con.prepareStatement(sql)) {
            ps.setString(1, keys[1]);
            if (type[5] != null) {
                ps.setString(2, keys[0]);
            }
            ResultSet rs = ps.executeQuery();
            return rs.next() ? rows(rs, true) : null;
        }
    }

    /** A Data object: the rows of the table of that name, a line each, fields separated by tabs. */
    private static String tableData(Connection con, String table) throws SQLException {
        try (PreparedStatement ps = con.prepareStatement("SELECT FID FROM DBTBL1 WHERE FID = ?")) {
            ps.setString(1, table);
            if (!ps.executeQuery().next()) {
                return null;
            }
        }
        try (Statement st = con.createStatement()) {
            ResultSet rs = st.executeQuery("SELECT * FROM \"" + table + "\"");
            return rs.next() ? rows(rs, false) : "";
        } catch (SQLException e) {
            return null;
        }
    }

    private static String rows(ResultSet rs, boolean oneRow) throws SQLException {
        ResultSetMetaData md = rs.getMetaData();
        StringBuilder text = new StringBuilder();
        do {
            for (int i = 1; i <= md.getColumnCount(); i++) {
                Object value = rs.getObject(i);
                String shown = value instanceof Clob ? rs.getString(i) : String.valueOf(value == null ? "" : value);
                if (oneRow) {
                    text.append(md.getColumnName(i)).append(": ").append(shown).append("\n");
                } else {
                    text.append(i > 1 ? "\t" : "").append(shown);
                }
            }
            if (!oneRow) {
                text.append("\n");
            }
        } while (!oneRow && rs.next());
        return text.toString();
    }

    private static String retObj(Connection con, String token) throws SQLException {
        String data;
        int pos;
        try (PreparedStatement ps = con.prepareStatement("SELECT DATA, POS FROM TRANSFER WHERE TOKEN = ?")) {
            ps.setString(1, token);
            ResultSet rs = ps.executeQuery();
            if (!rs.next()) {
                return "0";
            }
            data = rs.getString(1);
            pos = rs.getInt(2);
        }
        int end = Math.min(data.length(), pos + CHUNK);
        boolean more = end < data.length();
        try (PreparedStatement ps = con.prepareStatement(more
                ? "UPDATE TRANSFER SET POS = ? WHERE TOKEN = ?" : "DELETE FROM TRANSFER WHERE TOKEN = ?")) {
            if (more) {
                ps.setInt(1, end);
            }
            ps.setString(more ? 2 : 1, token);
            ps.executeUpdate();
        }
        return (more ? "1" : "0") + data.substring(pos, end);
    }

    private static String words(Connection con, String kind) throws SQLException {
        try (PreparedStatement ps = con.prepareStatement("SELECT WORD FROM PSLWORD WHERE KIND = ? ORDER BY WORD")) {
            ps.setString(1, kind);
            ResultSet rs = ps.executeQuery();
            StringBuilder list = new StringBuilder();
            while (rs.next()) {
                list.append(list.length() > 0 ? "," : "").append(rs.getString(1));
            }
            return list.toString();
        }
    }

    /**
     * The stand-in compiler: plain checks, not PSL's compiler. Braces must pair up outside
     * strings and comments, and a string must close on its line. Each problem is four rows:
     * "Source:", the source line, the message, "Line: n in ROUTINE"; then a summary row.
     */
    static List<String> compile(String fileName, String source) {
        String routine = objectName(fileName);
        String[] lines = source.split("\r?\n", -1);
        List<int[]> problems = new ArrayList<>(); // {line, kind}: 0 unclosed string, 1 extra '}', 2 open '{'
        Deque<Integer> open = new ArrayDeque<>();
        boolean inComment = false;
        for (int n = 0; n < lines.length; n++) {
            String line = lines[n];
            for (int i = 0; i < line.length(); i++) {
                char c = line.charAt(i);
                if (inComment) {
                    if (line.startsWith("*/", i)) {
                        inComment = false;
                        i++;
                    }
                } else if (line.startsWith("/*", i)) {
                    inComment = true;
                    i++;
                } else if (line.startsWith("//", i)) {
                    break;
                } else if (c == '"') {
                    int close = line.indexOf('"', i + 1);
                    // "" inside a string is a quote
                    while (close >= 0 && close + 1 < line.length() && line.charAt(close + 1) == '"') {
                        close = line.indexOf('"', close + 2);
                    }
                    if (close < 0) {
                        problems.add(new int[] { n + 1, 0 });
                        break;
                    }
                    i = close;
                } else if (c == '{') {
                    open.push(n + 1);
                } else if (c == '}') {
                    if (open.isEmpty()) {
                        problems.add(new int[] { n + 1, 1 });
                    } else {
                        open.pop();
                    }
                }
            }
        }
        for (int line : open) {
            problems.add(new int[] { line, 2 });
        }
        problems.sort((a, b) -> a[0] - b[0]);
        List<String> rows = new ArrayList<>();
        for (int[] problem : problems) {
            String text = lines[problem[0] - 1];
            rows.add("Source: " + fileName);
            rows.add(text.trim().isEmpty() ? " " : text);
            rows.add(problem[1] == 0 ? "%PSL-E-UNCLOSEDSTR: String literal not closed"
                    : problem[1] == 1 ? "%PSL-E-UNBALBRACE: '}' without a block to close"
                    : "%PSL-E-UNBALBRACE: '{' not closed");
            rows.add("Line: " + problem[0] + " in " + routine);
        }
        rows.add("%PSL-I-LIST: " + problems.size() + " error(s) in " + routine);
        return rows;
    }
}
