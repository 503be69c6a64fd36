/*
 * Writes a tomography-derived value into one float column for each trace row. The constructor
 * takes the tomography model from the refraction session singleton and creates one calculation
 * object, which every process call reuses. process uses a direct computation for short offsets and
 * the prepared calculation otherwise, looking up the output column by name on first use. Errors in
 * process are recorded with ExceptionMonitor and rethrown.
 */
package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.Tomography.TomographyCalculation;
import com.BrasaLin.Refraction.Tomography.TomographyModel;

public class TomographyTraceColumn extends TraceTableScanner {

    protected TomographyModel tomographyModel;
    TomographyCalculation tomographyCalc;
    protected int outputColumn;

    private static final String COLUMN_NAME;

    static {
        char[] chars = "".toCharArray();
        int key = 50;
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 48;
                    break;
                case 1:
                    mask = 76;
                    break;
                case 2:
                    mask = 45;
                    break;
                case 3:
                    mask = 83;
                    break;
                case 4:
                    mask = 67;
                    break;
                case 5:
                    mask = 48;
                    break;
                default:
                    mask = 16;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        COLUMN_NAME = new String(chars).intern();
    }

    public TomographyTraceColumn() {
        // This negative sentinel makes process look up the column index on its first call.
        this.outputColumn = -999;

        // A failure here is recorded but not rethrown, so construction still succeeds with the
        // model or calculation left unset.
        try {
            this.tomographyModel = RefractionSession.getInstance().getTomographyModel();
            this.tomographyCalc = this.tomographyModel.createCalculation();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    @Override
    public void finish() throws Exception {
    }

    @Override
    public void process() throws Exception {
        int[] stateFlags = TraceTableScanner.getStateFlags();

        try {
            if (this.outputColumn < 0) {
                this.outputColumn = this.traceTable.column_indexOfColumn(COLUMN_NAME);
            }

            double value = 0.0;
            // Offsets under three cell sizes take the direct computation, whose result the model
            // leaves in directValue; with a cell size of 5, any offset under 15 qualifies.
            if (this.offset < 3.0 * this.tomographyModel.getCellSize()) {
                this.tomographyModel.computeDirect(this.shotX, this.shotY, this.shotZ, this.receiverX, this.receiverY, this.receiverZ);
                value = this.tomographyModel.directValue;
                // With state flags present, the value is recomputed through the calculation below
                if (stateFlags == null) {
                    this.traceTable.putFloat(this.rowIndex, this.outputColumn, (float) value);
                    return;
                }
            }

            // Prepares the calculation from the horizontal shot and receiver positions. The depths
            // are supplied separately, each narrowed to float.
            this.tomographyModel.prepare(this.tomographyCalc, this.shotX, this.shotY, this.receiverX, this.receiverY);
            this.tomographyCalc.setShotZ((float) this.shotZ);
            this.tomographyCalc.compute((double) (float) this.receiverZ, 0.0F);
            value = this.tomographyCalc.value;
            this.traceTable.putFloat(this.rowIndex, this.outputColumn, (float) value);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }
}
