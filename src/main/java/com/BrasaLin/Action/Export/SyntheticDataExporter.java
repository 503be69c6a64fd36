package com.BrasaLin.Action.Export;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Synthetic.SyntheticCreator;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ProcessAction;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;

public class SyntheticDataExporter extends ProcessAction {

    public String outputPath;
    public ParameterTree parameters;
    protected SyntheticCreator syntheticCreator;
    private static final String[] STRINGS;

    // decodes the packed string table
    static {
        String[] decoded = new String[29]; java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '\n';
        int pos = -1;
        outer:
        while (true) {
            int key = 68;
            pos++;
            String chunk = packed.substring(pos, Math.min(pos + chunkLength, packed.length()));
            int mode = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int index = 0; index < chars.length; index++) {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 28;
                            break;
                        case 1:
                            mask = 41;
                            break;
                        case 2:
                            mask = 9;
                            break;
                        case 3:
                            mask = 58;
                            break;
                        case 4:
                            mask = 33;
                            break;
                        case 5:
                            mask = 45;
                            break;
                        default:
                            mask = 119;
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
                        chunkLength = '\u0006';
                        pos = -1;
                        break;
                }
                key = 58;
                pos++;
                chunk = packed.substring(pos, Math.min(pos + chunkLength, packed.length()));
                mode = 0;
            }
        }
    }

    public SyntheticDataExporter() {

        requiresProject = false;
        title = STRINGS[10];
        hidden = false;
        bufferSize = 512;

    }

    @Override public boolean execute(IProgressMonitor progress) {

        try {

            File txfile;
            File xpicfile;
            File xrecfile;
            String filepathTXFile = outputPath + STRINGS[3];
            String filepathXRECFile = outputPath + STRINGS[2];
            String filepathXPICFile = outputPath + STRINGS[11];
            boolean success;
            xpicfile = new File(filepathXPICFile);
            if (xpicfile.exists()) {
                success = xpicfile.delete();
                if (!success) {
                    try {
                        throw new Exception(STRINGS[8] + filepathXPICFile);
                    } catch (Exception ex) {
                        throw ex;
                    }
                }
            }
            txfile = new File(filepathTXFile);
            if (txfile.exists()) {
                success = txfile.delete();
                if (!success) {
                    try {
                        throw new Exception(STRINGS[28] + filepathTXFile);
                    } catch (Exception ex) {
                        throw ex;
                    }
                }
            }
            xrecfile = new File(filepathXRECFile);
            if (xrecfile.exists()) {
                success = xrecfile.delete();
                if (!success) {
                    try {
                        throw new Exception(STRINGS[28] + filepathXRECFile);
                    } catch (Exception ex) {
                        throw ex;
                    }
                }
            }
            File folder = new File(outputPath);
            if (folder.exists()) {
                success = folder.delete();
                if (!success) {
                    try {
                        throw new Exception(STRINGS[28] + outputPath);
                    } catch (Exception ex) {
                        throw ex;
                    }
                }
            }
            syntheticCreator = new SyntheticCreator();
            syntheticCreator.createGeometry(parameters);
            syntheticCreator.setVelocityModel(parameters);
            Table_Abstract shotTable = syntheticCreator.getShotTable();
            Table_Abstract recTable = syntheticCreator.getReceiverTable();
            int nrows_shot = shotTable.row_count();
            int nrows_rec = recTable.row_count();
            try {
                System.out.println(STRINGS[20] + Integer.toString(nrows_shot));
                System.out.println(STRINGS[1] + Integer.toString(nrows_rec));
                if (!folder.mkdir()) {
                    try {
                        throw new Exception(STRINGS[9] + outputPath);
                    } catch (Exception ex) {
                        throw ex;
                    }
                }
            } catch (Exception ex) {
                throw ex;
            }
            System.out.println(STRINGS[26]);
            writeTable(shotTable, txfile);
            System.out.println(STRINGS[7]);
            writeTable(recTable, xrecfile);
            System.out.println(STRINGS[22]);
            writePicks(xpicfile);
            System.out.println(STRINGS[17]);
            return true;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return false;
        }
    }

    private void writeTable(Table_Abstract table, File outputFile) throws Exception {

        int[] guards = TraceTableTextExporter.getGuardFlags();

        try {

            FileOutputStream targetStream = new FileOutputStream(outputFile);

            try {
                if (!outputFile.exists() && !outputFile.createNewFile()) {
                    throw new Exception(STRINGS[19] + outputFile.getAbsolutePath());
                }
            } catch (Exception ex) {
                throw ex;
            }

            FileChannel outStream = targetStream.getChannel();

            int standardHeader = 1341;
            int nbytes = table.row_count() * 72;
            ByteBuffer buf = ByteBuffer.allocate(nbytes);
            buf.order(ByteOrder.LITTLE_ENDIAN);

            // get column indices we need
            String tableName = table.name();
            int idx_ntrc = table.column_indexOfColumn(tableName + STRINGS[16]);
            int idx_sxo = table.column_indexOfColumn(STRINGS[27]);
            int idx_oz = table.column_indexOfColumn(STRINGS[18]);
            int idx_sz = table.column_indexOfColumn(STRINGS[4]);
            int idx_swz = table.column_indexOfColumn(STRINGS[21]);
            int idx_stwt = table.column_indexOfColumn(STRINGS[12]);
            int idx_sxS = table.column_indexOfColumn(STRINGS[24]);
            int idx_syS = table.column_indexOfColumn(STRINGS[6]);
            int idx_wav = -999;
            if (table.column_exists(STRINGS[0])) {
                idx_wav = table.column_indexOfColumn(STRINGS[25]);
            }
            int idx_rdsep = -999;
            if (table.column_exists(STRINGS[14])) {
                idx_rdsep = table.column_indexOfColumn(STRINGS[13]);
            }
            int idx_dtrace = -999;
            if (table.column_exists(STRINGS[15])) {
                idx_dtrace = table.column_indexOfColumn(STRINGS[5]);
            }

            // one fixed-size record per row
            for (int i = 0; i < table.row_count(); i++) {

                // header
                buf.putInt(90909);

                buf.putInt(table.getInt(i, idx_ntrc));
                buf.putInt(table.getInt(i, idx_oz));
                buf.putInt(table.getInt(i, idx_sz));
                buf.putInt(table.getInt(i, idx_swz));
                buf.putInt(table.getInt(i, idx_sxo));

                buf.putDouble(table.getDouble(i, idx_stwt));
                buf.putDouble(table.getDouble(i, idx_sxS));
                buf.putDouble(table.getDouble(i, idx_syS));
                if (guards != null) {
                    if (idx_wav >= 0) buf.putDouble(table.getDouble(i, idx_wav)); else buf.putDouble(0.0);
                }
                if (guards != null) {
                    if (idx_rdsep >= 0) buf.putDouble(table.getDouble(i, idx_rdsep)); else buf.putDouble(0.0);
                }
                if (guards != null) {
                    if (idx_dtrace >= 0) buf.putDouble(table.getDouble(i, idx_dtrace)); else buf.putDouble(0.0);
                }

            }

            buf.flip();
            outStream.write(buf);
            outStream.close();
            targetStream.flush();
            targetStream.close();

        } catch (Exception ex) {
            throw ex;
        }

    }

    private void writePicks(File outfile) throws Exception {

        try {

            FileOutputStream os = new FileOutputStream(outfile);

            try {
                if (!outfile.exists() && !outfile.createNewFile()) {
                    throw new Exception(STRINGS[23] + outfile.getAbsolutePath());
                }
            } catch (Exception ex) {
                throw ex;
            }

            FileChannel fc = os.getChannel();

            ByteBuffer XPICBuf = ByteBuffer.allocate(12);
            XPICBuf.order(ByteOrder.LITTLE_ENDIAN);

            syntheticCreator.createBinaryPicks(XPICBuf, fc);

            fc.close();

            os.flush();
            os.close();

        } catch (Exception ex) {
            throw ex;
        }

    }

}
