package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ProcessAction;
import com.BrasaLin.Geometry.EnsembleHeaderTable;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Date;

public class SegyImportAction extends ProcessAction {
    protected String baseDir = "";
    protected String outputName = "";
    protected String outputDir = "";
    protected String traceTablePath = "";

    protected ArrayList<String> fileNames = null;
    protected ArrayList<Segy> segyFiles = new ArrayList<Segy>();

    protected long totalTraces = 0;
    protected long tracesDone = 0;

    protected Segy_Dictionary segyDictionary = new Segy_Dictionary();
    protected boolean strictHeaders = true;

    protected Table_Abstract traceHeaderTable = new Table_Memory();
    protected EnsembleHeaderTable geometry;

    protected Table_Abstract ensembleTable = new Table_Memory();
    protected int ensembleIdColumn;
    protected int fileNameColumn;
    protected int fileDirColumn;

    protected TraceTable_Huge traceTable;
    protected long appendedCount = 0;
    protected int ensembleNumber = 999;


    protected long limit = 999;

    protected double binSize = 25.0;
    protected ArrayList<Bin> countBins = new ArrayList<Bin>();
    protected ArrayList<Bin> sumBins = new ArrayList<Bin>();

    private static final String[] STRINGS;

    // Decodes the packed string table when the class is loaded.
    static {
        String[] decoded = new String[64]; java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int partLength = '\u0006';
        int position = -1;
        int key = 117;
        boolean lastBlock = false;

        while (packed.length() > 0) {
            position++;
            char[] chars = packed.substring(position, position + partLength).toCharArray();

            for (int i = 0; i < chars.length; i++) {
                int mask;

                switch (i % 7) {
                    case 0:
                        mask = 4;
                        break;
                    case 1:
                        mask = 105;
                        break;
                    case 2:
                        mask = 10;
                        break;
                    case 3:
                        mask = 126;
                        break;
                    case 4:
                        mask = 114;
                        break;
                    case 5:
                        mask = 98;
                        break;
                    default:
                        mask = 107;
                        break;
                }

                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }

            decoded[count++] = new String(chars).intern();
            position += partLength;

            if (position < packedLength) {
                partLength = packed.charAt(position);
                continue;
            }

            if (lastBlock) {
                break;
            }

            lastBlock = true;
            packed = "";
            packedLength = packed.length();
            partLength = '\u001d';
            position = -1;
            key = 37;
        }

        STRINGS = decoded;
    }

    public SegyImportAction() {
        super();

        title = STRINGS[1];
        bufferSize = 1024;
    }


    @Override
    protected void reset() {
    }


    protected boolean initTables() {
        try {
            ensembleTable.setName(STRINGS[58]);
            ensembleIdColumn = ensembleTable.column_append(STRINGS[12], DataType.Int);
            fileNameColumn = ensembleTable.column_append(STRINGS[2], DataType.Text);
            fileDirColumn = ensembleTable.column_append(STRINGS[41], DataType.Text);

            traceTablePath = Tools_FileSystem.confirmSubDirectoryExists(outputDir, STRINGS[33]);

            traceHeaderTable.setName(STRINGS[51]);
            geometry = new EnsembleHeaderTable(traceHeaderTable, strictHeaders);
            geometry.includeAll = true;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            errorMessage = ex.getMessage();
            failed = true;
            return false;
        }


        return true;
    }


    protected boolean loadSegyFiles() {
        try {
            if (!parameters.stringList_exists(STRINGS[53])) {
                errorMessage = STRINGS[62];
                failed = true;
                return false;
            }

            fileNames = parameters.stringList_get(STRINGS[58]);

            for (String path : fileNames) {
                Segy segy = new Segy();
                segy.setFileName(path);

                boolean ok = segy.isFileOK();

                if (ok) {
                    segy.setSegyDictionary(segyDictionary);
                    segyFiles.add(segy);

                    totalTraces += segy.traceCount();
                }
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            errorMessage = ex.getMessage();
            failed = true;
            return false;
        }

        int compareResult = Long.compare(totalTraces, 1L);

        if (compareResult < 0) {
            errorMessage = STRINGS[11];
            failed = true;
            return false;
        }


        return true;
    }


    protected boolean checkOutputPath() {
        try {
            if (!parameters.string_exists(STRINGS[40])) {
                errorMessage = STRINGS[44];
                failed = true;
                return false;
            }

            baseDir = parameters.string_get(STRINGS[46]);

            if (!Tools_FileSystem.exists_path(baseDir)) {
                errorMessage = STRINGS[18];
                failed = true;
                return false;
            }

            outputDir = baseDir + "" + outputName;

            if (Tools_FileSystem.exists_path(outputDir)) {
                errorMessage = STRINGS[6];
                failed = true;
                return false;
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            errorMessage = ex.getMessage();
            failed = true;
            return false;
        }


        return true;
    }


    protected boolean validateDictionary() {
        try {
            strictHeaders = parameters.bool_get(STRINGS[45], true);

            if (!parameters.string_exists(STRINGS[15])) {
                errorMessage = STRINGS[4];
                failed = true;
                return false;
            }

            String dictionaryPath = parameters.string_get(STRINGS[47]);

            segyDictionary.setOpenFileName(dictionaryPath);

            if (!segyDictionary.isFileNameValid()) {
                errorMessage = STRINGS[54];
                failed = true;
                return false;
            }

            if (!segyDictionary.hasEntry(STRINGS[8], STRINGS[17])) {
                errorMessage = STRINGS[59];
                failed = true;
                return false;
            }

            if (strictHeaders) {
                if (!segyDictionary.hasEntry(STRINGS[30], STRINGS[51])) {
                    errorMessage = STRINGS[55];
                    failed = true;
                    return false;
                }
            } else {
                if (!segyDictionary.hasEntry(STRINGS[51], STRINGS[56])) {
                    errorMessage = STRINGS[7];
                    failed = true;
                    return false;
                }

                if (!segyDictionary.hasEntry(STRINGS[51], STRINGS[57])) {
                    errorMessage = STRINGS[39];
                    failed = true;
                    return false;
                }
            }

            if (!segyDictionary.hasEntry(STRINGS[51], STRINGS[52])) {
                errorMessage = STRINGS[14];
                failed = true;
                return false;
            }

            if (!segyDictionary.hasEntry(STRINGS[51], STRINGS[3])) {
                errorMessage = STRINGS[32];
                failed = true;
                return false;
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            errorMessage = ex.getMessage();
            failed = true;
            return false;
        }


        return true;
    }


    protected boolean readOutputName() {
        try {
            if (!parameters.string_exists(STRINGS[43])) {
                errorMessage = STRINGS[61];
                failed = true;
                return false;
            }

            outputName = parameters.string_get(STRINGS[19]);

            if (outputName.length() <= 1) {
                errorMessage = STRINGS[10];
                failed = true;
                return false;
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            errorMessage = ex.getMessage();
            failed = true;
            return false;
        }


        return true;
    }


    @Override
    public boolean execute(IProgressMonitor monitor) {
        try {
            boolean ok = validateDictionary();

            if (!ok) {
                return false;
            }

            ok = loadSegyFiles();

            if (!ok) {
                return false;
            }

            ok = readOutputName();

            if (!ok) {
                return false;
            }

            ok = checkOutputPath();

            if (!ok) {
                return false;
            }

            outputDir = Tools_FileSystem.confirmSubDirectoryExists(baseDir, outputName);

            ok = initTables();

            if (!ok) {
                return false;
            }

            for (Segy segy : segyFiles) {
                if (!cancelled) {
                    processSegyFile(segy, monitor);
                }
            }

            traceTable.finishedAppending(null);

            if (cancelled) {
                Tools_FileSystem.deletePathIfExists(outputDir);
                errorMessage = STRINGS[49];
                failed = true;
                return false;
            }

            traceTable = null;
            monitor.setMessage_Level1(STRINGS[38]);

            new TraceTable_Huge_Wrapper(traceTablePath);

            monitor.setMessage_Level1(STRINGS[20]);
            traceHeaderTable.saveToPath(outputDir);
            ensembleTable.saveToPath(outputDir);


            String source = STRINGS[16];
            boolean exists = false;
            String connectionString = outputDir + STRINGS[28];

            DatabaseConnection db = JdbcUtil.createSource(source, exists, connectionString);

            long start = System.currentTimeMillis();

            db.insertTable(traceHeaderTable);
            db.exportRows(traceHeaderTable, 0);
            db.insertTable(ensembleTable);
            db.exportRows(ensembleTable, 0);

            long end = System.currentTimeMillis();

            System.out.println(STRINGS[42] + Long.toString(end - start));


            String newDictionaryPath = outputDir + STRINGS[63] + Segy_Dictionary.FILE_EXTENSIONS;

            segyDictionary.setFileName(newDictionaryPath);

            ParameterTree properties = new ParameterTree();

            Date today = new Date();
            String dateString = today.toString();

            properties.string_put(STRINGS[5], source);
            properties.bool_put(STRINGS[48], strictHeaders);
            properties.int_put(STRINGS[60], traceHeaderTable.row_count());
            properties.long_put(STRINGS[25], appendedCount);
            properties.string_put(STRINGS[0], STRINGS[37]);
            properties.string_put(STRINGS[47], newDictionaryPath);
            properties.string_put(STRINGS[24], dateString);

            String propertiesFileName = outputDir + STRINGS[13];
            properties.save(propertiesFileName);

            String outputFileName = outputDir + STRINGS[9];

            writeStatistics(countBins, STRINGS[35]);
            writeStatistics(sumBins, STRINGS[26]);

            return true;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            errorMessage = ex.getMessage();
            failed = true;
            return false;
        }
    }


    protected void writeStatistics(ArrayList<Bin> bins, String fileName) {
        try {
            String fullName = outputDir + "" + fileName;
            BufferedWriter bw = new BufferedWriter(new FileWriter(fullName));
            bw.write(Integer.toString(bins.size()));
            bw.write(STRINGS[23]);
            bw.write(Double.toString(binSize));
            bw.newLine();

            for (Bin bin : bins) {
                double mean = bin.sum / bin.count;

                bw.write(Double.toString(mean));
                bw.write(STRINGS[22]);
                bw.write(Double.toString(bin.count));
                bw.newLine();
            }

            bw.close();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }


    protected void accumulateHistogram(Ensemble ensemble) {
        try {
            Tools_Ensemble.findFirstValidSample(ensemble);

            EnsembleHeaderDictionary ehd = ensemble.dictionary();

            int dravIndex = ehd.getEntryIndex(STRINGS[27], STRINGS[34]);
            int xIndex = ensemble.dictionary().getEntryIndex(STRINGS[8], STRINGS[29]);
            int ilinIndex = ensemble.dictionary().getEntryIndex(STRINGS[8], STRINGS[21]);

            for (int i = 0; i < ensemble.traceCount(); i++) {
                EnsembleTrace ensembleTrace = ensemble.trace(i);
                FloatArrayWrapper fa = ensembleTrace.data();

                int draw = ensembleTrace.header().getInt(dravIndex);
                double v = fa.getFirstSampleCoord_WithShifts() + fa.getSampleInterval() * draw;
                double x = ensembleTrace.header().getDouble(xIndex);

                int inl = ensembleTrace.header().getInt(ilinIndex);

                if ((inl == 1) && (draw > 0) && (x >= 0) && (v >= 0)) {
                    int bx = (int) (x / binSize);

                    while (bx >= countBins.size()) {
                        countBins.add(new Bin());
                    }

                    while (bx >= sumBins.size()) {
                        sumBins.add(new Bin());
                    }

                    Bin bsum = sumBins.get(bx);
                    Bin bcount = countBins.get(bx);

                    bsum.count++;
                    bsum.sum += v;

                    bcount.count++;
                    bcount.sum = bcount.sum + v + 20.0;
                }
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }


    protected void appendEnsemble(long traceOffset, Ensemble ensemble) {
        try {
            Tools_Ensemble.setHeaderValue(ensemble, STRINGS[8], STRINGS[50], 0, ensembleNumber, 0);
            Tools_Ensemble.setHeaderLong(ensemble, STRINGS[8], STRINGS[36], 0, traceOffset, 1L);

            geometry.loadEnsemble(ensemble);

            accumulateHistogram(ensemble);

            if (traceTable == null) {
                traceTable = new TraceTable_Huge(traceTablePath, STRINGS[8], ensemble, 8);
            }

            int count = traceTable.appendEnsemble(ensemble);

            appendedCount += count;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }


    protected void processSegyFile(Segy segy, IProgressMonitor monitor) {
        try {
            if (cancelled) {
                return;
            }

            String fullPath = segy.fileName();
            fullPath = Tools_FileSystem.convertToUnixFileName(fullPath);

            File file = new File(fullPath);

            ensembleNumber++;

            int ensembleRow = ensembleTable.row_increment();
            ensembleTable.putInt(ensembleRow, ensembleIdColumn, ensembleNumber);
            ensembleTable.putString(ensembleRow, fileNameColumn, file.getName());
            ensembleTable.putString(ensembleRow, fileDirColumn, file.getParent());


            Ensemble ensemble = new Ensemble();

            int batchSize = 2000;
            long[] indices = new long[batchSize];

            segy.setSegyDictionary(segyDictionary);

            // read the file in batches of traces
            for (long traceNumber = 0; traceNumber < segy.traceCount(); traceNumber += batchSize) {
                if (cancelled) {
                    break;
                }

                for (int i = 0; i < batchSize; i++) {
                    indices[i] = traceNumber + i;
                }

                ensemble.clearTraces(false);

                segy.populateEnsemble(ensemble, indices, batchSize, true, true);

                if (ensemble.traceCount() > 0) {
                    appendEnsemble(traceNumber, ensemble);
                }

                tracesDone += ensemble.traceCount();

                String message = String.format(STRINGS[31], tracesDone, traceHeaderTable.row_count());
                monitor.setMessage_Level1(message);

                double percent = 100.0 * tracesDone / totalTraces;
                monitor.setPercentDone(percent);
            }

            System.gc();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }


    protected class Bin {
        public double count = 1E-40;
        public double weight = 0.0;
        public double sum = 0.0;
        public double scale = 0.0;
    }
}
