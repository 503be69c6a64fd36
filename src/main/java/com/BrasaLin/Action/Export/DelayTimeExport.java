package com.BrasaLin.Action.Export;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ProcessAction;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSeries;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.Paintables.PaintableRegion;

import java.io.BufferedWriter;
import java.io.FileWriter;

public class DelayTimeExport extends ProcessAction {

    public boolean filterEnabled = false;
    public PaintableRegion filter = null;

    public String outputPath;
    public boolean ready = false;
    public double velocityLow = 3000;
    public double velocityMid = 6000;
    public double velocityHigh = 8000;
    public double datumOffset = 0;
    public double datumElevation = -600;

    protected DelayTimeSeries shotDelayTime = new DelayTimeSeries();
    protected DelayTimeSeries receiverDelayTime  = new DelayTimeSeries();
    HashMap_Integer shotIndexMap = new HashMap_Integer();
    HashMap_Integer receiverIndexMap = new HashMap_Integer();

    private static final String[] stringTable;

    // Decodes the string table: two length-prefixed blocks, each with its own key
    static {
        String[] table = new String[32]; java.util.Arrays.fill(table, "");
        int index = 0;
        String data = "";
        int length = "".length();
        char segment = '\u0004';
        int key = 104;
        boolean lastBlock = false;
        int idx = -1;
        while (data.length() > 0) {
            idx++;
            char[] chars = data.substring(idx, idx + segment).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                switch (i % 7) {
                    case 0:
                        chars[i] ^= key ^ 50;
                        break;
                    case 1:
                        chars[i] ^= key ^ 3;
                        break;
                    case 2:
                        chars[i] ^= key ^ 64;
                        break;
                    case 3:
                        chars[i] ^= key ^ 38;
                        break;
                    case 4:
                        chars[i] ^= key ^ 119;
                        break;
                    case 5:
                        chars[i] ^= key ^ 40;
                        break;
                    default:
                        chars[i] ^= key ^ 68;
                        break;
                }
            }
            table[index++] = new String(chars).intern();
            idx += segment;
            if (idx < length) {
                segment = data.charAt(idx);
                continue;
            }
            if (lastBlock) {
                break;
            }
            lastBlock = true;
            data = "";
            length = "".length();
            segment = '\n';
            idx = -1;
            key = 21;
        }
        stringTable = table;
    }

    @Override
    protected void reset() {
    }

    public DelayTimeExport() {
        isExport = true;
        title = stringTable[8];
        usesEnsembles = false;
        bufferSize = 512;
    }

    protected void applyDelayCorrection(Ensemble ensemble) {
        try {
            shotDelayTime.lastLayer = 2;
            shotDelayTime.velocities[0] = velocityLow;
            shotDelayTime.velocities[1] = velocityMid;
            shotDelayTime.velocities[2] = velocityHigh;

            receiverDelayTime.lastLayer = 2;
            receiverDelayTime.velocities[0] = velocityLow;
            receiverDelayTime.velocities[1] = velocityMid;
            receiverDelayTime.velocities[2] = velocityHigh;

            EnsembleHeaderDictionary dictionary = ensemble.dictionary();
            dictionary.getEntryIndex(stringTable[21], stringTable[10]);
            final int receiverElevationIndex = ensemble.dictionary().getEntryIndex(stringTable[23],
                    stringTable[16]);
            ensemble.dictionary().getEntryIndex(stringTable[24], stringTable[19]);
            final int shotElevationIndex = ensemble.dictionary().getEntryIndex(stringTable[0],
                    stringTable[6]);
            final int staticIndex = ensemble.dictionary().getEntryIndex(stringTable[7],
                    stringTable[3]);
            final int offsetIndex = ensemble.dictionary().getEntryIndex(stringTable[29], stringTable[28]);

            Column_Abstract header;
            float offset;
            double zs, zr;
            float t0 = 0;
            float t2;

            for(int i = 0; i < ensemble.traceCount(); i++) {
                header = ensemble.trace(i).header();

                offset = (float) header.getDouble(offsetIndex);
                zs = header.getDouble(shotElevationIndex) - datumOffset;

                shotDelayTime.thicknesses[0] = zs;
                shotDelayTime.thicknesses[1] = datumOffset-datumElevation;
                float ts1 = (float) shotDelayTime.delay(1);
                float ts2 = (float) shotDelayTime.delay(2);

                zr = header.getDouble(receiverElevationIndex) - datumOffset;
                receiverDelayTime.thicknesses[0] = zr;
                receiverDelayTime.thicknesses[1] = datumOffset-datumElevation;
                float tr1 = (float) receiverDelayTime.delay(1);
                float tr2 = (float) receiverDelayTime.delay(2);

                // minimum of the direct arrival and the refractions on the two deeper layers
                t0 = 1000.0F * offset / (float) velocityLow;
                t2 = 1000.0F * offset / (float) velocityMid + ts1 + tr1;
                t0 = Math.min(t0, t2);
                t2 = 1000.0F * offset / (float) velocityHigh + ts2 + tr2;
                t0 = Math.min(t0, t2);

                try {
                    header.putFloat(staticIndex, t0);
                } catch (Exception e) {
                    throw e;
                }
            }

        } catch(java.lang.Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void writeTable(BufferedWriter b, Table_Abstract st, String type, String tableIdentifier, HashMap_Integer imap) throws Exception {
        try {
            int s = st.column_indexOfColumn(tableIdentifier);
            st.column_indexOfColumn(stringTable[19]);
            int x = st.column_indexOfColumn(stringTable[15]),
                    y = st.column_indexOfColumn(stringTable[26]),
                    label = st.column_indexOfColumn(stringTable[6]),
                    e1 = st.column_indexOfColumn(stringTable[2]),
                    e2 = st.column_indexOfColumn(stringTable[22]),
                    e3 = st.column_indexOfColumn(stringTable[4]),
                    datum = -9999, datum2 = -9999;
            if(st.column_exists(stringTable[1])) {
                datum = st.column_indexOfColumn(stringTable[30]);
            }

            if(st.column_exists(stringTable[14])) {
                datum2 = st.column_indexOfColumn(stringTable[20]);
            }
            double xt, yt;
            boolean in = true;
            for(int i=0; i < st.row_count(); i++) {

                int t = st.getInt(i, s),
                        e = st.getInt(i, e1),
                        e2t = st.getInt(i, e2),
                        e3t = st.getInt(i, e3);
                xt = st.getDouble(i, x);
                yt = st.getDouble(i, y);

                // Filter
                if(filter != null && filterEnabled) {
                    in = filter.contains(xt, yt);
                }

                if(in) {
                    imap.put(t, i);
                    b.write(type);
                    b.write(Integer.toString(t) + " ");
                    b.write(Integer.toString(e) + " ");
                    b.write(Integer.toString(e2t) + " ");
                    b.write(Integer.toString(e3t) + " ");
                    b.write(st.getString(i, x) + " ");
                    b.write(st.getString(i, y) + " ");
                    b.write(st.getString(i, label) + " ");
                    if(datum >= 0) {
                        b.write(st.getString(i, datum) + " ");
                    } else {
                        b.write(stringTable[27]);
                    }
                    if(datum2 >= 0) {
                        b.write(st.getString(i, datum2) + " ");
                    } else {
                        b.write(stringTable[5]);
                    }
                    b.newLine();
                }

            }
        } catch(java.lang.Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }

    }

    @Override
    public boolean execute(IProgressMonitor mon) {
        try {
            RefractionContext p = RefractionContext.getInstance();

            BufferedWriter b = new BufferedWriter(new FileWriter(outputPath));

            Table_Abstract shotTable = p.shotTable();
            writeTable(b, shotTable, stringTable[31], stringTable[11], shotIndexMap);
            writeTable(b, p.receiverTable(), stringTable[13], stringTable[18], receiverIndexMap);

            ITraceTable tt = p.getTraceTableWrapper().traceTable();

            int s = tt.column_indexOfColumn(stringTable[9]),
                    r = tt.column_indexOfColumn(stringTable[12]),
                    t = tt.column_indexOfColumn(stringTable[25]);

            for(long i=0; i < tt.rowCount(); i++) {
                int st = tt.getInt(i, s);
                int rt = tt.getInt(i, r);
                float tm = tt.getFloat(i, t);
                if(tm > 0) {
                    if (shotIndexMap.containsKey(st) && receiverIndexMap.containsKey(rt)) {
                        b.write(stringTable[17]);
                        b.write(Integer.toString(st) + " ");
                        b.write(Integer.toString(rt) + " ");
                        b.write(Float.toString(tm));
                        b.newLine();
                    }
                }
                if(i%20000 == 0) {
                    mon.setPercentDone(100.0*i/tt.rowCount());
                }
            }
            b.close();
        } catch(java.lang.Exception e) {
            ExceptionMonitor.add(e);
            errorMessage = e.getMessage();
            failed = true;
            return false;
        }
        return true;
    }
}
