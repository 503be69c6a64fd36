package com.BrasaLin.JDBC;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.sql.Types;
import java.util.ArrayList;

/**
 * Static helpers shared by the PECOS JDBC backends: reading a setting,
 * selecting a backend, exporting tables to CSV and mapping between PECOS
 * data types and JDBC type codes.
 */
public class JdbcUtil {

    /**
     * Reads a parameter tree file and returns a fixed parameter string from it.
     *
     * @param prefix_PecosTree_local Prefix applied to the parameter file name
     * @return String value found in the parameter tree, or a fallback value when it cannot be read
     */
    public static String readSetting(final String prefix_PecosTree_local) {
        String str_return;
        try {
            String str_file = prefix_PecosTree_local + strings[33];
            ParameterTree par_tree_local = new ParameterTree();
            par_tree_local.read(str_file);
            str_return = par_tree_local.string_get(strings[25], strings[23]);
        } catch (final Exception e) {
            ExceptionMonitor.add(e);
            str_return = strings[28];
        }
        return str_return;
    }

    /**
     * Creates the database connection object for the requested backend.
     *
     * @param strConnectionMode Requested backend name
     * @param readOnly_local True when a read only connection is requested (only used by one backend)
     * @param str_DB_local Connection/database string passed to the backend constructor
     * @return Matching database source, or null when the backend is unsupported
     */
    public static DatabaseConnection createSource(String strConnectionMode, boolean readOnly_local, String str_DB_local) {
        try {
            if (strConnectionMode.equalsIgnoreCase(strings[31]))
                return new ElementCollection(readOnly_local, str_DB_local);

            else if (strConnectionMode.equalsIgnoreCase(strings[28]))
                return new ModelListener(readOnly_local, str_DB_local);

            // Repeats the previous check, so this branch is never taken
            else if (strConnectionMode.equalsIgnoreCase(strings[28]))
                return new ModelListener(readOnly_local, str_DB_local);

            else if (strConnectionMode.equalsIgnoreCase(strings[21]))
                return new ElementHandle(readOnly_local, str_DB_local);

            else if (strConnectionMode.equalsIgnoreCase(strings[9])) {

                // If a read only connection was requested ...
                if (readOnly_local)
                    return new AccessSource(str_DB_local);

                    // Else a read-write connection was requested ...
                else
                    return new TextSource(str_DB_local);
            } else
                return null;
        } catch (final Exception e) {

            // Add the exception to the current exception monitor
            ExceptionMonitor.add(e);
            return null;
        }
    }

    /**
     * Exports two selected tables of the supplied connection to CSV.
     *
     * <p>Only the tables whose names match the two selected names are exported.
     * Optional columns are added to the select statement when the table has them.
     * Nothing is exported while the shared string table has not been set.</p>
     *
     * @param dbObject Source connection whose tables should be exported
     * @param tablePrefix Not used by this method
     * @param outputDirectory Directory that receives one CSV file per exported table
     * @param overwrite True to replace existing CSV files
     */
    public static void exportTables(DatabaseConnection dbObject, String tablePrefix, String outputDirectory, boolean overwrite) {

        // Shared string table; the export stops when it has not been set
        String[] strings_local = JdbcUtil.getCachedStrings();
        try {
            // Create a select statement which can be used for several tables
            final String str_select_base = strings[22];

            // Export data from the database
            ArrayList<String> str_ary_tables = dbObject.listTableNames();
            for (String table_current : str_ary_tables) {

                if (strings_local == null) return;

                // If the current table is one of the two exported tables ...
                if (table_current.equalsIgnoreCase(strings[6]) || table_current.equalsIgnoreCase(strings[36])) {

                    String path_CSV = outputDirectory + "" + table_current + strings[42];

                    // If the CSV file doesn't exist or an overwrite is requested ...
                    if (overwrite || !Tools_FileSystem.exists_file(path_CSV)) {

                        // Append each optional column the table has ...
                        String str_select_manifest = str_select_base;
                        if (dbObject.hasColumn(table_current, strings[26]))
                            str_select_manifest = str_select_manifest + strings[35];

                        if (dbObject.hasColumn(table_current, strings[13]))
                            str_select_manifest = str_select_manifest + strings[15];

                        if (dbObject.hasColumn(table_current, strings[12]))
                            str_select_manifest = str_select_manifest + strings[40];

                        if (dbObject.hasColumn(table_current, strings[1]))
                            str_select_manifest = str_select_manifest + strings[27];

                        if (dbObject.hasColumn(table_current, strings[10]))
                            str_select_manifest = str_select_manifest + strings[20];

                        if (dbObject.hasColumn(table_current, strings[0]))
                            str_select_manifest = str_select_manifest + strings[7];

                        str_select_manifest = str_select_manifest + strings[30] + table_current;

                        // Execute the select statement and load resulting data into a text table
                        try {
                            Table_Abstract myTable = dbObject.queryTable(table_current, str_select_manifest, 1000000000);
                            System.out.println(strings[44] + table_current + strings[16] + myTable.row_count());
                            myTable.exportCSV(path_CSV);
                        } catch (final Exception e) {

                            // Stack the exception ...
                            e.printStackTrace();
                        }
                    }
                }
            }

        } catch (final Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Appends the SQL type name for a PECOS data type.
     *
     * @param prefix_str Existing column definition prefix
     * @param p_var_type PECOS data type to convert
     * @return Existing prefix plus the SQL type name, or a fallback value on error
     */
    public static String appendSqlType(String prefix_str, final DataType p_var_type) {
        String str_sql;
        try {
            int jdbcType = toJdbcType(p_var_type);
            if (jdbcType == Types.BIGINT)
                str_sql = prefix_str + strings[11];
            else if (jdbcType == Types.BOOLEAN)
                str_sql = prefix_str + strings[43];
            else if (jdbcType == Types.SMALLINT)
                str_sql = prefix_str + strings[8];
            else if (jdbcType == Types.INTEGER)
                str_sql = prefix_str + strings[29];
            else if (jdbcType == Types.VARCHAR)
                str_sql = prefix_str + strings[4];
            else if (jdbcType == Types.DOUBLE)
                str_sql = prefix_str + strings[2];
            else if (jdbcType == Types.FLOAT)
                str_sql = prefix_str + strings[18];
            else
                str_sql = prefix_str + strings[39];
        } catch (final Exception e) {
            ExceptionMonitor.add(e);
            str_sql = strings[19];
        }
        return str_sql;
    }

    /**
     * Converts a JDBC type code to a short SQL type name.
     *
     * @param type JDBC type code
     * @return SQL type name, or a default name when the type is unsupported
     */
    public static String sqlTypeName(final int type) {
        String str_return;

        try {
            if (type == Types.BIGINT)
                str_return = strings[17];
            else if (type == Types.BOOLEAN)
                str_return = strings[32];
            else if (type == Types.SMALLINT)
                str_return = strings[24];
            else if (type == Types.INTEGER)
                str_return = strings[37];
            else if (type == Types.VARCHAR)
                str_return = strings[14];
            else if (type == Types.DOUBLE)
                str_return = strings[38];
            else if (type == Types.FLOAT)
                str_return = strings[41];
            else
                str_return = strings[34];
        } catch (final Exception e) {

            // Add the exception to the current exception monitor
            ExceptionMonitor.add(e);
            str_return = strings[3];
        }
        return str_return;
    }

    /**
     * Maps a PECOS data type to the JDBC type used in JDBC backends.
     *
     * @param p_var_type PECOS data type
     * @return JDBC type code
     * @throws Exception When the data type does not have a supported mapping
     */
    public static int toJdbcType(final DataType p_var_type) throws Exception {
        if (p_var_type == DataType.Bool) return Types.BOOLEAN;
        if (p_var_type == DataType.Short) return  Types.SMALLINT;
        if (p_var_type == DataType.Int) return  Types.INTEGER;
        if (p_var_type == DataType.Long) return  Types.BIGINT;
        if (p_var_type == DataType.Float) return  Types.FLOAT;
        if (p_var_type == DataType.Double) return  Types.DOUBLE;
        if (p_var_type == DataType.Text) return  Types.VARCHAR;
        throw new Exception(strings[5]);
    }

    /**
     * Maps a JDBC type code to a PECOS data type; unknown codes map to text.
     *
     * @param type JDBC type code
     * @return PECOS data type
     * @throws Exception Declared for callers
     */
    public static DataType fromJdbcType(final int type) throws Exception {
        if (type == Types.BIGINT) return DataType.Long;
        if (type == Types.BOOLEAN) return DataType.Bool;
        if (type == Types.DOUBLE) return DataType.Double;
        if (type == Types.FLOAT) return DataType.Float;
        if (type == Types.REAL) return DataType.Float;
        if (type == Types.INTEGER) return DataType.Int;
        if (type == Types.SMALLINT) return DataType.Short;
        if (type == Types.VARCHAR) return DataType.Text;
        return DataType.Text;
    }

    /**
     * Sets the shared string table used by the static helpers.
     *
     * @param values String table
     */
    public static void setCachedStrings(String[] values) {
        cachedStrings = values;
    }

    /**
     * Returns the shared string table.
     *
     * @return Shared string table, or {@code null} if it has not been set
     */
    public static String[] getCachedStrings() {
        return cachedStrings;
    }

    private static String[] cachedStrings;
    private static final String[] strings;

    static {
        char[] buffer, buffer_obf;
        String str_in = "";
        String[] strings_local = new String[45]; java.util.Arrays.fill(strings_local, "");
        int length_buffer, length_str_in = str_in.length(), index_str_out = 0, key = 110;
        int index_str_in = -1, length_pivot = 10;
        boolean last_block = false;
        setCachedStrings(new String[1]);

        // The table is stored in two encoded blocks; within a block every chunk
        // after the first one is preceded by its length
        while (true) {
            index_str_in++;
            buffer = str_in.substring(index_str_in, Math.min(index_str_in + length_pivot, str_in.length())).toCharArray();
            length_buffer = buffer.length;
            buffer_obf = new char[length_buffer];

            for (int i = 0; i < length_buffer; i++) {
                int pad = key;
                switch (i % 7) {
                    case 0:
                        pad = pad ^ 30;
                        break;
                    case 1:
                        pad = pad ^ 27;
                        break;
                    case 2:
                        pad = pad ^ 11;
                        break;
                    case 3:
                        pad = pad ^ 89;
                        break;
                    case 4:
                        pad = pad ^ 3;
                        break;
                    case 5:
                        pad = pad ^ 121;
                        break;
                    default:
                        pad = pad ^ 31;
                        break;
                }
                buffer_obf[i] = (char)(buffer[i] ^ pad);
            }

            strings_local[index_str_out++] = new String(buffer_obf).intern();
            index_str_in += length_pivot;
            if (index_str_in < length_str_in) {
                length_pivot = str_in.charAt(index_str_in);
            } else if (last_block) {
                break;
            } else {
                // Switch to the second block
                last_block = true;
                str_in = "";
                length_str_in = str_in.length();
                length_pivot = 23;
                index_str_in = -1;
                key = 50;
            }
        }
        strings = strings_local;
    }

}
