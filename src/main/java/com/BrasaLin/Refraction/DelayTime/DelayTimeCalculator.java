/*
 * Refines the shot and receiver positions of a refraction ensemble by comparing each trace's
 * corrected pick time with a predicted travel time. processEnsemble first copies coordinates,
 * picks and per-layer delays from the trace headers into each trace's geometry-error record. It
 * then runs the shot refinement, the receiver refinement, or both, depending on what kind of
 * ensemble it is. Each refinement loop alternates computeDelayAverages (a weighted mean delay per
 * layer) with computeTraceGeometry (per-trace position shifts along the azimuth). It moves every
 * position by the mean shift until that shift is no more than 0.5 or six passes have run, then
 * writes the offset into the predicted coordinates and, on request, into the delay and
 * shot/receiver tables.
 */
package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Ensemble.EnsembleHeaderKeys;
import com.BrasaLin.Refraction.RefractionContext;

/**
 * Only one object is meant to exist, reached through getInstance, because its accumulator arrays
 * and header keys are reused from call to call.
 */
public class DelayTimeCalculator {
    /**
     * Created lazily by getInstance and set to null again at the end of the static initializer.
     */
    protected static DelayTimeCalculator instance;
    /**
     * Per-layer sums of delay times weight, with ten slots matching the ten layers read in
     * processEnsemble. They are reset at the start of each computeDelayAverages call and hold
     * valid data only until that call writes them back.
     */
    protected double[] weightedSums = new double[10];
    /**
     * Seeded with 1e-40 rather than zero, so a layer with no contributing trace divides 0 by 1e-40
     * and averages to 0 instead of NaN.
     */
    protected double[] weightTotals = new double[10];
    /**
     * Divides the absolute residual in ms before weighting, so a 50 ms residual gives weight
     * 1/(1+1) = 0.5 and a 100 ms residual gives 1/(1+4) = 0.2.
     */
    protected float scaleFactor = 50.0F;
    /**
     * Header column indices, resolved against the current ensemble at the start of processEnsemble
     * and read by every other method, so they must be resolved before the refinement methods run.
     */
    protected EnsembleHeaderKeys headerKeys = new EnsembleHeaderKeys();

    protected DelayTimeCalculator() {
    }

    /**
     * The null check is not synchronized. Any exception is reported to ExceptionMonitor and null
     * is returned instead of being thrown.
     */
    public static DelayTimeCalculator getInstance() {
        try {
            if (instance == null) {
                instance = new DelayTimeCalculator();
            }

            return instance;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    /**
     * Iteratively moves every trace's receiver position by the mean receiver shift computed by
     * computeTraceGeometry. It then records the final displacement of trace 0 from its header
     * position as the predicted receiver coordinates and, when updateTables is set and the result
     * is valid, stores the displacement as a distance and angle.
     */
    protected void refineReceiverGeometry(boolean updateTables, Ensemble ensemble) {
        // Read once before the loop; a value of 0 stops the trace loops and the pass loop early.
        int runFlag = DelayTimeCounter.getRunFlag();

        try {
            RefractionContext context = RefractionContext.getInstance();
            DelayTimeCounter counter = context.getDelayTimeCounter();
            boolean keepIterating = true;
            int iteration = 0;
            Ensemble.PredictedCoordinates coordinates = ensemble.predictedCoordinates();
            // Cleared first, so that a failure or an early exit leaves the coordinates marked
            // invalid.
            coordinates.valid = false;
            coordinates.ensembleNumber = Tools_Ensemble.isReceiverEnsemble(ensemble);

            // Shift the receiver positions by the mean offset until it drops below 0.5 or six passes are done.
            boolean proceed = keepIterating;
            while (proceed && iteration < 6) {
                // Traces are loaded on the first pass, and again on every later pass only when the
                // context asks for a reload.
                if (iteration == 0 || context.reloadTraces) {
                    counter.getTraces().load(ensemble);
                }

                // Receiver-side delays are averaged before the geometry pass so that the residuals
                // use the freshly averaged receiver delays.
                this.computeDelayAverages(ensemble, false, true);
                this.computeTraceGeometry(ensemble, iteration == 0);
                double sumX = 0.0D;
                double sumY = 0.0D;
                // Starting at 1e-20 keeps the division defined. With no usable trace the mean is
                // 0/1e-20 = 0, and valid stays false because 1e-20 is not above 0.5.
                double weight = 1.0E-20D;
                boolean restart = false;

                for (int t = 0; t < ensemble.traceCount(); t++) {
                    EnsembleTrace trace = ensemble.trace(t);
                    EnsembleTrace.GeometryError error = trace.geometryErrorData();
                    // Reuses proceed as the per-trace usability test. The loop condition is
                    // restored from keepIterating at the end of each completed pass.
                    proceed = trace.traceOkay();
                    if (runFlag == 0) {
                        restart = true;
                        break;
                    }

                    // Only usable traces on a layer of 1 or more are counted. For example, three
                    // such traces with X shifts 2, 4 and 0 give weight of about 3 and a mean X of
                    // 2.
                    if (proceed && error.layer >= 1) {
                        weight += 1.0D;
                        sumX += error.receiverShiftX;
                        sumY += error.receiverShiftY;
                    }
                }

                if (restart) {
                    continue;
                }

                coordinates.valid = weight > 0.5D;
                double meanX = sumX / weight;
                double meanY = sumY / weight;
                double shift = Math.sqrt(meanX * meanX + meanY * meanY);
                // Another pass is wanted only while the mean shift vector is longer than 0.5; a
                // mean of (0.3, 0.4) has length 0.5 and stops the loop.
                keepIterating = shift > 0.5D;

                // Every trace is moved, including those excluded from the mean, so the receiver
                // positions shift together as one group.
                for (int t = 0; t < ensemble.traceCount(); t++) {
                    EnsembleTrace.GeometryError error = ensemble.trace(t).geometryErrorData();
                    error.receiverX += meanX;
                    error.receiverY += meanY;
                }

                ++iteration;
                if (runFlag == 0) {
                    break;
                }

                proceed = keepIterating;
            }

            // The final position is measured against the header coordinates of trace 0, so the
            // ensemble must hold at least one trace.
            EnsembleTrace.GeometryError firstError = ensemble.trace(0).geometryErrorData();
            coordinates.x = ensemble.trace(0).header().getDouble(this.headerKeys.receiverXIndex);
            coordinates.y = ensemble.trace(0).header().getDouble(this.headerKeys.receiverYIndex);
            coordinates.deltaX = firstError.receiverX - coordinates.x;
            coordinates.deltaY = firstError.receiverY - coordinates.y;
            // Nothing is written to the tables unless the caller asked for it and at least one
            // trace contributed to the last mean.
            if (!updateTables || !coordinates.valid) {
                return;
            }

            Table_Abstract table = context.receiverTable();
            // The 0.01 under the root makes a zero shift store a distance of 0.1. For example,
            // deltaX 3 and deltaY 4 give sqrt(25.01), about 5.001.
            double distance = Math.sqrt(coordinates.deltaX * coordinates.deltaX + coordinates.deltaY * coordinates.deltaY + 0.01D);
            // The angle is in radians, from atan2, measured from the +X axis toward +Y; (3, 4)
            // gives about 0.927.
            double angle = Math.atan2(coordinates.deltaY, coordinates.deltaX);
            // Writes the delay-table entries, the two per-ensemble ones keyed by the ensemble
            // number, before the receiver table itself is touched.
            context.getDelayTable().putValue(lookupStrings[9], lookupStrings[8], 0.0D);
            context.getDelayTable().putValue(lookupStrings[3], lookupStrings[2], 0.0D);
            context.getDelayTable().putValue(lookupStrings[3], lookupStrings[10], coordinates.ensembleNumber, distance);
            context.getDelayTable().putValue(lookupStrings[3], lookupStrings[1], coordinates.ensembleNumber, angle);
            // The distance and angle columns are created on first use, so the lookups of their
            // indices below find them.
            if (!table.column_exists(lookupStrings[10])) {
                table.column_append(lookupStrings[10], DataType.Double);
            }

            if (!table.column_exists(lookupStrings[1])) {
                table.column_append(lookupStrings[1], DataType.Double);
            }

            int distanceColumn = table.column_indexOfColumn(lookupStrings[10]);
            int angleColumn = table.column_indexOfColumn(lookupStrings[1]);
            // The table row is found through the context's receiver index map, keyed by the
            // ensemble number taken from Tools_Ensemble.
            int row = context.receiverIndexMap().get(coordinates.ensembleNumber);
            table.putDouble(row, angleColumn, angle);
            table.putDouble(row, distanceColumn, distance);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Mirrors refineReceiverGeometry on the shot side: it averages shot delays, sums the shot
     * shifts, moves the shot positions, and writes the shot table and its delay-table keys.
     */
    protected void refineShotGeometry(boolean updateTables, Ensemble ensemble) {
        int runFlag = DelayTimeCounter.getRunFlag();

        try {
            RefractionContext context = RefractionContext.getInstance();
            DelayTimeCounter counter = context.getDelayTimeCounter();
            boolean keepIterating = true;
            int iteration = 0;
            Ensemble.PredictedCoordinates coordinates = ensemble.predictedCoordinates();
            coordinates.valid = false;
            coordinates.ensembleNumber = Tools_Ensemble.isShotEnsemble(ensemble);

            // Shift the shot positions by the mean offset until it drops below 0.5 or six passes are done.
            boolean proceed = keepIterating;
            while (proceed && iteration < 6) {
                if (iteration == 0 || context.reloadTraces) {
                    counter.getTraces().load(ensemble);
                }

                // The shot side is selected, so computeDelayAverages rewrites shotDelays and
                // leaves receiverDelays as loaded.
                this.computeDelayAverages(ensemble, true, false);
                this.computeTraceGeometry(ensemble, iteration == 0);
                double sumX = 0.0D;
                double sumY = 0.0D;
                double weight = 1.0E-20D;
                boolean restart = false;

                for (int t = 0; t < ensemble.traceCount(); t++) {
                    EnsembleTrace trace = ensemble.trace(t);
                    EnsembleTrace.GeometryError error = trace.geometryErrorData();
                    proceed = trace.traceOkay();
                    if (runFlag == 0) {
                        restart = true;
                        break;
                    }

                    if (proceed && error.layer >= 1) {
                        weight += 1.0D;
                        sumX += error.shotShiftX;
                        sumY += error.shotShiftY;
                    }
                }

                if (restart) {
                    continue;
                }

                coordinates.valid = weight > 0.5D;
                double meanX = sumX / weight;
                double meanY = sumY / weight;
                double shift = Math.sqrt(meanX * meanX + meanY * meanY);
                // The same 0.5 threshold as on the receiver side; at most six passes run.
                keepIterating = shift > 0.5D;

                for (int t = 0; t < ensemble.traceCount(); t++) {
                    EnsembleTrace.GeometryError error = ensemble.trace(t).geometryErrorData();
                    error.shotX += meanX;
                    error.shotY += meanY;
                }

                ++iteration;
                if (runFlag == 0) {
                    break;
                }

                proceed = keepIterating;
            }

            // As on the receiver side, the displacement is taken from trace 0 against its shot
            // header coordinates.
            EnsembleTrace.GeometryError firstError = ensemble.trace(0).geometryErrorData();
            coordinates.x = ensemble.trace(0).header().getDouble(this.headerKeys.shotXIndex);
            coordinates.y = ensemble.trace(0).header().getDouble(this.headerKeys.shotYIndex);
            coordinates.deltaX = firstError.shotX - coordinates.x;
            coordinates.deltaY = firstError.shotY - coordinates.y;
            if (!updateTables || !coordinates.valid) {
                return;
            }

            Table_Abstract table = context.shotTable();
            // A zero displacement stores a distance of 0.1, because 0.01 is added under the root.
            double distance = Math.sqrt(coordinates.deltaX * coordinates.deltaX + coordinates.deltaY * coordinates.deltaY + 0.01D);
            double angle = Math.atan2(coordinates.deltaY, coordinates.deltaX);
            context.getDelayTable().putValue(lookupStrings[11], lookupStrings[10], 0.0D);
            context.getDelayTable().putValue(lookupStrings[6], lookupStrings[1], 0.0D);
            context.getDelayTable().putValue(lookupStrings[6], lookupStrings[10], coordinates.ensembleNumber, distance);
            context.getDelayTable().putValue(lookupStrings[6], lookupStrings[1], coordinates.ensembleNumber, angle);
            if (!table.column_exists(lookupStrings[10])) {
                table.column_append(lookupStrings[10], DataType.Double);
            }

            if (!table.column_exists(lookupStrings[1])) {
                table.column_append(lookupStrings[1], DataType.Double);
            }

            int distanceColumn = table.column_indexOfColumn(lookupStrings[10]);
            int angleColumn = table.column_indexOfColumn(lookupStrings[1]);
            int row = context.shotIndexMap().get(coordinates.ensembleNumber);
            table.putDouble(row, angleColumn, angle);
            table.putDouble(row, distanceColumn, distance);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Entry point for one ensemble. It resolves the header keys, loads each trace's error record
     * from its header, and refines shot and/or receiver geometry according to the ensemble kind.
     * Errors are reported, not thrown.
     */
    public void processEnsemble(boolean updateTables, Ensemble ensemble, String pickHeader) {
        int runFlag = DelayTimeCounter.getRunFlag();

        try {
            long startTime = System.currentTimeMillis();
            // The keys must be resolved against this ensemble before any header index below is
            // used.
            this.headerKeys.resolve(ensemble);
            // An ensemble whose dictionary lacks the requested pick header is skipped without any
            // change.
            if (!ensemble.dictionary().containsEntry(lookupStrings[4], pickHeader)) {
                return;
            }

            this.headerKeys.pickIndex = ensemble.dictionary().getEntryIndex(lookupStrings[0], pickHeader);
            boolean interrupted = false;

            for (int t = 0; t < ensemble.traceCount(); t++) {
                EnsembleTrace trace = ensemble.trace(t);
                Column_Abstract header = trace.header();
                EnsembleTrace.GeometryError error = trace.geometryErrorData();
                // Cleared before loading, so nothing from an earlier ensemble's refinement carries
                // into this one.
                error.clear();
                error.shotX = header.getDouble(this.headerKeys.shotXIndex);
                error.shotY = header.getDouble(this.headerKeys.shotYIndex);
                error.receiverX = header.getDouble(this.headerKeys.receiverXIndex);
                error.receiverY = header.getDouble(this.headerKeys.receiverYIndex);
                error.pickTime = header.getFloat(this.headerKeys.pickIndex);
                if (runFlag == 0) {
                    interrupted = true;
                    break;
                }

                // A layer without a delay header column (index below 0) gets a delay of 0 for both
                // shot and receiver.
                for (int layer = 0; layer < 10; layer++) {
                    if (this.headerKeys.receiverDelayIndices[layer] >= 0) {
                        error.receiverDelays[layer] = header.getFloat(this.headerKeys.receiverDelayIndices[layer]);
                    } else {
                        error.receiverDelays[layer] = 0.0F;
                    }

                    if (this.headerKeys.shotDelayIndices[layer] >= 0) {
                        error.shotDelays[layer] = header.getFloat(this.headerKeys.shotDelayIndices[layer]);
                    } else {
                        error.shotDelays[layer] = 0.0F;
                    }
                }

                // Runs once per trace, after its coordinates, pick and delays have been set.
                error.prepOffAz();
            }

            // If the header loop was interrupted, shot refinement is skipped. Receiver refinement
            // is still decided by the ensemble kind alone.
            int shotEnsemble = interrupted ? 0 : Tools_Ensemble.isShotEnsemble(ensemble);
            if (shotEnsemble >= 1) {
                this.refineShotGeometry(updateTables, ensemble);
            }

            if (Tools_Ensemble.isReceiverEnsemble(ensemble) >= 1) {
                this.refineReceiverGeometry(updateTables, ensemble);
            }

            long elapsed = System.currentTimeMillis() - startTime;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Computes, for each usable trace, how far its shot and receiver would have to move along the
     * trace azimuth to explain its time residual. It returns the number of traces given a shift.
     * When storeInitial is true (the first refinement pass), it also keeps those shifts as the
     * initial ones.
     */
    protected int computeTraceGeometry(Ensemble ensemble, boolean storeInitial) {
        // A nonzero skip flag makes the trace loop return after clearing only the first trace.
        int skipFlag = DelayTimeCounter.getSkipFlag();

        try {
            RefractionContext context = RefractionContext.getInstance();
            DelayTimeCounter counter = context.getDelayTimeCounter();
            int computed = 0;
            // Returns 0 for a null ensemble or when the counter holds no loaded traces.
            if (ensemble == null) {
                return computed;
            }

            if (counter.getTraces().size() < 1) {
                return computed;
            }

            // The method and selection preparation, and the index preparation, must run before
            // their correction columns and velocity indices are read below.
            DelayTimeMethod.getInstance().prepare(ensemble);
            EnsembleHeaderDictionary dictionary = ensemble.dictionary();
            int methodCorrectionIndex = dictionary.getEntryIndex(lookupStrings[6], lookupStrings[13]);
            Selection.getInstance().select(ensemble);
            int selectionCorrectionIndex = ensemble.dictionary().getEntryIndex(lookupStrings[0], lookupStrings[7]);
            ensemble.prepDelayTimeAnalysisIndices();

            for (int t = 0; t < ensemble.traceCount(); t++) {
                EnsembleTrace trace = ensemble.trace(t);
                Column_Abstract header = trace.header();
                EnsembleTrace.GeometryError error = trace.geometryErrorData();
                error.clear();
                if (skipFlag != 0) {
                    // Returns 1 on a first pass and 0 otherwise.
                    return storeInitial ? 1 : 0;
                }

                if (storeInitial) {
                    error.initialShotShiftX = 0.0D;
                    error.initialShotShiftY = 0.0D;
                    error.initialReceiverShiftX = 0.0D;
                    error.initialReceiverShiftY = 0.0D;
                }

                int layer = error.layer;
                float pickTime = error.pickTime;
                // Traces on layer 0 or with a pick of 0.1 ms or less get no shift and are not
                // counted.
                if (layer >= 1 && pickTime > 0.1F) {
                    double shotX = error.shotX;
                    double shotY = error.shotY;
                    double receiverX = error.receiverX;
                    double receiverY = error.receiverY;
                    double dx = receiverX - shotX;
                    double dy = receiverY - shotY;
                    // The tiny constant keeps the square root strictly positive when shot and
                    // receiver coincide.
                    float offset = (float) Math.sqrt(dx * dx + dy * dy + 1.0E-40D);
                    float receiverVelocity = header.getFloat(ensemble.secondVelocityIndex[layer]);
                    float shotVelocity = header.getFloat(ensemble.firstVelocityIndex[layer]);
                    float meanVelocity = 0.5F * (receiverVelocity + shotVelocity);
                    // Travel time in ms is offset over the mean of the two velocities, times 1000.
                    // For example, offset 1000 with velocities 2200 and 1800 gives 1000 / 2000 *
                    // 1000 = 500 ms.
                    float travelTime = 1000.0F * offset / meanVelocity;
                    float shotDelay = error.shotDelays[layer];
                    float receiverDelay = error.receiverDelays[layer];
                    float methodCorrection = ensemble.trace(t).header().getFloat(methodCorrectionIndex);
                    float selectionCorrection = ensemble.trace(t).header().getFloat(selectionCorrectionIndex);
                    // The pick is corrected by the method and selection columns before it is
                    // compared.
                    pickTime = pickTime + methodCorrection + selectionCorrection;
                    // The residual is the corrected pick minus the predicted time. Continuing the
                    // example, a corrected pick of 530 with delays of 10 and 12 gives 530 - 522 =
                    // 8 ms.
                    float residual = pickTime - (travelTime + shotDelay + receiverDelay);
                    float azimuth = header.getFloat(this.headerKeys.azimuthIndex);
                    // The residual in ms times velocity over 1000 gives a distance. An 8 ms
                    // residual with a shot velocity of 2200 gives 17.6, applied opposite the
                    // azimuth; the receiver gets 8 * 1800 / 1000 = 14.4 along it. Math.cos and
                    // Math.sin take the azimuth as radians.
                    double shotShift = 0.001D * residual * shotVelocity;
                    error.shotShiftX = 0.0D - shotShift * Math.cos(azimuth);
                    error.shotShiftY = 0.0D - shotShift * Math.sin(azimuth);
                    double receiverShift = 0.001D * residual * receiverVelocity;
                    error.receiverShiftX = receiverShift * Math.cos(azimuth);
                    error.receiverShiftY = receiverShift * Math.sin(azimuth);
                    if (storeInitial) {
                        error.initialShotShiftX = error.shotShiftX;
                        error.initialShotShiftY = error.shotShiftY;
                        error.initialReceiverShiftX = error.receiverShiftX;
                        error.initialReceiverShiftY = error.receiverShiftY;
                    }

                    ++computed;
                }
            }

            return computed;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return 0;
        }
    }

    /**
     * Replaces either every trace's shotDelays (shotSide) or every trace's receiverDelays with a
     * residual-weighted mean per layer over the usable traces, clamped at zero. It normally
     * returns 0.
     */
    protected int computeDelayAverages(Ensemble ensemble, boolean shotSide, boolean receiverSide) {
        int runFlag = DelayTimeCounter.getRunFlag();

        try {
            // The shot side takes priority when both flags are set.
            if (shotSide) {
                receiverSide = false;
            }

            RefractionContext context = RefractionContext.getInstance();
            DelayTimeCounter counter = context.getDelayTimeCounter();
            int result = 0;
            if (ensemble == null) {
                return result;
            }

            if (counter.getTraces().size() < 1) {
                return result;
            }

            int resetCount = 0;
            boolean interrupted = false;
            // Resets the shared accumulators. If the run flag is 0, the reset stops after the
            // first slot and the preparation calls are skipped.
            while (resetCount < this.weightedSums.length) {
                this.weightedSums[resetCount] = 0.0D;
                this.weightTotals[resetCount] = 1.0E-40D;
                ++resetCount;
                if (runFlag == 0) {
                    interrupted = true;
                    break;
                }
            }

            // When interrupted, this index stays at the reset count instead of coming from the
            // dictionary.
            int methodCorrectionIndex = resetCount;
            if (!interrupted) {
                DelayTimeMethod.getInstance().prepare(ensemble);
                EnsembleHeaderDictionary dictionary = ensemble.dictionary();
                methodCorrectionIndex = dictionary.getEntryIndex(lookupStrings[6], lookupStrings[5]);
                Selection.getInstance().select(ensemble);
            }

            EnsembleHeaderDictionary dictionary = ensemble.dictionary();
            int selectionCorrectionIndex = dictionary.getEntryIndex(lookupStrings[0], lookupStrings[12]);
            ensemble.prepDelayTimeAnalysisIndices();

            // Accumulate per-layer delay estimates, weighted down by the size of the residual.
            for (int t = 0; t < ensemble.traceCount(); t++) {
                EnsembleTrace.GeometryError error = ensemble.trace(t).geometryErrorData();
                Column_Abstract header = ensemble.trace(t).header();
                int layer = error.layer;
                float pickTime = error.pickTime;
                if (runFlag == 0) {
                    // When stopped by the run flag, this returns 1 only if the first trace's layer
                    // is below 1 on a shot-side call, and otherwise returns result.
                    return layer < 1 && shotSide ? 1 : result;
                }

                if (layer >= 1 && pickTime > 0.1F) {
                    double shotX = error.shotX;
                    double shotY = error.shotY;
                    double receiverX = error.receiverX;
                    double receiverY = error.receiverY;
                    double dx = receiverX - shotX;
                    double dy = receiverY - shotY;
                    float offset = (float) Math.sqrt(dx * dx + dy * dy + 1.0E-40D);
                    float receiverVelocity = header.getFloat(ensemble.secondVelocityIndex[layer]);
                    float shotVelocity = header.getFloat(ensemble.firstVelocityIndex[layer]);
                    float meanVelocity = 0.5F * (receiverVelocity + shotVelocity);
                    float travelTime = 1000.0F * offset / meanVelocity;
                    float shotDelay = error.shotDelays[layer];
                    float receiverDelay = error.receiverDelays[layer];
                    float selectionCorrection = ensemble.trace(t).header().getFloat(selectionCorrectionIndex);
                    float methodCorrection = ensemble.trace(t).header().getFloat(methodCorrectionIndex);
                    pickTime = pickTime + methodCorrection + selectionCorrection;
                    float residual = pickTime - (travelTime + shotDelay + receiverDelay);
                    float scaledResidual = Math.abs(residual) / this.scaleFactor;
                    // The weight falls smoothly with the residual: 0 ms gives 1, 50 ms gives 0.5
                    // and 100 ms gives 0.2, so poorly fitting traces pull the mean less.
                    double weight = 1.0D / (1.0D + scaledResidual * scaledResidual);
                    float delay = 0.0F;
                    if (shotSide) {
                        // Each side's delay is the corrected pick minus the travel time and the
                        // other side's delay. With a pick of 530, a travel time of 500 and a
                        // receiver delay of 12, the shot delay is 18.
                        delay = pickTime - travelTime - receiverDelay;
                    } else {
                        delay = pickTime - travelTime - shotDelay;
                    }

                    // Negative delay estimates count as zero, both before they are summed and
                    // after they are averaged.
                    delay = Math.max(delay, 0.0F);
                    this.weightedSums[layer] = this.weightedSums[layer] + delay * weight;
                    this.weightTotals[layer] = this.weightTotals[layer] + weight;
                }
            }

            // Every trace receives the same per-layer averages, including traces that did not
            // contribute; a layer with no data averages to 0.
            for (int t = 0; t < ensemble.traceCount(); t++) {
                EnsembleTrace.GeometryError error = ensemble.trace(t).geometryErrorData();
                if (shotSide) {
                    for (int i = 0; i < this.weightedSums.length; i++) {
                        error.shotDelays[i] = (float) (this.weightedSums[i] / this.weightTotals[i]);
                        error.shotDelays[i] = Math.max(error.shotDelays[i], 0.0F);
                    }
                } else {
                    for (int i = 0; i < this.weightedSums.length; i++) {
                        error.receiverDelays[i] = (float) (this.weightedSums[i] / this.weightTotals[i]);
                        error.receiverDelays[i] = Math.max(error.receiverDelays[i], 0.0F);
                    }
                }
            }

            return result;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return 0;
        }
    }

    /**
     * Dictionary and table keys used throughout, filled once by the static initializer below.
     */
    private static final String[] lookupStrings;

    // Decodes the lookup strings when the class is loaded.
    static {
        String[] strings = new String[14]; java.util.Arrays.fill(strings, "");
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // Chunks are read in sequence: the first is 5 characters long, and the character after
        // each chunk gives the next chunk's length. When the first block is used up, a second
        // block is read starting with a length of 21 and key 65.
        char chunkLength = 5;
        int position = -1;
        int key = 52;
        boolean lastBlock = false;

        while (packed.length() > 0) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();

            for (int i = 0; i < chars.length; i++) {
                int mask;
                // Each character is XORed with the block key combined with one of seven masks,
                // chosen by the character's position in the chunk modulo 7.
                switch (i % 7) {
                    case 0:
                        mask = 49;
                        break;
                    case 1:
                        mask = 36;
                        break;
                    case 2:
                        mask = 23;
                        break;
                    case 3:
                        mask = 4;
                        break;
                    case 4:
                        mask = 39;
                        break;
                    case 5:
                        mask = 69;
                        break;
                    default:
                        mask = 122;
                        break;
                }

                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }

            strings[count++] = new String(chars).intern();
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }

            if (lastBlock) {
                break;
            }

            packed = "";
            packedLength = packed.length();
            chunkLength = 21;
            position = -1;
            key = 65;
            lastBlock = true;
        }

        lookupStrings = strings;
        // Leaves the singleton unset, so the first getInstance call creates it.
        instance = null;
    }
}
