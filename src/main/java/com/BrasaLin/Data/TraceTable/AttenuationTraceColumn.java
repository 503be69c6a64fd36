/*
 * Fills one float column of a trace table with a value derived from each trace's offset, the
 * velocity and the exponent. apply passes the table and monitor to the inherited scan, and process
 * writes the value for the current row, looking up the output column by name the first time it
 * runs.
 */
package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;

public class AttenuationTraceColumn extends TraceTableScanner {

    public double velocity = 3000.0;
    public double exponent = 2.0;
    /**
     * Negative until process looks up the column index, so the lookup runs once per instance.
     */
    protected int outputColumn = -9999;
    public boolean enabled = false;

    protected static final String COLUMN_NAME;

    static {
        char[] chars = "".toCharArray();
        int key = 8;
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 25;
                    break;
                case 1:
                    mask = 94;
                    break;
                case 2:
                    mask = 16;
                    break;
                case 3:
                    mask = 82;
                    break;
                case 4:
                    mask = 72;
                    break;
                case 5:
                    mask = 70;
                    break;
                default:
                    mask = 77;
                    break;
            }
            // Each char is XORed with the key combined with a mask that cycles through seven
            // values by position.
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        COLUMN_NAME = new String(chars).intern();
    }

    /* fills the column over the whole trace table */
    public void apply(ITraceTable table, ITraceTableScannerMonitor monitor) throws Exception {
        scan(table, monitor);
    }

    @Override
    public void finish() throws Exception {
    }

    @Override
    public void process() throws Exception {
        try {
            if (this.outputColumn < 0) {
                this.outputColumn = this.traceTable.column_indexOfColumn(COLUMN_NAME);
            }

            float result = 0.0F;
            double end = this.offset;
            double start = 0.0;
            double midpoint = (end + start) / 2.0;
            double depthTerm = -this.velocity / this.exponent;
            // With a nonzero velocity the radius exceeds half the offset, so the denominator below
            // stays positive.
            double radius = Math.sqrt(0.25 * this.offset * this.offset + depthTerm * depthTerm);
            double numerator = radius + midpoint - start;
            double denominator = radius + midpoint - end;
            double logRatio = Math.log(numerator / denominator);
            // Example with velocity 3000 and exponent 2: offset 1000 gives a radius of about
            // 1581.1, a ratio of 2081.1/1081.1 ≈ 1.925, a log of ≈ 0.655 and a result of ≈ 327.5.
            // Offset 0 gives a ratio of 1 and a result of 0.
            result = 1000.0F * (float) (logRatio / this.exponent);

            this.traceTable.putFloat(this.rowIndex, this.outputColumn, result);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }
}
