package com.BrasaLin.Action.Export;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ProcessAction;
import com.BrasaLin.Refraction.RefractionContext;

import java.io.BufferedWriter;
import java.io.FileWriter;

public class TraceTableTextExporter extends ProcessAction {

    // shared guard array, set during class initialisation
    private static int[] guardFlags;
    private static final String[] STRINGS;

    // decodes the packed string table
    static {
        String[] decoded = new String[10]; java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        int[] initialFlags = new int[5];
        char chunkLength = '\u0005';
        setGuardFlags(initialFlags);
        int pos = -1;
        outer:
        while (true) {
            int key = 27;
            pos++;
            String chunk = packed.substring(pos, Math.min(pos + chunkLength, packed.length()));
            int mode = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int index = 0; index < chars.length; index++) {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 124;
                            break;
                        case 1:
                            mask = 20;
                            break;
                        case 2:
                            mask = 21;
                            break;
                        case 3:
                            mask = 109;
                            break;
                        case 4:
                            mask = 75;
                            break;
                        case 5:
                            mask = 31;
                            break;
                        default:
                            mask = 39;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                }
                String value = new String(chars).intern();
                switch (mode) {
                    case 0:
                        decoded[count++] = value;
                        if ((pos += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(pos);
                            break;
                        }
                        STRINGS = decoded;
                        break outer;
                    default:
                        decoded[count++] = value;
                        if ((pos += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(pos);
                            continue outer;
                        }
                        packed = "";
                        packedLength = "".length();
                        chunkLength = '\u0004';
                        pos = -1;
                        break;
                }
                key = 29;
                pos++;
                chunk = packed.substring(pos, Math.min(pos + chunkLength, packed.length()));
                mode = 0;
            }
        }
    }

    public TraceTableTextExporter() {

        requiresProject = true;
        title = STRINGS[6];
        hidden = false;
        bufferSize = 512;

    }

    @Override protected void reset() {}

    @Override public boolean execute(IProgressMonitor progress) {

        int[] guards = getGuardFlags();

        try {

            String fileName = parameters.string_get(STRINGS[7], STRINGS[0]);

            RefractionContext context = RefractionContext.getInstance();

            ITraceTable targetTable = context.getTraceTableWrapper().traceTable();

            String path = Tools_FileSystem.confirmSubDirectoryExists(context.projectPath(), STRINGS[1]);
            String filepath = path + "" + fileName + STRINGS[8];

            progress.setMessage_Level1(STRINGS[9]);

            BufferedWriter output = new BufferedWriter(new FileWriter(filepath));

            // write header
            for (int i = 0; i < targetTable.column_count(); i++) {
                if (guards == null || i >= 1) output.write("");
                String columnName = targetTable.column_name(i);
                if (targetTable.column_type(i) == DataType.Int) columnName += STRINGS[4];
                if (targetTable.column_type(i) == DataType.Float) columnName += STRINGS[5];
                if (targetTable.column_type(i) == DataType.Double) columnName += STRINGS[2];
                if (targetTable.column_type(i) == DataType.Long) columnName += STRINGS[3];
                output.write(columnName);
            }
            output.newLine();

            // write data
            for (long i = 0; i < targetTable.rowCount(); i++) {
                for (int j = 0; j < targetTable.column_count(); j++) {
                    if (guards == null || j >= 1) output.write("");
                    output.write(targetTable.getString(i, j));
                }
                output.newLine();
                if (i % 1000 == 0) {
                    double percentDone = 100.0 * i / (targetTable.rowCount() + 1);
                    progress.setPercentDone(percentDone);
                }
            }
            output.close();

            return true;

        } catch (Exception ex) {

            ExceptionMonitor.add(ex);
            errorMessage = ex.getMessage();
            failed = true;
            return false;

        }

    }

    public static void setGuardFlags(int[] flags) {
        TraceTableTextExporter.guardFlags = flags;
    }

    public static int[] getGuardFlags() {
        return guardFlags;
    }

}
