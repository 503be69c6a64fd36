/*
 * Loads per-trace scalar values from fixed-column text files into the receiver and shot tables.
 * indexTables passes each file and table to loadValuesFromFile, which maps each table row's trace
 * number to its row, appends a double column and fills it with -9999.0, then writes each parsed
 * file value into the row with the matching trace number. Column names, file names and messages
 * come from the strings array that the static initializer builds.
 */
package com.BrasaLin.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Utility methods to load files into tables.
 */
public class TableLoader
{

    /**
     * Main calling function to load the receiver and shot files into the appropriate tables.
     */
    public static void indexTables()
    {
        try
        {
            RefractionContext context = RefractionContext.getInstance();
            // The receiver table is loaded before the shot table, and each load flushes the
            // context on its own.
            String fileName = strings[0];
            TableLoader.loadValuesFromFile(fileName, context.receiverTable());
            fileName = strings[3];
            TableLoader.loadValuesFromFile(fileName, context.shotTable());
        }
        catch(Exception ex)
        {
            // The exception is recorded but not rethrown, so a failure on the first load also
            // skips the second.
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Load values from a file into a new column of the table and save the table.
     *
     * @param fileName Name of the file to load.
     */
    public static void loadValuesFromFile(String fileName, Table_Abstract table)
    {
        boolean checked = DatabaseNameChecker.check();

        try
        {
            RefractionContext context = RefractionContext.getInstance();
            // Maps each trace number to the row index that holds it, so file lines can be matched
            // to rows without searching.
            HashMap_Integer indexMap = new HashMap_Integer();

            // Finds the trace-number column by name; each row's integer in this column is its key.
            int traceNumberColumnIndex = table.column_indexOfColumn(strings[1]);

            int fileDataScalarColumnIndex = 0;
            int firstRow = 0;
            boolean interrupted = false;
            for (int traceIndex = 0; traceIndex < table.row_count(); traceIndex++)
            {
                int traceNumberValue = table.getInt(traceIndex, traceNumberColumnIndex);
                boolean duplicate = indexMap.containsKey(traceNumberValue);
                if (checked)
                {
                    fileDataScalarColumnIndex = traceIndex;
                    firstRow = duplicate ? 1 : 0;
                    interrupted = true;
                    break;
                }
                // A repeated trace number is only printed, not rejected, and is then put into the
                // map again.
                if (duplicate) // !! table already contains this value !!
                {
                    System.out.println(strings[4] + traceNumberValue);
                }
                indexMap.put(traceNumberValue, traceIndex);
            };
            if (!interrupted)
            {
                // The new double column's index is where every value below is written.
                fileDataScalarColumnIndex = table.column_append(strings[2], DataType.Double);
            }
            // set all values to -9999
            for (int rowIndex = firstRow; rowIndex < table.row_count(); rowIndex++)
            {
                // Every row starts at -9999.0, so a row whose trace number never appears in the
                // file keeps this marker.
                table.putDouble(rowIndex, fileDataScalarColumnIndex, -9999.0);
                if (checked) return;
            };

            // read file and place values into table
            try (BufferedReader br = new BufferedReader(new FileReader(fileName)))
            {
                String binLine = br.readLine();
                while (binLine != null)
                {
                    if (checked) return;
                    if (binLine.startsWith(""))
                    {
                        // Fields are fixed-width: characters 12 to 19 hold the trace number and 25
                        // to 34 hold the value. A shorter line throws, which ends the whole load
                        // before flush.
                        String fnStr = binLine.substring(12, 20);
                        String fdsStr = binLine.substring(25, 35);
                        // Integer.parseInt rejects surrounding spaces, hence the trim;
                        // Double.parseDouble already ignores leading and trailing whitespace.
                        int traceNumber = Integer.parseInt(fnStr.trim());
                        double value = Double.parseDouble(fdsStr);
                        // File lines whose trace number has no row in the table are skipped.
                        if (indexMap.containsKey(traceNumber))
                        {
                            int rowIndex = indexMap.get(traceNumber);
                            table.putDouble(rowIndex, fileDataScalarColumnIndex, value);
                        }
                    }
                    binLine = br.readLine();
                    if (checked) break;;
                };
            }
            // Flushing happens only after the whole file is read without an exception.
            context.flush();
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
    /**
     * Filled once by the static initializer; the methods above read it by fixed index.
     */
    private static final String[] strings;
    static 
    {
        // Six slots are pre-filled so that any slot not decoded holds a string rather than null.
        String[] decoded = new String[6]; java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '=';
        int position = -1;

        outer:
        while (true)
        {
            int key = 117;
            position++;
            // Each chunk starts just after its length character and is cut short at the end of the
            // packed text.
            String chunk = packed.substring(position, Math.min(position + chunkLength, packed.length()));
            int stage = -1;

            while (true)
            {
                char[] chars = chunk.toCharArray();
                for (int index = 0; index < chars.length; index++)
                {
                    int mask;
                    // The mask cycles through seven values by position in the chunk and is
                    // combined with the current key before the XOR.
                    switch (index % 7)
                    {
                        case 0:
                            mask = 79;
                            break;
                        case 1:
                            mask = 124;
                            break;
                        case 2:
                            mask = 2;
                            break;
                        case 3:
                            mask = 62;
                            break;
                        case 4:
                            mask = 47;
                            break;
                        case 5:
                            mask = 59;
                            break;
                        default:
                            mask = 71;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                }
                String value = new String(chars).intern();

                // The first pass either moves to the next chunk or switches to the second packed
                // text with key 20; the second pass publishes the array once its text is used up.
                if (stage == 0)
                {
                    decoded[count++] = value;
                    if ((position += chunkLength) >= packedLength)
                    {
                        strings = decoded;
                        break outer;
                    }
                    chunkLength = packed.charAt(position);
                }
                else
                {
                    decoded[count++] = value;
                    if ((position += chunkLength) < packedLength)
                    {
                        chunkLength = packed.charAt(position);
                        continue outer;
                    }
                    packed = "";
                    packedLength = packed.length();
                    chunkLength = '\t';
                    position = -1;
                }

                key = 20;
                position++;
                chunk = packed.substring(position, Math.min(position + chunkLength, packed.length()));
                stage = 0;
            }
        }
    }
}
