/*
 * Maps an object type name to the database table, key column, description column and optional
 * filter column used to list or look up objects of that type. It also holds the name and extension
 * tables used for type lists and file filters. The constructor that takes a name fills key,
 * column, table and condition, or clears itemFound; callers test itemFound before building a
 * query. The other methods are lookups over allItems, listedItems and hasPrefixItems that match
 * ignoring case, except isHasPrefix, which is case-sensitive.
 */
package com.lanledor.profile.ide.utils;

import java.util.ArrayList;

public class DQObjectItem {

    // Set defult values used in list extraction
    public String key = new String("");
    public String column = new String("");
    public String table = new String("");
    public String condition = new String("");
    public String firstItem = new String("");
    public String extension = new String("");
    /**
     * Starts true and is set false only by the named constructor, for "Data" or an unrecognized
     * name.
     */
    public boolean itemFound = true;

    /**
     * Rows of display name and file extension, 18 in all. "Data" appears in two neighbouring rows,
     * with "G" and "DAT", so lookups that stop at the first match return the "G" row, and
     * getAllItemNames merges the pair.
     */
    public String[][] allItems =
            { { "Aggregate", "AGR" }, { "Batch", "BATCH" }, {
                    "Column", "COL" },
                    { "Data", "G" }, { "Data", "DAT" }, { "Executive", "EXC" },
                    { "Foreign Key", "FKY" }, { "Index", "IDX" },
                    { "Journal", "JFD" }, { "Lookup Doc", "LUD" }, {
                            "Pre Post Lib", "PPL" }, { "Procedure", "PROC" },
                    { "Query", "QRY" }, { "Record Map", "RMP" }, { "Report",
                            "RPT" }, { "Screen", "SCR" }, { "Table", "TBL" },
                    { "Trigger", "TRIG" } };

    /**
     * Same rows as allItems but with a single "Data" row, as the type lists show them. Indexes
     * differ from allItems after "Data": "Executive" is 5 in allItems but 4 here.
     */
    public String[][] listedItems =
            { { "Aggregate", "AGR" }, { "Batch", "BATCH" }, {
                    "Column", "COL" },
                    { "Data", "G" }, { "Executive", "EXC" },
                    { "Foreign Key", "FKY" }, { "Index", "IDX" },
                    { "Journal", "JFD" }, { "Lookup Doc", "LUD" }, {
                            "Pre Post Lib", "PPL" }, { "Procedure", "PROC" },
                    { "Query", "QRY" }, { "Record Map", "RMP" }, { "Report",
                            "RPT" }, { "Screen", "SCR" }, { "Table", "TBL" },
                    { "Trigger", "TRIG" } };

    // Object names that have an unmber at the beginning to separate them from
    // their tables
    public String[] hasPrefixItems =
            { "Column", "Foreign Key", "Index", "Journal", "Trigger" };

    /**
     * Fills only firstItem, with "Aggregate" from the first row of allItems; the query fields stay
     * empty and itemFound stays true.
     */
    public DQObjectItem() {
        this.firstItem = this.allItems[0][0];
    }

    /**
     * Matches item ignoring case, and a null item throws NullPointerException. "Export" is mapped
     * here although allItems has no row for it.
     */
    public DQObjectItem(String item) {

        if (item.equalsIgnoreCase("Aggregate")) {
            this.key = "AGID";
            this.column = "DES";
            this.table = "DBTBL22";
        } else if (item.equalsIgnoreCase("Batch")) {
            this.key = "BCHID";
            this.column = "DES";
            this.table = "DBTBL33";
        } else if (item.equalsIgnoreCase("Column")) {
            this.key = "DI";
            this.column = "DES";
            this.table = "DBTBL1D";
            // Column, Foreign Key, Index, Journal and Trigger set condition, the column that
            // DQObjectList.getList compares with the table name when getSecondCondition is true.
            this.condition = "FID";
        } else if (item.equalsIgnoreCase("Data")) {
            // "Data" is treated like an unknown name: no query fields are set.
            this.itemFound = false;

        } else if (item.equalsIgnoreCase("Export")) {
            this.key = "EXPID";
            this.column = "DESC";
            this.table = "DBTBL17";
        } else if (item.equalsIgnoreCase("Executive")) {
            this.key = "EXECID";
            this.column = "DES";
            this.table = "DBTBL3";
        } else if (item.equalsIgnoreCase("Foreign Key")) {
            this.key = "FKEYS";
            this.table = "DBTBL1F";
            this.condition = "FID";
            this.column = "TBLREF";
        } else if (item.equalsIgnoreCase("Index")) {
            this.key = "INDEXNM";
            this.column = "IDXDESC";
            this.table = "DBTBL8";
            this.condition = "FID";
        } else if (item.equalsIgnoreCase("Journal")) {
            this.key = "JRNID";
            this.column = "DES";
            this.table = "DBTBL9";
            this.condition = "PRITABLE";
        } else if (item.equalsIgnoreCase("Lookup Doc")) {
            this.key = "FID";
            this.column = "FDESC";
            this.table = "DBTBL12";
        } else if (item.equalsIgnoreCase("Pre Post Lib")) {
            this.key = "PID";
            this.column = "DESC";
            this.table = "DBTBL13";
        } else if (item.equalsIgnoreCase("Procedure")) {
            this.key = "PROCID";
            this.column = "DES";
            this.table = "DBTBL25";
        } else if (item.equalsIgnoreCase("Query")) {
            this.key = "QID";
            this.column = "DESC";
            this.table = "DBTBL4";
        } else if (item.equalsIgnoreCase("Record Map")) {
            this.key = "IDEXCH";
            this.column = "DES";
            this.table = "DBTBL16";
        } else if (item.equalsIgnoreCase("Report")) {
            this.key = "RID";
            this.column = "DESC";
            this.table = "DBTBL5H";
        } else if (item.equalsIgnoreCase("Screen")) {
            this.key = "SID";
            this.column = "DESC";
            this.table = "DBTBL2";
        } else if (item.equalsIgnoreCase("Table")) {
            this.key = "FID";
            this.column = "DES";
            this.table = "DBTBL1";
            this.condition = "TABLE";
        } else if (item.equalsIgnoreCase("Trigger")) {
            this.key = "TRGID";
            this.column = "DES";
            this.table = "DBTBL7";
            this.condition = "TABLE";
        } else {
            this.itemFound = false;
        }

    }

    /**
     * True for the five types whose list query also needs a table name. These are the same names
     * as hasPrefixItems, but here they are compared ignoring case.
     */
    public boolean getSecondCondition(String name) {
        if (name.equalsIgnoreCase("Column")
                || name.equalsIgnoreCase("Foreign Key")
                || name.equalsIgnoreCase("Index")
                || name.equalsIgnoreCase("Journal")
                || name.equalsIgnoreCase("Trigger")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True only for "Table" and "Column", ignoring case.
     */
    public boolean isTableFolderNeeded(String name) {
        if (name.equalsIgnoreCase("Table") || name.equalsIgnoreCase("Column")) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Returns the position of the first allItems row whose name matches the trimmed item, ignoring
     * case; "Data" gives 3 and "Executive" gives 5. An unmatched name also gives 0, the same as
     * "Aggregate".
     */
    public int getItemIndex(String item) {
        int index = 0;
        for (int i = 0; i < this.allItems.length; i++) {
            if (item.trim().equalsIgnoreCase(this.allItems[i][0])) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Same lookup against listedItems, whose indexes differ from allItems after "Data".
     */
    public int getListedItemIndex(String item) {
        // Returns 0 when no row matches, the same as "Aggregate"; "Executive" gives 4 here.
        int index = 0;
        for (int i = 0; i < this.listedItems.length; i++) {
            if (item.trim().equalsIgnoreCase(this.listedItems[i][0])) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Collects the names of allItems in order and drops neighbouring repeats, so the two "Data"
     * rows yield one entry and 17 names are returned.
     */
    public String[] getAllItemNames() {
        int count = this.allItems.length;
        String[] names = new String[count];
        for (int i = 0; i < count; i++) {
            names[i] = this.allItems[i][0];
        }
        return removeDuplicate(names);
    }

    /**
     * Drops a name only when it equals the name just before it, ignoring case; repeats that are
     * not next to each other are kept. Empty input gives an empty array.
     */
    private String[] removeDuplicate(String[] names) {
        ArrayList list = new ArrayList();
        for (int i = 0; i < names.length; i++) {
            // Do not add if last value was the same as current value
            if ((i <= 0) || (!names[i - 1].equalsIgnoreCase(names[i]))) {
                list.add(names[i]);
            }
        }
        String[] result = new String[list.size()];
        result = (String[]) list.toArray(result);

        return result;
    }

    /**
     * Returns 19 patterns: "*.*" first, then "*." plus each extension of allItems in order. Index
     * i+1 therefore belongs to allItems row i, and both "*.G" and "*.DAT" appear.
     */
    public String[] getAllItemExtension() {
        int count = this.allItems.length + 1;
        String[] extensions = new String[count];
        // First set default to "All"
        extensions[0] = "*.*";
        for (int i = 0; i < count - 1; i++) {
            extensions[i + 1] = "*." + this.allItems[i][1];
        }
        return extensions;
    }

    // Return extension by item name
    public String getItemExtension(String item) {
        // The loop does not stop at a match, so the last matching row wins: "Data" gives "DAT",
        // not "G". An unknown name gives an empty string.
        String ext = "";
        for (int i = 0; i < this.allItems.length; i++) {
            if (item.trim().equalsIgnoreCase(this.allItems[i][0])) {
                ext = this.allItems[i][1];
            }
        }
        return ext.toUpperCase();
    }

    // Return name by extension
    public String getItemType(String itemExt) {
        // Also keeps the last match, compared ignoring case, so "g" and "dat" both give "Data". An
        // unknown extension gives an empty string.
        String type = "";
        for (int i = 0; i < this.allItems.length; i++) {
            if (itemExt.trim().equalsIgnoreCase(this.allItems[i][1])) {
                type = this.allItems[i][0];
            }
        }
        return type;
    }

    /**
     * Uses exact, case-sensitive equals, unlike the other lookups here, so "Column" returns true
     * but "column" returns false.
     */
    public boolean isHasPrefix(String item) {
        for (int i = 0; i < this.hasPrefixItems.length; i++) {
            if (item.equals(this.hasPrefixItems[i])) {
                return true;
            }
        }
        return false;
    }
}
