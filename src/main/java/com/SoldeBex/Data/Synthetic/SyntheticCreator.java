/*
 * Generates a synthetic seismic survey in memory: rectangular shot and receiver grids are written
 * into two tables, a block of receivers near a shot is picked from the receiver grid, and
 * ensembles are filled with trace headers plus synthetic traces built from a layered velocity
 * model. setVelocityModel and createGeometry fill the shared fields (velocities, grid sizes,
 * origins, tables and ID maps) that findReceivers, createEnsemble and createBinaryPicks read, so
 * those two setup calls must come first. Arrival times come from one formula set, used in three
 * places: a direct wave plus three head waves, whose earliest time becomes the pick. Failures are
 * handed to ExceptionMonitor, except in createBinaryPicks, which rethrows them.
 */
package com.SoldeBex.Data.Synthetic;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;

public class SyntheticCreator {

    /**
     * Empty until createGeometry appends the columns and writes one row per generated shot or
     * receiver; later lookups find columns by the same names used there.
     */
    protected Table_Abstract shotTable;
    protected Table_Abstract receiverTable;
    /**
     * Map a shot or receiver ID (grid index + 1000) to its table row; built by
     * createTable.createMapID only after the rows are written, so they stay null until
     * createGeometry has run.
     */
    protected HashMap_Integer shotMapIds;
    protected HashMap_Integer receiverMapIds;

    /**
     * Counts read from the parameter tree; findReceivers lowers receiversPerShot to numReceivers
     * when it asks for more receivers than exist, and that change persists for later calls.
     */
    protected int numShots;
    protected int numReceivers;
    protected int receiversPerShot;
    protected long totalTraces;

    /**
     * The code uses shotStepX as the y spacing inside a shot column and shotStepY as the x spacing
     * between columns; for receivers, recvStepY is the x spacing along a line and recvStepX the y
     * spacing between lines.
     */
    protected double shotStepX;
    protected double shotStepY;
    protected double recvStepY;
    protected double recvStepX;
    /**
     * Grid sizes from createGeometry: the Cols values are the items per line, the Rows values the
     * number of lines, rounded up so the last partial line is counted.
     */
    protected int shotGridCols;
    protected int recvGridCols;
    protected int shotGridRows;
    protected int recvGridRows;
    /**
     * Lower-left corners of the two grids, set so that both grids are centred on (offsetX,
     * offsetY).
     */
    protected double shotOriginX;
    protected double shotOriginY;
    protected double recvOriginX;
    protected double recvOriginY;
    /**
     * Survey centre; createGeometry raises it when half the wider grid extent would put an origin
     * at or below zero.
     */
    protected double offsetX;
    protected double offsetY;
    protected double shotExtentX;
    protected double shotExtentY;
    protected double recvExtentX;
    protected double recvExtentY;
    /**
     * Size of the receiver block taken around a shot; recomputed at the start of findReceivers
     * from receiversPerShot and the receiver steps.
     */
    protected int subGridCols;
    protected int subGridRows;
    /**
     * Read in createGeometry with a default of 3000 and used to size the synthetic traces: 3000 /
     * 4 ms gives 750 samples.
     */
    protected double maxOffset;

    /**
     * Three layer thicknesses over a fourth medium of velocity4; they stay 0.0 until
     * setVelocityModel runs, so the time formulas depend on it being called first.
     */
    protected double layerThickness1;
    protected double layerThickness2;
    protected double layerThickness3;
    protected double velocity1;
    protected double velocity2;
    protected double velocity3;
    protected double velocity4;

    /**
     * Defaults for the parameters; setVelocityModel uses the layer and velocity constants by name,
     * while createGeometry passes literals of the same values.
     */
    public final static int DEFAULT_SHOT_COUNT = 1000;
    public final static int DEFAULT_RECEIVER_COUNT = 2000;
    public final static int DEFAULT_RECEIVERS_PER_SHOT = 500;
    public final static double DEFAULT_SHOT_STEP_X = 100.0;
    public final static double DEFAULT_SHOT_STEP_Y = 800.0;
    public final static double DEFAULT_RECEIVER_STEP_Y = 100.0;
    public final static double DEFAULT_RECEIVER_STEP_X = 800.0;
    public final static double DEFAULT_RECORD_LENGTH = 2000.0;
    public final static double DEFAULT_OFFSET_X = 100000.0;
    public final static double DEFAULT_OFFSET_Y = 100000.0;
    public final static double DEFAULT_LAYER_THICKNESS_1 = 300.0;
    public final static double DEFAULT_LAYER_THICKNESS_2 = 300.0;
    public final static double DEFAULT_LAYER_THICKNESS_3 = 300.0;
    public final static double DEFAULT_VELOCITY_1 = 3000.0;
    public final static double DEFAULT_VELOCITY_2 = 5000.0;
    public final static double DEFAULT_VELOCITY_3 = 7000.0;
    public final static double DEFAULT_VELOCITY_4 = 9000.0;

    /**
     * Static, so it is shared by every instance; isVerbose returns its negation.
     */
    private static boolean quietMode = false;
    /**
     * Names for parameter keys, table columns and header groups and entries, taken by fixed index;
     * an index used in one method must point at the same name wherever else that column or entry
     * is read.
     */
    private static final String[] lookupStrings;

    static {
        // Decodes the lookup strings from two encoded blocks of length-prefixed segments
        String[] strings = new String[52]; java.util.Arrays.fill(strings, "");
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        int segmentLength = 13;
        int pos = -1;
        int key = 126;
        boolean lastBlock = false;

        while (encoded.length() > 0) {
            pos++;
            char[] buf = encoded.substring(pos, pos + segmentLength).toCharArray();
            for (int j = 0; j < buf.length; j++) {
                int mask;
                switch (j % 7) {
                    case 0:      mask = 82;
                                break;

                    case 1:      mask = 68;
                                break;

                    case 2:      mask = 15;
                                break;

                    case 3:      mask = 74;
                                break;

                    case 4:      mask = 65;
                                break;

                    case 5:      mask = 45;
                                break;

                    default:     mask = 67;
                                break;
                }
                buf[j] = (char) (buf[j] ^ (key ^ mask));
            }
            strings[count++] = new String(buf).intern();

            pos += segmentLength;
            if (pos < encodedLength) {
                segmentLength = encoded.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            lastBlock = true;
            encoded = "";
            encodedLength = "".length();
            segmentLength = 6;
            pos = -1;
            key = 113;
        }

        lookupStrings = strings;
    }


	/**
	 * Starts with two empty in-memory tables; no geometry exists until createGeometry is called.
	 */
	public SyntheticCreator() {
        boolean quiet = isQuietMode();
        this.shotTable = new Table_Memory();
        this.receiverTable = new Table_Memory();
        if (!(ExceptionMonitor.getState() == null))
        {
            SyntheticCreator.setQuietMode(!quiet);
        }
    }
	
    /**
     * Builds one shot gather: registers header entries in the ensemble dictionary, adds a trace
     * per selected receiver with shot, receiver and midpoint headers, then writes either full
     * synthetic samples or a single placeholder sample. Needs createGeometry and setVelocityModel
     * to have run; any exception is passed to ExceptionMonitor and the method returns normally.
     */
    public void createEnsemble(Ensemble ensemble, int shotId, boolean computeData) {
        boolean verbose = isVerbose();
		
        try {
            EnsembleHeaderDictionary dict = ensemble.dictionary();
            // addEntry takes a group name, an entry name and a type and returns the index that the
            // header put calls below use; shot and receiver fields share entry names and differ
            // only by group.
            int shotNumberEntry = dict.addEntry(lookupStrings[39], lookupStrings[29], DataType.Int);
            int shotIndexEntry = ensemble.dictionary().addEntry(lookupStrings[39], lookupStrings[17], DataType.Int);
            int shotLineEntry = ensemble.dictionary().addEntry(lookupStrings[39], lookupStrings[13], DataType.Int);
            int shotXEntry = ensemble.dictionary().addEntry(lookupStrings[39], lookupStrings[19], DataType.Double);
            int shotYEntry = ensemble.dictionary().addEntry(lookupStrings[39], lookupStrings[41], DataType.Double);
            int shotElevEntry = ensemble.dictionary().addEntry(lookupStrings[39], lookupStrings[20], DataType.Double);
            int shotDepthEntry = ensemble.dictionary().addEntry(lookupStrings[39], lookupStrings[10], DataType.Int);
            int shotFlagEntry = ensemble.dictionary().addEntry(lookupStrings[39], lookupStrings[45], DataType.Bool);
            int recvNumberEntry = ensemble.dictionary().addEntry(lookupStrings[15], lookupStrings[29], DataType.Int);
            int recvIndexEntry = ensemble.dictionary().addEntry(lookupStrings[15], lookupStrings[17], DataType.Int);
            int recvLineEntry = ensemble.dictionary().addEntry(lookupStrings[15], lookupStrings[13], DataType.Int);
            int recvXEntry = ensemble.dictionary().addEntry(lookupStrings[15], lookupStrings[19], DataType.Double);
            int recvYEntry = ensemble.dictionary().addEntry(lookupStrings[15], lookupStrings[41], DataType.Double);
            int recvElevEntry = ensemble.dictionary().addEntry(lookupStrings[15], lookupStrings[20], DataType.Double);
            int recvFlagEntry = ensemble.dictionary().addEntry(lookupStrings[15], lookupStrings[45], DataType.Bool);
            int traceTypeEntry = ensemble.dictionary().addEntry(lookupStrings[37], lookupStrings[18], DataType.Int);
            int midXEntry = ensemble.dictionary().addEntry(lookupStrings[27], lookupStrings[6], DataType.Double);
            int midYEntry = ensemble.dictionary().addEntry(lookupStrings[27], lookupStrings[24], DataType.Double);
            int midXIdxEntry = ensemble.dictionary().addEntry(lookupStrings[27], lookupStrings[2], DataType.Int);
            int midYIdxEntry = ensemble.dictionary().addEntry(lookupStrings[27], lookupStrings[34], DataType.Int);
            int minTimeEntry = ensemble.dictionary().addEntry(lookupStrings[27], lookupStrings[32], DataType.Int);
            // Turns the shot ID into its table row through the map built by createGeometry.
            int shotRow = shotMapIds.get(shotId);
            // Column positions are looked up by name rather than assumed, so they follow whatever
            // order createGeometry appended them in.
            int shotNumberCol = shotTable.column_indexOfColumn(lookupStrings[29]);
            int shotIndexCol = shotTable.column_indexOfColumn(lookupStrings[17]);
            int shotLineCol = shotTable.column_indexOfColumn(lookupStrings[13]);
            int shotXCol = shotTable.column_indexOfColumn(lookupStrings[19]);
            int shotYCol = shotTable.column_indexOfColumn(lookupStrings[41]);
            int shotDepthCol = shotTable.column_indexOfColumn(lookupStrings[10]);
            int shotFlagCol = shotTable.column_indexOfColumn(lookupStrings[45]);
            int recvNumberCol = receiverTable.column_indexOfColumn(lookupStrings[29]);
            int recvIndexCol = receiverTable.column_indexOfColumn(lookupStrings[17]);
            int recvLineCol = receiverTable.column_indexOfColumn(lookupStrings[13]);
            int recvXCol = receiverTable.column_indexOfColumn(lookupStrings[19]);
            int recvYCol = receiverTable.column_indexOfColumn(lookupStrings[41]);
            int recvFlagCol = receiverTable.column_indexOfColumn(lookupStrings[45]);
            int shotNumber = shotTable.getInt(shotRow, shotNumberCol);
            int shotIndexVal = shotTable.getInt(shotRow, shotIndexCol);
            int shotLineVal = shotTable.getInt(shotRow, shotLineCol);
            double shotXVal = shotTable.getDouble(shotRow, shotXCol);
            double shotYVal = shotTable.getDouble(shotRow, shotYCol);
            int shotDepthVal = shotTable.getInt(shotRow, shotDepthCol);
            boolean shotFlagVal = shotTable.getBool(shotRow, shotFlagCol);
            // Trace order in the ensemble follows the order findReceivers fills its array: block
            // line by block line.
            int[] receiverIds = findReceivers(shotId);
            traceCreation:
            {
                for (int recvId : receiverIds) {
                    EnsembleTrace trace = ensemble.addTrace();
                    int recvRow = receiverMapIds.get(recvId);
                    int recvNumberVal = receiverTable.getInt(recvRow, recvNumberCol);
                    int recvIndexVal = receiverTable.getInt(recvRow, recvIndexCol);
                    int recvLineVal = receiverTable.getInt(recvRow, recvLineCol);
                    double recvXVal = receiverTable.getDouble(recvRow, recvXCol);
                    double recvYVal = receiverTable.getDouble(recvRow, recvYCol);
                    boolean recvFlagVal = receiverTable.getBool(recvRow, recvFlagCol);
                    trace.header().putInt(traceTypeEntry, 1);
                    trace.header().putInt(shotNumberEntry, shotNumber);
                    trace.header().putInt(shotIndexEntry, shotIndexVal);
                    trace.header().putInt(shotLineEntry, shotLineVal);
                    trace.header().putDouble(shotXEntry, shotXVal);
                    trace.header().putDouble(shotYEntry, shotYVal);
                    // Elevation is written as the same 100.0 that createGeometry stores for both
                    // shots and receivers, not read back from the tables.
                    trace.header().putDouble(shotElevEntry, 100.0);
                    trace.header().putInt(shotDepthEntry, shotDepthVal);
                    trace.header().putBool(shotFlagEntry, shotFlagVal);
                    trace.header().putInt(recvNumberEntry, recvNumberVal);
                    trace.header().putInt(recvIndexEntry, recvIndexVal);
                    trace.header().putInt(recvLineEntry, recvLineVal);
                    trace.header().putDouble(recvXEntry, recvXVal);
                    trace.header().putDouble(recvYEntry, recvYVal);
                    trace.header().putDouble(recvElevEntry, 100.0);
                    trace.header().putBool(recvFlagEntry, recvFlagVal);
                    // Midpoint and its bin index on a 100-unit grid, truncated; e.g. shot (95600,
                    // 95600) and receiver (93750, 94000) give midpoint (94675, 94800) and indices
                    // (946, 948).
                    double midX = (shotXVal + recvXVal) / 2.0;
                    double midY = (shotYVal + recvYVal) / 2.0;
                    int midXIdx = (int)(midX / 100.0);
                    int midYIdx = (int)(midY / 100.0);
                    try {
                        trace.header().putDouble(midXEntry, midX);
                        trace.header().putDouble(midYEntry, midY);
                        trace.header().putInt(midXIdxEntry, midXIdx);
                        trace.header().putInt(midYIdxEntry, midYIdx);
                        if (!verbose) break traceCreation;
                    } catch (Exception ex) {
                        throw wrapException(ex);
                    }
                }

                // Runs only after the traces and their coordinate headers are in place, since it
                // works on the whole ensemble.
                Tools_Ensemble.computeAzimuthAndOffset(ensemble);
            }

            EnsembleHeaderDictionary dict1 = ensemble.dictionary();
            // The entry index looked up here supplies the distance-like value that the arrival
            // times below scale by 1000 / velocity.
            int minTimeIdx = dict1.getEntryIndex(lookupStrings[27], lookupStrings[25]);
            if (computeData)
            {
                double sampleInterval = 4.0;
                // Trace length in 4 ms samples, rounded to nearest: the default 3000 gives
                // (int)(0.5 + 750) = 750.
                int numSamples = (int)(0.5 + maxOffset / sampleInterval);
                float[] samples = new float[numSamples];
                int traceIdx = 0;
                // Direct arrival followed by the head waves of the three layer interfaces
                traceLoop:
                while (traceIdx < ensemble.traceCount()) {
                    EnsembleTrace trace = ensemble.trace(traceIdx);
                    double minTime = trace.header().getDouble(minTimeIdx);
                    // One sample array is reused for every trace, so it is zeroed first; otherwise
                    // the arrivals of the previous trace would add up into this one.
                    Arrays.fill(samples, 0.0F);
                    // Direct arrival: 1000 × value / velocity1, e.g. 600 at 3000 gives 200.
                    double minTime1 = 1000.0 * minTime / velocity1;
                    if (!verbose) return;

                    for (int sampleIdx = 0; sampleIdx < samples.length; ++sampleIdx)
                    {
                        // Distance of this sample from the arrival time, scaled by 0.001; the
                        // wavelet cos(t / 0.007) · exp(−t / 0.012) × 100 peaks at 100 on the
                        // sample that sits at the arrival and decays on both sides.
                        float sampleTime = (float)Math.abs(0.001 * (minTime1 - (double)(sampleIdx * sampleInterval)));
                        float amplitude = (float)(Math.cos(sampleTime / 0.007F) * Math.exp(0.0 - sampleTime / 0.012F));
                        amplitude = amplitude * 100.0F;
                        samples[sampleIdx] += amplitude;
                        if (!verbose) continue traceLoop;

                    }

                    // Head wave along the first interface: delay h1·√(v2² − v1²) / (v2·v1) × 1000,
                    // doubled for the down and up legs; with defaults 300, 3000 and 5000 this is
                    // 80, so the time is 160 + 0.2 × value, which equals the direct time 0.333 ×
                    // value at 1200.
                    double minTime2 = 1000.0 * layerThickness1 * Math.sqrt(velocity2 * velocity2 - velocity1 * velocity1) / (velocity2 * velocity1);
                    double minTime3 = 2.0 * minTime2 + 1000.0 * minTime / velocity2;
                    for (int sampleIdx = 0; sampleIdx < samples.length; ++sampleIdx)
                    {
                        float sampleTime = (float)Math.abs(0.001 * (minTime3 - (double)(sampleIdx * sampleInterval)));
                        float amplitude = (float)(Math.cos(sampleTime / 0.007F) * Math.exp(0.0 - sampleTime / 0.012F));
                        amplitude = 100.0F * amplitude;
                        samples[sampleIdx] += amplitude;
                        if (!verbose) continue traceLoop;

                    }

                    // Second interface: the delay adds one term per layer above it, each h·√(v3² −
                    // vi²) / (v3·vi), before doubling and adding the travel at velocity3.
                    double minTime4 = 1000.0 * layerThickness1 * Math.sqrt(velocity3 * velocity3 - velocity1 * velocity1) / (velocity3 * velocity1) + 1000.0 * layerThickness2
                                * Math.sqrt(velocity3 * velocity3 - velocity2 * velocity2) / (velocity3 * velocity2);
                    double minTime5 = 2.0 * minTime4 + 1000.0 * minTime / velocity3;
                    for (int sampleIdx = 0; sampleIdx < samples.length; ++sampleIdx)
                    {
                        float sampleTime = (float)Math.abs(0.001 * (minTime5 - (double)(sampleIdx * sampleInterval)));
                        float amplitude = (float)(Math.cos(sampleTime / 0.007F) * Math.exp(0.0 - sampleTime / 0.012F));
                        amplitude = 100.0F * amplitude;
                        samples[sampleIdx] += amplitude;
                        if (!verbose) continue traceLoop;

                    }

                    // Third interface: the same sum over all three layers with velocity4 as the
                    // refractor velocity.
                    double minTime6 = 1000.0 * layerThickness1 * Math.sqrt(velocity4 * velocity4 - velocity1 * velocity1) / (velocity4 * velocity1) + 1000.0 * layerThickness2
                            * Math.sqrt(velocity4 * velocity4 - velocity2 * velocity2) / (velocity4 * velocity2) + 1000.0 * layerThickness3
                            * Math.sqrt(velocity4 * velocity4 - velocity3 * velocity3) / (velocity4 * velocity3);
                    double minTime7 = 2.0 * minTime6 + 1000.0 * minTime / velocity4;
                    for (int sampleIdx = 0; sampleIdx < samples.length; ++sampleIdx) {
                        float sampleTime = (float)Math.abs(0.001 * (minTime7 - (double)(sampleIdx * sampleInterval)));
                        float amplitude = (float)(Math.cos(sampleTime / 0.007F) * Math.exp(0.0 - sampleTime / 0.012F));
                        amplitude = 100.0F * amplitude;
                        samples[sampleIdx] += amplitude;
                        if (!verbose) continue traceLoop;

                    }

                    // Earliest of the four arrivals, truncated to an int, becomes the minimum-time
                    // header; it is the first-break pick for the trace.
                    double tmin2 = Math.min(minTime1, minTime3);
                    double tmin4 = Math.min(minTime5, minTime7);
                    double tmin = Math.min(tmin2, tmin4);
                    trace.header().putInt(minTimeEntry, (int)tmin);
                    // Samples start at time 0 with a 4 ms interval, matching the spacing used to
                    // place the wavelets.
                    trace.data().insertArray(samples, numSamples);
                    trace.data().setSampleInterval((float)sampleInterval);
                    trace.data().setFirstSampleCoord(0.0F);
                    traceIdx++;
                    if (!verbose) return;

                }

                return;
            }
            else
            {
                // Header-only path: the same four arrival times fix the minimum-time header, but
                // the trace gets a single zero sample instead of a computed waveform.
                for (int traceIdx = 0; traceIdx < ensemble.traceCount(); ++traceIdx) {
                    EnsembleTrace trace = ensemble.trace(traceIdx);
                    float[] dummy = new float[1];
                    double minTime = trace.header().getDouble(minTimeIdx);
                    double minTime1 = 1000.0 * minTime / velocity1;
                    double minTime2 = 1000.0 * layerThickness1 * Math.sqrt(velocity2 * velocity2 - velocity1 * velocity1) / (velocity2 * velocity1);
                    double minTime3 = 2.0 * minTime2 + 1000.0 * minTime / velocity2;
                    double minTime4 = 1000.0 * layerThickness1 * Math.sqrt(velocity3 * velocity3 - velocity1 * velocity1) / (velocity3 * velocity1) + 1000.0 * layerThickness2
                                * Math.sqrt(velocity3 * velocity3 - velocity2 * velocity2) / (velocity3 * velocity2);
                    double minTime5 = 2.0 * minTime4 + 1000.0 * minTime / velocity3;
                    double minTime6 = 1000.0 * layerThickness1 * Math.sqrt(velocity4 * velocity4 - velocity1* velocity1) / (velocity4 * velocity1) + 1000.0 * layerThickness2
                                * Math.sqrt(velocity4 * velocity4 - velocity2 * velocity2) / (velocity4 * velocity2) + 1000.0 * layerThickness3
                                * Math.sqrt(velocity4 * velocity4 - velocity3 * velocity3) / (velocity4 * velocity3);
                    double minTime7 = 2.0 * minTime6 + 1000.0 * minTime / velocity4;
                    double tmin2 = Math.min(minTime1, minTime3);
                    double tmin4 = Math.min(minTime5, minTime7);
                    double tmin = Math.min(tmin2, tmin4);
                    try {
                        trace.header().putInt(minTimeEntry, (int)tmin);
                        trace.data().insertArray(dummy, 1);
                        trace.data().setSampleInterval(4.0F);
                        trace.data().setFirstSampleCoord(0.0F);
                        if (!verbose || !verbose) return;

                    } catch (Exception ex) {
                        throw wrapException(ex);
                    }
                }

                return;
            }
        } catch (Exception ex) {
            // Any failure, including a missing map or an unknown ID, is recorded here and not
            // rethrown, so callers see a partially built ensemble.
            ExceptionMonitor.add(ex);
        }
    }
	
    /**
     * Reads survey parameters and builds the shot and receiver grids, both centred on one point,
     * then fills the two tables and their ID maps. Must run before findReceivers, createEnsemble
     * or createBinaryPicks; a failure is recorded in ExceptionMonitor and leaves the tables partly
     * filled.
     */
    public void createGeometry(ParameterTree tree) {
        boolean verbose = isVerbose();
		
        try {
            String[] lookups = lookupStrings;
            // Each value falls back to the literal default when the tree lacks the key.
            numShots = tree.int_get(lookups[35], 1000);
            numReceivers = tree.int_get(lookups[0], 2000);
            receiversPerShot = tree.int_get(lookups[22], 500);
            shotStepX = tree.double_get(lookups[33], 100.0);
            shotStepY = tree.double_get(lookups[49], 800.0);
            recvStepY = tree.double_get(lookups[43], 100.0);
            recvStepX = tree.double_get(lookups[26], 800.0);
            offsetX = tree.double_get(lookups[47], 100000.0);
            offsetY = tree.double_get(lookups[38], 100000.0);
            // Computed before findReceivers may lower receiversPerShot; with the defaults 1000 ×
            // 500 = 500000.
            totalTraces = numShots * receiversPerShot;
            maxOffset = tree.double_get(lookups[8], 3000.0);
            shotTable.setName(lookups[12]);
            receiverTable.setName(lookups[28]);
            // The column index returned by each append is kept so the row writes below need no
            // name lookups.
            int shotIdCol = shotTable.column_append(lookups[5], DataType.Int);
            int shotNumCol = shotTable.column_append(lookups[7], DataType.Int);
            int shotIdxCol = shotTable.column_append(lookups[46], DataType.Int);
            int shotLineCol = shotTable.column_append(lookups[23], DataType.Int);
            int shotXCol = shotTable.column_append(lookups[19], DataType.Double);
            int shotYCol = shotTable.column_append(lookups[41], DataType.Double);
            int shotElevCol = shotTable.column_append(lookups[16], DataType.Double);
            int shotDepthCol = shotTable.column_append(lookups[1], DataType.Int);
            int shotFlagCol = shotTable.column_append(lookups[50], DataType.Bool);
            int recvIdCol = receiverTable.column_append(lookups[40], DataType.Int);
            int recvIdxCol = receiverTable.column_append(lookups[17], DataType.Int);
            int recvNumCol = receiverTable.column_append(lookups[29], DataType.Int);
            int recvLineCol = receiverTable.column_append(lookups[13], DataType.Int);
            int recvXCol = receiverTable.column_append(lookups[19], DataType.Double);
            int recvYCol = receiverTable.column_append(lookups[41], DataType.Double);
            int recvElevCol = receiverTable.column_append(lookups[20], DataType.Double);
            int recvFlagCol = receiverTable.column_append(lookups[45], DataType.Bool);
            // Chooses a near-square layout that fits the step ratio: for 1000 shots with steps 100
            // and 800, √(1000 × 8) ≈ 89.44, so 89 shots per column and ⌈1000 / 89.44⌉ = 12
            // columns; 2000 receivers give 126 per line and 16 lines.
            double shotSqrtArg = (numShots * (shotStepY / shotStepX));
            double shotSqrt = Math.sqrt(shotSqrtArg);
            shotGridCols = (int)Math.sqrt(shotSqrtArg);
            double recvSqrtArg = (numReceivers * (recvStepX / recvStepY));
            double recvSqrt = Math.sqrt(recvSqrtArg);
            recvGridCols = (int)Math.sqrt(recvSqrtArg);
            shotGridRows = (int)Math.ceil(numShots / shotSqrt);
            recvGridRows = (int)Math.ceil(numReceivers / recvSqrt);
            // Extents with the default grids are 8800 × 8800 for shots and 12500 × 12000 for
            // receivers.
            shotExtentX = (shotGridRows - 1) * shotStepY;
            shotExtentY = (shotGridCols - 1) * shotStepX;
            recvExtentX = (recvGridCols - 1) * recvStepY;
            recvExtentY = (recvGridRows - 1) * recvStepX;
            double maxX = Math.max(shotExtentX, recvExtentX);
            double maxY = Math.max(shotExtentY, recvExtentY);
            try {
                // When half the wider extent reaches the offset, the offset is raised by that
                // half, which keeps both origins at or above the original offset; e.g. offset 100
                // with extent 12500 becomes 6350.
                if (maxX / 2.0 >= offsetX)
                {
                    offsetX = maxX / 2.0 + offsetX;
                }
            } catch (Exception ex) {
                throw wrapException(ex);
            }
            try {
                if (maxY / 2.0 >= offsetY)
                {
                    offsetY = maxY / 2.0 + offsetY;
                }
            } catch (Exception ex) {
                throw wrapException(ex);
            }
            // Origin = centre − half extent, so shot and receiver grids share a centre: with
            // defaults the shot origin is (95600, 95600) and the receiver origin (93750, 94000).
            shotOriginX = offsetX - shotExtentX / 2.0;
            shotOriginY = offsetY - shotExtentY / 2.0;
            recvOriginX = offsetX - recvExtentX / 2.0;
            recvOriginY = offsetY - recvExtentY / 2.0;
            shotCreation:
            {
                for (int index = 0; index < numShots; ++index) {
                    // Shots are laid out column by column: index 89 starts column 1 at x = 95600 +
                    // 800; IDs start at 1000, numbers and indices at 100, and the depth value is
                    // index + 1.
                    int shotId = index + 1000;
                    int col = index / shotGridCols;
                    int row = index % shotGridCols;
                    int shotNumber = col + 100;
                    int shotIndex = row + 100;
                    double shotXVal = col * shotStepY + shotOriginX;
                    double shotYVal = row * shotStepX + shotOriginY;
                    double shotElev = 100.0;
                    int shotDepth = index + 1;
                    int newRowIdx = shotTable.row_increment();
                    try {
                        shotTable.putInt(newRowIdx, shotIdCol, shotId);
                        shotTable.putInt(newRowIdx, shotNumCol, shotNumber);
                        shotTable.putInt(newRowIdx, shotIdxCol, shotIndex);
                        shotTable.putInt(newRowIdx, shotLineCol, 1);
                        shotTable.putDouble(newRowIdx, shotXCol, shotXVal);
                        shotTable.putDouble(newRowIdx, shotYCol, shotYVal);
                        shotTable.putDouble(newRowIdx, shotElevCol, shotElev);
                        shotTable.putInt(newRowIdx, shotDepthCol, shotDepth);
                        shotTable.putBool(newRowIdx, shotFlagCol, false);
                        if (!verbose) break shotCreation;
                    } catch (Exception ex) {
                        throw wrapException(ex);
                    }
                }

                // Built after the rows exist so every written shot ID resolves to its row.
                shotMapIds = shotTable.createMapID();
            }

            // Receivers fill lines along x: index / recvGridCols picks the line (y), index %
            // recvGridCols the position on it (x), and the ID is index + 1000.
            for (int index = 0; index < numReceivers; ++index) {
                int recvId = index + 1000;
                int col = index / recvGridCols;
                int row = index % recvGridCols;
                int recvNumber = col + 100;
                int recvIndex = row + 100;
                double recvXVal = row * recvStepY + recvOriginX;
                double recvYVal = col * recvStepX + recvOriginY;
                double recvElev = 100.0;
                int newRowIdx = receiverTable.row_increment();
                try {
                    receiverTable.putInt(newRowIdx, recvIdCol, recvId);
                    receiverTable.putInt(newRowIdx, recvIdxCol, recvNumber);
                    receiverTable.putInt(newRowIdx, recvNumCol, recvIndex);
                    receiverTable.putInt(newRowIdx, recvLineCol, 1);
                    receiverTable.putDouble(newRowIdx, recvXCol, recvXVal);
                    receiverTable.putDouble(newRowIdx, recvYCol, recvYVal);
                    receiverTable.putDouble(newRowIdx, recvElevCol, recvElev);
                    receiverTable.putBool(newRowIdx, recvFlagCol, false);
                    if (!verbose) return;
                } catch (Exception ex) {
                    throw wrapException(ex);
                }
            }

            // Built last; findReceivers' IDs are resolved through it in createEnsemble and
            // createBinaryPicks.
            receiverMapIds = receiverTable.createMapID();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }



    /**
     * Returns the receiver IDs for a shot: a block of receivers centred on the shot's position in
     * the receiver grid, shifted and clamped to stay inside it, read line by line. Needs
     * createGeometry to have run; on failure it records the exception and returns null.
     */
    public int[] findReceivers(int shotId) {
        boolean verbose = isVerbose();

        try {
            // Block shape follows the receiver step ratio: 500 receivers with steps 800 and 100
            // give ⌊√4000⌋ = 63 per line and ⌊√62.5⌋ = 7 lines.
            this.subGridCols = (int)Math.sqrt(this.receiversPerShot * (this.recvStepX / this.recvStepY));
            this.subGridRows = (int)Math.sqrt(this.receiversPerShot * (this.recvStepY / this.recvStepX));
            int[] target = new int[this.receiversPerShot];
            int idx = this.shotMapIds.get(shotId);

            Table_Abstract table = this.shotTable;
            String[] lookups = lookupStrings;
            int xCol = table.column_indexOfColumn(lookups[19]);
            int yCol = this.shotTable.column_indexOfColumn(lookups[41]);
            double shotX = this.shotTable.getDouble(idx, xCol);
            double shotY = this.shotTable.getDouble(idx, yCol);
            int rowCenterIndex = (int)((shotY - this.recvOriginY) / this.recvStepX);
            int colCenterIndex = (int)((shotX - this.recvOriginX) / this.recvStepY);
            int startRow = rowCenterIndex - this.subGridRows / 2;
            int endRow = rowCenterIndex + this.subGridRows / 2;
            int startCol = colCenterIndex - this.subGridCols / 2;
            int endCol = colCenterIndex + this.subGridCols / 2;
            // A block running past the last line or position is shifted back so it ends at the
            // grid edge.
            if (endRow >= recvGridRows) {
                startRow = recvGridRows - subGridRows - 1;
                endRow = recvGridRows - 1;
            }

            if (endCol >= recvGridCols) {
                startCol = recvGridCols - subGridCols - 1;
                endRow = recvGridCols - 1;
            }

            if (startRow < 0) {
                startRow = 0;
            }

            if (startCol < 0) {
                startCol = 0;
            }

            // When more receivers are requested than exist, the whole receiver grid is used and
            // the fields are overwritten, so later calls see the reduced count.
            if (receiversPerShot > numReceivers) {
                this.receiversPerShot = numReceivers;
                this.subGridCols = this.recvGridCols;
                this.subGridRows = this.recvGridRows;
                startCol = 0;
                startRow = 0;
            }

            // Take the receivers of the sub-grid around the shot, row by row
            int assigned = 0;
            int slot = 0;
            do {
                if (slot >= receiversPerShot) {
                    return target;
                }

                // Here row means receiver line and col the position along it, the reverse of the
                // naming in createGeometry; col + row × recvGridCols rebuilds the original
                // receiver index.
                int row = startRow + (slot / subGridCols);
                int col = startCol + (slot % subGridCols);
                int linearIdx = col + (row * recvGridCols);
                if (linearIdx < 0) {
                    // The message joins a lookup string with the bad index.
                    throw new Exception(lookupStrings[44] + linearIdx);
                }

                if (linearIdx >= this.numReceivers) {
                    // Past the end of the grid: use a receiver just outside the sub-grid instead
                    replacement:
                    {
                        // Fallback receivers are tried in order: the line before the block, then
                        // the position left of the block (wrapping to the right side past the last
                        // line), then the position right of the block.
                        if (startRow > 0) {
                            int prevRow = startRow - 1;
                            int prevCol = startCol + assigned;
                            int prevIdx = prevCol + (prevRow * this.recvGridCols);
                            target[slot] = prevIdx + 1000;
                            ++assigned;
                            if (verbose) {
                                break replacement;
                            }
                        }

                        if (startCol > 0) {
                            int outRow = startRow + assigned;
                            int outCol = startCol - 1;
                            leftColumn:
                            {
                                if (outRow < this.recvGridRows) {
                                    int outIndex = outCol + (outRow * this.recvGridCols);
                                    target[slot] = outIndex + 1000;
                                    ++assigned;
                                    if (verbose) {
                                        break leftColumn;
                                    }
                                }

                                int wrappedRow = startRow + assigned - this.recvGridRows;
                                int rightCol = endCol + 1;
                                int mappedIndex = rightCol + (wrappedRow * this.recvGridCols);
                                target[slot] = mappedIndex + 1000;
                                ++assigned;
                            }
                            if (verbose) {
                                break replacement;
                            }
                        }

                        int nextRow = startRow + assigned;
                        int rightCol = endCol + 1;
                        int linearIndex = rightCol + (nextRow * this.recvGridCols);
                        target[slot] = linearIndex + 1000;
                        ++assigned;
                    }
                    if (!verbose) {
                        target[slot] = (linearIdx + 1000);
                    }
                } else {
                    target[slot] = (linearIdx + 1000);
                }

                ++slot;
            } while (verbose);

            // Reached only when the loop condition fails before the slot count is reached.
            return target;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            // Callers get null on failure rather than a partial array.
            return null;
        }
    }

    /**
     * Writes one first-break pick per shot–receiver pair to the channel as an int shot ID, int
     * receiver ID and float time in the buffer's byte order, 12 bytes per record. The buffer must
     * hold at least 12 bytes and be empty and in write mode on entry; it is left cleared. Prints
     * progress and a count of picks later than 1200; exceptions propagate.
     */
    public void createBinaryPicks(ByteBuffer buffer, FileChannel channel) throws Exception {
        boolean verbose = isVerbose();
        try {
            long latePickCount = 0, largeCounter = 0, count = 0;
            int shotRow = 0;

            while (shotRow < shotTable.row_count()) {
                // Column positions are looked up on every shot row; the shot row's ID is what
                // findReceivers and the map expect.
                int shotIdCol = shotTable.column_indexOfColumn(lookupStrings[30]);

                int xIndex = shotTable.column_indexOfColumn(lookupStrings[3]);

                int yIndex = shotTable.column_indexOfColumn(lookupStrings[4]);

                int recvXIndex = receiverTable.column_indexOfColumn(lookupStrings[19]);

                int recvYIndex = receiverTable.column_indexOfColumn(lookupStrings[41]);

                int shotNum = shotTable.getInt(shotRow, shotIdCol);
                double shotXVal = shotTable.getDouble(shotRow, xIndex);
                double shotYVal = shotTable.getDouble(shotRow, yIndex);

                int[] receivers = findReceivers(shotNum);
                int receiverCount = receivers.length;
                if (!verbose) {
                    return;
                }

                for (int recvIdx = 0; recvIdx < receiverCount; ++recvIdx) {
                    int recvId = receivers[recvIdx];
                    int recvRow = receiverMapIds.get(recvId);
                    double receiverXVal = receiverTable.getDouble(recvRow, recvXIndex);
                    double receiverYVal = receiverTable.getDouble(recvRow, recvYIndex);
                    // Straight-line shot–receiver distance; the pick uses this directly rather
                    // than a header value.
                    double distance = Math.sqrt((shotXVal - receiverXVal) * (shotXVal - receiverXVal) + (shotYVal - receiverYVal) * (shotYVal - receiverYVal));
                    // Same four arrivals as in createEnsemble; with defaults the direct wave is
                    // earliest up to 1200, then the first head wave until its time meets the next
                    // one.
                    double timeA = 1000.0 * distance / velocity1;
                    double delayB = 1000.0 * layerThickness1 * Math.sqrt(velocity2 * velocity2 - velocity1 * velocity1) / (velocity2 * velocity1);
                    double timeB = 2.0 * delayB + 1000.0 * distance / velocity2;
                    double delayC = 1000.0 * layerThickness1 * Math.sqrt(velocity3 * velocity3 - velocity1* velocity1) / (velocity3 * velocity1) + 1000.0 * layerThickness2
                                * Math.sqrt(velocity3 * velocity3 - velocity2 * velocity2) / (velocity3 * velocity2);
                    double timeC = 2.0 * delayC + 1000.0 * distance / velocity3;
                    double delayD = 1000.0 * layerThickness1 * Math.sqrt(velocity4 * velocity4 - velocity1 * velocity1) / (velocity4 * velocity1) + 1000.0 * layerThickness2
                                * Math.sqrt(velocity4 * velocity4 - velocity2 * velocity2) / (velocity4 * velocity2) + 1000.0 * layerThickness3
                                * Math.sqrt(velocity4 * velocity4 - velocity3* velocity3) / (velocity4 * velocity3);
                    double timeD = 2.0 * delayD + 1000.0 * distance / velocity4;
                    double minTime1 = Math.min(timeA, timeB);
                    double minTime2 = Math.min(timeC, timeD);
                    double minTime = Math.min(minTime1, minTime2);

                    // A zero pick, as when a receiver sits on the shot (distance 0 makes the
                    // direct time 0), is not written.
                    if (minTime > 0.0)
                    {
                        try
                        {
                            buffer.putInt(shotNum);
                            buffer.putInt(recvId);
                            buffer.putFloat((float)minTime);
                            if (minTime > 1200.0)
                            {
                                // Picks after 1200 are only counted, not filtered; the total is
                                // printed at the end.
                                latePickCount++;
                            }

                        }
                        catch (Exception ex)
                        {
                            throw wrapException(ex);
                        }

                        largeCounter++;
                        // Prints a running total after every 5,000,000 written records and keeps
                        // the remainder in the counter.
                        if (largeCounter > 5000000L)
                        {
                            count += 5000000L;
                            System.out.println(lookupStrings[48] + count);
                            largeCounter -= 5000000L;
                        }

                        // Flip, write and clear around one record, so every pick reaches the
                        // channel before the next is put into the buffer.
                        buffer.flip();
                        channel.write(buffer);
                        buffer.clear();
                    }
                    if (!verbose) {
                        ExceptionMonitor.setState(new int[3]);
                        break;
                    }
                }

                ++shotRow;
                if (!verbose) {
                    break;
                }
            }

            System.out.println(lookupStrings[36] + latePickCount);
        } catch (Exception ex)
        {
            // Rethrows unchanged; unlike the other methods, failures here reach the caller.
            throw ex;
        }
    }

    /**
     * Loads the three layer thicknesses and four velocities, defaulting to the class constants;
     * must run before any time is computed, since the formulas divide by these velocities.
     */
    public void setVelocityModel(ParameterTree tree){
        try{
            String[] lk = lookupStrings;
            layerThickness1 = tree.double_get(lk[42], DEFAULT_LAYER_THICKNESS_1);
            layerThickness2 = tree.double_get(lk[21], DEFAULT_LAYER_THICKNESS_2);
            layerThickness3 = tree.double_get(lk[51], DEFAULT_LAYER_THICKNESS_3);
            velocity1 = tree.double_get(lk[14], DEFAULT_VELOCITY_1);
            velocity2 = tree.double_get(lk[11], DEFAULT_VELOCITY_2);
            velocity3 = tree.double_get(lk[31], DEFAULT_VELOCITY_3);
            velocity4 = tree.double_get(lk[9], DEFAULT_VELOCITY_4);
        }catch(Exception ex){
            ExceptionMonitor.add(ex);
        }
    }

    public int shotCount(){
        return numShots;
    }

    public Table_Abstract getShotTable(){
        return shotTable;
    }    


    public Table_Abstract getReceiverTable(){
        return receiverTable;
    }    

    /**
     * Static, so changing it affects every instance.
     */
    public static void setQuietMode(boolean quiet){
        SyntheticCreator.quietMode = quiet;
    }


    public static boolean isQuietMode() {
        return SyntheticCreator.quietMode;
    }


    /**
     * True exactly when quiet mode is off.
     */
    public static boolean isVerbose() {
        if (!isQuietMode())
        {
            return true;
        }
        else
        {
            return false;
        }
    }    
	
    /**
     * Returns its argument unchanged, so rethrows through it keep the original exception type and
     * stack trace.
     */
    private static Exception wrapException(Exception ex0) {
        Exception ex1 = ex0;
        return ex1;
    }

}
