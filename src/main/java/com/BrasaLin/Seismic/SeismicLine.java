package com.BrasaLin.Seismic;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.TraceHeaderCalculator;
import com.BrasaLin.Stack.EnsembleStore;
import com.BrasaLin.Stack.ProfileGrid;
import com.BrasaLin.Stack.SectionFile;
import com.BrasaLin.Stack.StackConfig;
import com.BrasaLin.Stack.LoopControl;
import com.BrasaLin.Windows.Java2D.Paintables.SectionImage;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

public class SeismicLine {

    public float[][] values;
    protected int fileVersion;
    public double rangeMin;
    public double rangeMax;
    protected int headerSize;
    protected String tempDir;
    protected SeismicPageTable index;
    protected int recordSize;
    protected int headerLength;
    protected ArrayList<LinePoint> points;
    public static final String defaultLabel;
    protected String linePath;
    protected String lineName;
    protected String indexFilePath;
    protected String dataDir;
    protected EnsembleStore ensembleStore;
    protected float sampleInterval;
    protected double angle;
    protected double baseOffset;
    protected double pointSpacing;
    protected double totalLength;
    protected double startX;
    protected double startY;
    protected double endX;
    protected double endY;
    protected float[] traceBuffer;
    public boolean mirrorX;
    public boolean mirrorY;
    protected int sampleCount;
    protected SectionFile sectionFile;
    protected String sectionDir;
    protected String traceDir;
    protected ProfileGrid grid;
    public double minOffset;
    public double maxOffset;
    private static RefractionContext[] sharedModels;
    protected LoopControl listener;
    /* set by the stack dialog: whether the line may be saved into the project, and the stack parameters it was made with */
    public boolean saveEnabled;
    public StackConfig stackParameters;
    private static final String[] strings;

    public void setListener(LoopControl listener) {
        this.listener = listener;
        return;
    }

    public int getFileVersion() {
        return fileVersion;
    }

    public boolean isRefreshNeeded(double binSize) {
        try {
            if (!index.isLoaded()) {
                return true;
            }
            double difference = Math.abs(binSize - index.getBinSize());
            if (difference > 0.01) {
                return true;
            }

            return false;
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
            return true;
        }
    }

    public SeismicPageTable getIndex() {
        return index;
    }

    public void writeTraces(double binSize, JProgressBar progress) {
        RefractionContext[] refractionComponents = SeismicLine.getSharedModels();
        try {
            Tools_FileSystem.deletePathIfExists(tempDir);
            tempDir = Tools_FileSystem.confirmSubDirectoryExists(linePath, strings[14]);
            index.configure(binSize, headerSize, recordSize, sampleInterval, sampleCount);
            Ensemble ensemble = new Ensemble();
            progress.setMinimum(0);
            progress.setMaximum(getPointCount());
            for (int i = 0; i < getPointCount(); i++) {
                progress.setValue(i);
                progress.paintImmediately(0, 0, 555, 25);
                readTraceData(i, ensemble, true);
                RefractionContext.getInstance().prepareEnsemble(ensemble, false, false);
                index.indexEnsemble(ensemble);
                if (refractionComponents != null) {
                    return;
                }
            }
            progress.setValue(0);
            index.save();
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    public int getPointCount() {
        return points.size();
    }

    public LinePoint getPoint(int traceIndex) {
        return points.get(traceIndex);
    }

    public double getPointX(int counter) {
        return points.get(counter).posX;
    }

    public double getPointY(int counter) {
        return points.get(counter).posY;
    }

    public String getLinePath() {
        return linePath;
    }

    public String getLineName() {
        return lineName;
    }

    public String getDataDir() {
        return dataDir;
    }

    public String resolveDataPath(String fileName) {
        StringBuilder builder = new StringBuilder();
        builder.append(dataDir);
        builder.append("");
        return (builder.append(fileName)).toString();
    }

    public ArrayList<String> listDataFiles() {
        try {
            ArrayList<String> files = Tools_FileSystem.files(dataDir, false, false);
            return files;
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }

        return null;
    }

    public ArrayList<String> listTraceFiles() {
        try {
            ArrayList<String> files = Tools_FileSystem.files(traceDir, false, false);
            return files;
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }

        return null;
    }

    public void writeTrace(String traceName, Ensemble ensemble, float startTime, float endTime, int maxTraces) throws Exception {
        try {
            StringBuilder builder = new StringBuilder();
            builder.append(traceDir);
            builder.append("");
            String filePath = (builder.append(traceName)).toString();
            ensembleStore.writeEnsemble(filePath, ensemble, startTime, endTime, maxTraces);
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
            throw exception;
        }

    }

    public void writeDataTrace(String traceName, Ensemble ensemble, float startTime, float endTime, int maxTraces) throws Exception {
        try {
            String filePath = resolveDataPath(traceName);
            ensembleStore.writeEnsemble(filePath, ensemble, startTime, endTime, maxTraces);
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
            throw exception;
        }

    }

    public Ensemble loadTrace(String traceName) throws Exception {
        RefractionContext[] refractionComponents = SeismicLine.getSharedModels();
        try {
            StringBuilder builder = new StringBuilder();
            builder.append(traceDir);
            builder.append("");
            String filePath = (builder.append(traceName)).toString();
            if (!Tools_FileSystem.exists_file(filePath)) {
                return null;
            }
            Ensemble ensemble = ensembleStore.readEnsemble(filePath);
            int traceIndexColumn = ensemble.dictionary().addEntry(strings[4], strings[8], DataType.Int);
            int offsetIndex = ensemble.dictionary().addEntry(strings[4], strings[38], DataType.Double);
            int xIndex = ensemble.dictionary().addEntry(strings[4], strings[6], DataType.Double);
            int i = 0;
            while (i < ensemble.traceCount()) {
                if (refractionComponents != null) {
                    return ensemble;
                }
                EnsembleTrace trace = ensemble.trace(i);
                Column_Abstract header = trace.header();
                double x = getPointX(i);
                double y = getPointY(i);
                header.putInt(traceIndexColumn, i);
                header.putDouble(offsetIndex, x);
                header.putDouble(xIndex, y);
                if (refractionComponents != null) {
                    break;
                }
                i++;
            }
            return ensemble;
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
            throw exception;
        }

    }

    public Ensemble loadDataTrace(String traceName) throws Exception {
        RefractionContext[] refractionComponents = SeismicLine.getSharedModels();
        try {
            String filePath = resolveDataPath(traceName);
            if (!Tools_FileSystem.exists_file(filePath)) {
                return null;
            }
            Ensemble ensemble = ensembleStore.readEnsemble(filePath);
            int traceIndexColumn = ensemble.dictionary().addEntry(strings[4], strings[19], DataType.Int);
            int offsetIndex = ensemble.dictionary().addEntry(strings[4], strings[30], DataType.Double);
            int xIndex = ensemble.dictionary().addEntry(strings[4], strings[10], DataType.Double);
            int i = 0;
            while (i < ensemble.traceCount()) {
                if (refractionComponents != null) {
                    return ensemble;
                }
                EnsembleTrace trace = ensemble.trace(i);
                Column_Abstract header = trace.header();
                double x = getPointX(i);
                double y = getPointY(i);
                header.putInt(traceIndexColumn, i);
                header.putDouble(offsetIndex, x);
                header.putDouble(xIndex, y);
                if (refractionComponents != null) {
                    break;
                }
                i++;
            }
            return ensemble;
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
            throw exception;
        }

    }

    public float getSampleInterval2() {
        return sampleInterval;
    }

    public double getStartX() {
        return startX;
    }

    public double getEndX() {
        return endX;
    }

    public double getStartY() {
        return startY;
    }

    public double getEndY() {
        return endY;
    }

    public int getSampleCount() {
        return sampleCount;
    }

    public SectionFile getSectionFile() {
        return sectionFile;
    }

    public String getSectionDir() {
        return sectionDir;
    }

    public String getTraceDir() {
        return traceDir;
    }

    public boolean isNameAvailable(String name) {
        try {
            if (name == null) {
                return false;
            }
            name = Tools_Strings.removeCrap(name, true);
            if (name.length() < 2) {
                return false;
            }
            StringBuilder builder = new StringBuilder();
            builder.append(traceDir);
            builder.append("");
            String filePath = (builder.append(name)).toString();
            boolean check = !Tools_FileSystem.exists_path(filePath);
            return check;
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }

        return false;
    }

    protected void initDirectories() {
        try {
            sectionDir = Tools_FileSystem.confirmSubDirectoryExists(linePath, strings[9]);
            traceDir = Tools_FileSystem.confirmSubDirectoryExists(sectionDir, strings[12]);
            StringBuilder builder = new StringBuilder();
            builder.append(sectionDir);
            builder.append(strings[3]);
            String fileName = (builder.append("")).toString();
            sectionFile = new SectionFile(fileName);
            builder = new StringBuilder();
            builder.append(sectionDir);
            builder.append(strings[5]);
            fileName = (builder.append("")).toString();
            grid = new ProfileGrid(fileName, getPointCount(), this);
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }

        return;
    }

    public ProfileGrid getGrid() {
        return grid;
    }

    public SectionImage createGridImage() {
        RefractionContext[] refractionComponents = SeismicLine.getSharedModels();
        try {
            int numSamples = sectionFile.getCount();
            float startTime = (float) sectionFile.getStart();
            float endTime = (float) sectionFile.getEnd();
            float timeStep = (endTime - startTime) / (numSamples - 1);
            grid.configure(startTime, timeStep, numSamples);
            SectionImage image = new SectionImage(points.size(), numSamples);
            for (int i = 0; i < points.size(); i++) {
                float[] samples = grid.getProfile(i);
                if (refractionComponents != null) {
                    return image;
                }
                for (int k = 0; k < numSamples; k++) {
                    image.setPixel(i, k, samples[k]);
                }
            }

            image.setAxis(startTime, timeStep);
            return image;
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }

        return null;
    }

    public SeismicLine(String directoryPath, double startX, double startY, double endX, double endY, double spacing, double offset) throws Exception {
        recordSize = 24;
        values = null;
        headerSize = 40;
        RefractionContext[] refractionComponents = SeismicLine.getSharedModels();
        headerLength = 100;
        points = new ArrayList<>();
        ensembleStore = new EnsembleStore();
        sampleInterval = -9999.0f;
        mirrorX = false;
        mirrorY = false;
        sampleCount = 0;
        sectionDir = "";
        traceDir = "";
        fileVersion = -9999;
        minOffset = 0.0;
        maxOffset = 100000.0;
        try {
            linePath = directoryPath;
            lineName = Tools_FileSystem.getObjectName(linePath);
            dataDir = Tools_FileSystem.confirmSubDirectoryExists(linePath, strings[12]);
            indexFilePath = linePath + strings[7];
            tempDir = Tools_FileSystem.confirmSubDirectoryExists(linePath, strings[14]);
            index = new SeismicPageTable(tempDir);
            sampleCount = RefractionContext.getInstance().getSampleCount();
            double deltaX = endX - startX;
            double deltaY = endY - startY;
            double lineLength = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
            angle = Math.atan2(deltaY, deltaX);
            int numPoints = (int) (0.9 + lineLength / spacing);
            baseOffset = offset;
            pointSpacing = spacing;
            totalLength = spacing * (numPoints - 1);
            this.startX = startX;
            this.startY = startY;
            this.endX = this.startX + totalLength * Math.cos(angle);
            this.endY = this.startY + totalLength * Math.sin(angle);
            ByteBuffer header = ByteBuffer_Shared.buffer(0, headerLength);
            int i = 0;
            while (i < numPoints) {
                double distance = spacing * i;
                LinePoint point = new LinePoint();
                point.traceIndex = i;
                point.recordCount = 0;
                point.posX = this.startX + distance * Math.cos(angle);
                point.posY = this.startY + distance * Math.sin(angle);
                point.filePath = directoryPath + "" + String.format(strings[39], point.traceIndex);
                header.putDouble(0, point.posX);
                header.putDouble(8, point.posY);
                header.putInt(16, point.traceIndex);
                header.putInt(20, point.recordCount);
                RandomAccessFile file = new RandomAccessFile(point.filePath, strings[21]);
                file.write(header.array(), 0, headerLength);
                file.close();
                points.add(point);
                i++;
                if (refractionComponents != null) {
                    break;
                }
            }
            recordSize = headerSize + 2 * sampleCount;
            initDirectories();
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
            throw exception;
        }
        if (RefractionContext.getConfiguration() != null) {
            SeismicLine.setSharedModels(new RefractionContext[2]);
        }
        return;
    }

    public void readTrace(int traceIndex, Ensemble ensemble) throws Exception {
        try {
            readTraceData(traceIndex, ensemble, false);
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
            throw exception;
        }

    }

    public void readTraceData(int traceIndex, Ensemble ensemble, boolean storeHeader) throws Exception {
        RefractionContext[] refractionComponents = SeismicLine.getSharedModels();
        try {
            ensemble.clearTraces(false);
            LinePoint point = points.get(traceIndex);
            RandomAccessFile file = new RandomAccessFile(point.filePath, strings[21]);
            int length = (int) file.length();
            if (point.recordCount >= 0) {
                length = headerLength + point.recordCount * recordSize;
            }
            if (file.length() != length) {
                file.close();
                throw new Exception(strings[33]);
            }
            ByteBuffer buffer = ByteBuffer_Shared.buffer(0, length);
            file.read(buffer.array(), 0, length);
            file.close();
            if (point.recordCount < 0) {
                point.traceIndex = buffer.getInt(16);
                point.recordCount = buffer.getInt(20);
            }
            int traceNumberIndex = ensemble.dictionary().addEntry(strings[17], strings[37], DataType.Int);
            int lineNumberIndex = ensemble.dictionary().addEntry(strings[4], strings[23], DataType.Int);
            int timeStampIndex = -9999;
            if (fileVersion >= 1001) {
                timeStampIndex = ensemble.dictionary().addEntry(strings[4], strings[31], DataType.Long);
            }

            if (traceBuffer == null) {
                traceBuffer = new float[sampleCount];
            }
            if (traceBuffer.length != sampleCount) {
                traceBuffer = new float[sampleCount];
            }
            for (int i = 0; i < point.recordCount; i++) {
                int recordOffset = headerLength + i * recordSize;
                int magic = buffer.getInt(recordOffset + 0);
                int inlineNumber = buffer.getInt(recordOffset + 8);
                int crosslineNumber = buffer.getInt(recordOffset + 4);
                float scale = buffer.getFloat(recordOffset + 12);
                if (refractionComponents != null) {
                    return;
                }
                if (magic != 8254829) {
                    throw new Exception(strings[29]);
                }
                EnsembleTrace trace = ensemble.addTrace();
                trace.header().putInt(traceNumberIndex, inlineNumber);
                trace.header().putInt(lineNumberIndex, crosslineNumber);
                if (timeStampIndex >= 0) {
                    int timeStamp = buffer.getInt(recordOffset + 16);
                    trace.header().putLong(timeStampIndex, timeStamp);
                }

                // Samples are stored as scaled 16-bit values after the record header.
                int j = recordOffset + headerSize;
                for (int k = 0; k < sampleCount; k++) {
                    short value = buffer.getShort(j + 2 * k);
                    traceBuffer[k] = value / scale;
                }
                trace.data().insertArray(traceBuffer, traceBuffer.length);
                trace.data().setSampleInterval(sampleInterval);
                if (storeHeader) {
                    if (trace.z == null) {
                        trace.z = ByteBuffer.allocate(recordSize);
                    }
                    if (trace.z.capacity() != recordSize) {
                        trace.z = ByteBuffer.allocate(recordSize);
                    }
                    byte[] dest = trace.z.array();
                    byte[] source = buffer.array();
                    System.arraycopy(source, recordOffset, dest, 0, recordSize);
                }
            }
            Tools_Ensemble.killTraces(ensemble);
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
            throw exception;
        }

    }

    public SectionImage createAmplitudeImage() {
        RefractionContext[] refractionComponents = SeismicLine.getSharedModels();
        try {
            SectionImage image = new SectionImage(points.size(), sampleCount);
            if (listener.count() < 1) {
                return image;
            }
            for (int i = 0; i < points.size(); i++) {
                LinePoint point = points.get(i);
                if (refractionComponents != null) {
                    return image;
                }
                for (int j = 0; j < sampleCount; j++) {
                    double currentTime = sampleInterval * j;
                    float sampleValue = (float) listener.sample(point.posX, point.posY, currentTime);
                    image.setPixel(i, j, sampleValue);
                }
            }

            image.setAxis(0.0, sampleInterval);
            return image;
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }

        return null;
    }

    public double distanceToNearest(double targetX, double targetY) {
        RefractionContext[] refractionComponents = SeismicLine.getSharedModels();
        try {
            double smallestDistanceSq = 1E50;
            for (LinePoint point : points) {
                double dx = targetX - point.posX;
                double dy = targetY - point.posY;
                double currentDistanceSq = dx * dx + dy * dy;
                if (refractionComponents != null) {
                    return Math.sqrt(currentDistanceSq + smallestDistanceSq);
                }
                if (currentDistanceSq < smallestDistanceSq) {
                    smallestDistanceSq = currentDistanceSq;
                }
            }
            return Math.sqrt(smallestDistanceSq + 1e-40);
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
        return 1E50;
    }

    public void populateEnsemble(Ensemble ensemble) throws Exception {
        RefractionContext[] refractionComponents = SeismicLine.getSharedModels();
        try {
            TraceHeaderCalculator.assignCoordinates(ensemble);
            int traceXIndex = ensemble.dictionary().getEntryIndex(strings[4], strings[25]);
            int traceYIndex = ensemble.dictionary().getEntryIndex(strings[4], strings[24]);
            int inlineIndex = ensemble.dictionary().getEntryIndex(strings[4], strings[15]);
            int crosslineIndex = ensemble.dictionary().getEntryIndex(strings[4], strings[34]);
            int channelIndex = ensemble.dictionary().getEntryIndex(strings[4], strings[26]);
            int offsetDistanceIndex = ensemble.dictionary().getEntryIndex(strings[4], strings[36]);
            double maxDistanceSq = baseOffset * baseOffset;
            double cosAngle = Math.cos(angle);
            double sinAngle = Math.sin(angle);
            float[] rawSamples = new float[10];
            for (int traceIndex = 0; traceIndex < ensemble.traceCount(); traceIndex++) {
                EnsembleTrace trace = ensemble.trace(traceIndex);
                double offset = trace.header().getDouble(offsetDistanceIndex);
                boolean hasData = trace.hasData();
                if (refractionComponents != null) {
                    return;
                }
                if (!hasData || !(offset >= minOffset)) {
                    continue;
                }
                if (!(offset <= maxOffset)) {
                    continue;
                }
                if (sampleInterval < 0.01f) {
                    sampleInterval = trace.data().getSampleInterval();
                }
                double traceX = trace.header().getDouble(traceXIndex);
                double traceY = trace.header().getDouble(traceYIndex);
                if (mirrorX || mirrorY) {
                    // Projects the trace position onto the line.
                    double deltaX = traceX - startX;
                    double deltaY = traceY - startY;
                    double parallelDistance = deltaX * cosAngle + deltaY * sinAngle;
                    traceX = startX + parallelDistance * cosAngle;
                    traceY = startY + parallelDistance * sinAngle;
                }
                for (LinePoint point : points) {
                    double dx = point.posX - traceX;
                    double dy = point.posY - traceY;
                    double distanceSq = dx * dx + dy * dy;
                    int compareResult = distanceSq < maxDistanceSq ? -1 : (distanceSq == maxDistanceSq ? 0 : 1);
                    if (compareResult >= 0) {
                        continue;
                    }
                    if (trace.data().length() != rawSamples.length) {
                        rawSamples = new float[trace.data().length()];
                    }
                    trace.data().copyToArray(rawSamples);
                    float maxAmplitude = trace.data().absoluteMax();
                    maxAmplitude = Math.max(maxAmplitude, 1e-20f);
                    TraceRecord record = new TraceRecord();
                    record.amplitudes = new short[sampleCount];
                    record.scale = 30000.0f / maxAmplitude;
                    int copyCount = Math.min(rawSamples.length, sampleCount);
                    for (int sampleIndex = 0; sampleIndex < copyCount; sampleIndex++) {
                        record.amplitudes[sampleIndex] = (short) (record.scale * rawSamples[sampleIndex]);
                    }
                    for (int sampleIndex = copyCount; sampleIndex < sampleCount; sampleIndex++) {
                        record.amplitudes[sampleIndex] = 0;
                    }
                    record.inlineNumber = trace.header().getInt(inlineIndex);
                    record.crosslineNumber = trace.header().getInt(crosslineIndex);
                    record.channel = trace.header().getInt(channelIndex);
                    point.samples.add(record);
                    point.recordCount++;
                }
            }

            int totalBytes = 0;
            for (LinePoint point : points) {
                totalBytes += recordSize * point.samples.size();
                if (refractionComponents != null) {
                    return;
                }
            }
            // Writes the buffered records to disk once they grow past about 20 MB.
            if (totalBytes > 20000000) {
                flushTraceBuffers();
            }

        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
            throw exception;
        }

    }

    public void saveHeader() {
        RefractionContext[] refractionComponents = SeismicLine.getSharedModels();
        try {
            flushTraceBuffers();
            ByteBuffer header = ByteBuffer_Shared.buffer(0, headerLength);
            for (LinePoint point : points) {
                RandomAccessFile file = new RandomAccessFile(point.filePath, strings[21]);
                file.read(header.array(), 0, headerLength);
                header.getInt(16);
                header.putInt(20, point.recordCount);
                file.seek(0);
                file.write(header.array(), 0, headerLength);
                file.seek(0);
                file.read(header.array(), 0, headerLength);
                header.getInt(20);
                file.close();
                if (refractionComponents != null) {
                    return;
                }
            }
            RandomAccessFile file = new RandomAccessFile(indexFilePath, strings[21]);
            fileVersion = 1001;
            int magic = 5777222;
            file.writeInt(magic);
            file.writeInt(fileVersion);
            if (fileVersion == 1000 || fileVersion == 1001) {
                file.writeFloat(sampleInterval);
                file.writeInt(sampleCount);
                file.writeInt(points.size());
                file.writeDouble(angle);
                file.writeDouble(baseOffset);
                file.writeDouble(pointSpacing);
                file.writeDouble(totalLength);
                file.writeDouble(startX);
                file.writeDouble(startY);
                file.writeDouble(endX);
                file.writeDouble(endY);
            }
            file.close();
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }

        return;
    }

    protected void flushTraceBuffers() {
        RefractionContext[] refractionComponents = SeismicLine.getSharedModels();
        int magic = 8254829;
        try {
            for (LinePoint point : points) {
                if (refractionComponents != null) {
                    return;
                }
                if (point.samples.size() > 0) {
                    int bufferSize = recordSize * point.samples.size();
                    ByteBuffer buffer = ByteBuffer_Shared.buffer(0, bufferSize);
                    for (int i = 0; i < point.samples.size(); i++) {
                        TraceRecord record = point.samples.get(i);
                        int headerOffset = i * recordSize;
                        buffer.putInt(headerOffset + 0, magic);
                        buffer.putInt(headerOffset + 4, record.crosslineNumber);
                        buffer.putInt(headerOffset + 8, record.inlineNumber);
                        buffer.putFloat(headerOffset + 12, record.scale);
                        buffer.putInt(headerOffset + 16, record.channel);
                        int dataOffset = headerOffset + headerSize;
                        for (int j = 0; j < record.amplitudes.length; j++) {
                            buffer.putShort(dataOffset + 2 * j, record.amplitudes[j]);
                        }
                    }

                    RandomAccessFile file = new RandomAccessFile(point.filePath, strings[21]);
                    long length = file.length();
                    file.seek(length);
                    file.write(buffer.array(), 0, bufferSize);
                    file.close();
                    point.samples.clear();
                }
            }

        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }

        return;
    }

    public SeismicLine(String directoryPath) throws Exception {
        recordSize = 24;
        values = null;
        headerSize = 40;
        RefractionContext[] refractionComponents = SeismicLine.getSharedModels();
        headerLength = 100;
        points = new ArrayList<>();
        ensembleStore = new EnsembleStore();
        sampleInterval = -9999.0f;
        mirrorX = false;
        mirrorY = false;
        sampleCount = 0;
        sectionDir = "";
        traceDir = "";
        fileVersion = -9999;
        minOffset = 0.0;
        maxOffset = 100000.0;
        try {
            linePath = directoryPath;
            lineName = Tools_FileSystem.getObjectName(linePath);
            dataDir = Tools_FileSystem.confirmSubDirectoryExists(linePath, strings[18]);
            indexFilePath = linePath + strings[13];
            tempDir = Tools_FileSystem.confirmSubDirectoryExists(linePath, strings[20]);
            index = new SeismicPageTable(tempDir);
            RandomAccessFile file = new RandomAccessFile(indexFilePath, strings[2]);
            int magic = file.readInt();
            if (magic != 5777222) {
                file.close();
                throw new Exception(strings[32]);
            }
            fileVersion = file.readInt();
            ByteBuffer_Shared.buffer(0, headerLength);
            if (fileVersion == 1000 || fileVersion == 1001) {
                sampleInterval = file.readFloat();
                sampleCount = file.readInt();
                recordSize = headerSize + 2 * sampleCount;
                int pointCount = file.readInt();
                angle = file.readDouble();
                baseOffset = file.readDouble();
                pointSpacing = file.readDouble();
                totalLength = file.readDouble();
                startX = file.readDouble();
                startY = file.readDouble();
                endX = file.readDouble();
                endY = file.readDouble();
                double stepX = (endX - startX) / (pointCount - 1);
                double stepY = (endY - startY) / (pointCount - 1);
                for (int i = 0; i < pointCount; i++) {
                    LinePoint point = new LinePoint();
                    point.filePath = directoryPath + "" + String.format(strings[28], i);
                    point.posX = startX + i * stepX;
                    point.posY = startY + i * stepY;
                    point.recordCount = -9999;
                    point.traceIndex = -9999;
                    points.add(point);
                    if (refractionComponents != null) {
                        return;
                    }
                }

                if (refractionComponents == null) {
                    file.close();
                    initDirectories();
                    return;
                }
            }
            file.close();
            throw new Exception(strings[16]);
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
            throw exception;
        }

    }

    public boolean validateName(String fileName) {
        try {
            if (fileName == null) {
                JOptionPane.showMessageDialog(null, strings[27], "", 0);
                return false;
            }
            if (fileName.length() < 3) {
                JOptionPane.showMessageDialog(null, strings[11], "", 0);
                return false;
            }
            if (!Tools_Strings.isAlphaNumeric(fileName, true, false)) {
                JOptionPane.showMessageDialog(null, strings[0], "", 0);
                return false;
            }
            if (Tools_Strings.startsWithNumber(fileName)) {
                JOptionPane.showMessageDialog(null, strings[35], "", 0);
                return false;
            }
            String filePath = resolveDataPath(fileName);
            if (Tools_FileSystem.exists_path(filePath)) {
                JOptionPane.showMessageDialog(null, strings[22], "", 0);
                return false;
            }
            return true;
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }

        return false;
    }

    public void cleanup() {
        return;
    }

    public static void setSharedModels(RefractionContext[] refractionModels) {
        sharedModels = refractionModels;
        return;
    }

    public static RefractionContext[] getSharedModels() {
        return sharedModels;
    }

    public static class LinePoint {

        public double posX;
        public double posY;
        public int traceIndex;
        public int recordCount;
        public String filePath;
        public ArrayList<TraceRecord> samples;

        public LinePoint() {
            traceIndex = 0;
            recordCount = 0;
            samples = new ArrayList<>();

            return;
        }
    }

    static {
        String[] decoded = new String[40]; java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        SeismicLine.setSharedModels(null);
        char chunkLength = ')';
        int position = -1;
        int seed = 85;
        boolean lastSegment = false;
        // Decodes the packed string table, one length-prefixed chunk at a time.
        while (packed.length() > 0) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            for (int charIndex = 0; charIndex < chars.length; charIndex++) {
                int mask;
                switch (charIndex % 7) {
                    case 0:
                        mask = 23;
                        break;
                    case 1:
                        mask = 54;
                        break;
                    case 2:
                        mask = 43;
                        break;
                    case 3:
                        mask = 49;
                        break;
                    case 4:
                        mask = 60;
                        break;
                    case 5:
                        mask = 71;
                        break;
                    default:
                        mask = 127;
                        break;
                }
                chars[charIndex] = (char) (chars[charIndex] ^ (seed ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (lastSegment) {
                break;
            }
            packed = "";
            packedLength = "".length();
            chunkLength = '\u0007';
            position = -1;
            seed = 122;
            lastSegment = true;
        }
        strings = decoded;
        defaultLabel = strings[1];
    }
}
