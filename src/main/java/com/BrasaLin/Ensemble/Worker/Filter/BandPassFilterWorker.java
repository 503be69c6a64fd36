/*
 * Applies a band-pass SignalFilter to every trace of each ensemble and writes the filtered samples
 * back into the trace data in place. Four corner frequencies and a filter length are edited in
 * text fields. Pressing Enter in a field, or a parameter-widget change, calls applyParameters,
 * which stores all five values in the parameter tree and broadcasts the change. work reads the
 * corners and length back from those entries and loads them into the FilterCorners object the
 * filter was bound to in the constructor. It then filters each trace with that trace's own sample
 * interval and exposes the processed ensemble as the single output.
 */
package com.BrasaLin.Ensemble.Worker.Filter;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.Filter.FilterCorners;
import com.BrasaLin.Math.Filter.SignalFilter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class BandPassFilterWorker extends EnsembleWorker_Base implements  IParameterWidgetListener, ActionListener {

    /**
     * Bound to filterCorners in the constructor, so work changes the corners by mutating
     * filterCorners rather than passing them again.
     */
    protected SignalFilter bandPassFilter = new SignalFilter();
    protected FilterCorners filterCorners = new FilterCorners();
    protected Ensemble ensemble = null;
    /**
     * Scratch buffer reused across traces and ensembles; it is reallocated only when a trace's
     * length differs from the buffer's.
     */
    protected float[] samples = null;

    protected LinearLayoutWidget editorPanel;
    protected JTextField cutoffLowField;
    protected JTextField passLowField;
    protected JTextField passHighField;
    protected JTextField cutoffHighField;
    protected JTextField filterLengthField;

    private static final String[] STRINGS;

    static {
        // Unpack the encoded string table
        String[] strings = new String[22]; java.util.Arrays.fill(strings, "");
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        int chunkLength = 7;
        int position = -1;
        int key = 6;
        boolean lastPart = false;
        // Unpacks chunks the same way as the export worker's table, but with its own seven masks,
        // starting key 6, and a second pass using key 22 and first chunk length 6.
        while (packed.length() > 0) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 118;
                        break;
                    case 1:
                        mask = 19;
                        break;
                    case 2:
                        mask = 100;
                        break;
                    case 3:
                        mask = 114;
                        break;
                    case 4:
                        mask = 29;
                        break;
                    case 5:
                        mask = 10;
                        break;
                    default:
                        mask = 85;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (key ^ mask));
            }
            strings[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            packed = "";
            packedLength = "".length();
            chunkLength = 6;
            position = -1;
            key = 22;
            lastPart = true;
        }
        STRINGS = strings;
    }

    public BandPassFilterWorker() {
        super();
        try {
            workerName = STRINGS[16];
            category = STRINGS[7];
            description = STRINGS[4];
            // The corner holder is bound to the filter once here. modifiesData is set because work
            // overwrites trace samples.
            bandPassFilter.setCorners(filterCorners);
            modifiesData = true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    ///////////////////////////////////////////////
    //
    // Worker methods
    //
    ///////////////////////////////////////////////

    @Override
    public String uniqueID() {
        return STRINGS[13];
    }


    ///////////////////////////////////////////////
    //
    // Editor widget methods
    //
    ///////////////////////////////////////////////

    public void handleParameterWidgetChanged(Object parameter) {
        try {
            // Any parameter-widget change re-reads all five fields and broadcasts, not just the
            // one that changed.
            applyParameters(true);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            // Fired by Enter in any of the five fields, each registered with this listener in
            // editorWidget.
            applyParameters(true);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    //
    // Read the parameters from the widget into the parameter tree.
    //  If requested, broadcast changes.
    //
    protected void applyParameters(boolean broadcastChanges) {
        try {
            // Before the fields exist there is nothing to read; returning early leaves stored
            // parameters unchanged.
            if (editorPanel == null) {
                return;
            }

            // Each corner passes the previous corner's value as its lower limit. For example, with
            // cutoffLow 8 and passLow typed as 6, passLow is parsed with a lower limit of 8, which
            // keeps the corners in rising order. Defaults are 5, 10, 35 and 45, and the upper
            // limits rise from 100 to 200.
            float cutoffLow = (float)Tools_Widget.extractDouble(cutoffLowField, 5.0, 0.0, 100.0 );
            float passLow = (float)Tools_Widget.extractDouble(passLowField, 10.0, cutoffLow, 120.0 );
            float passHigh = (float)Tools_Widget.extractDouble(passHighField, 35.0, passLow, 140.0 );
            float cutoffHigh = (float)Tools_Widget.extractDouble(cutoffHighField, 45.0, passHigh, 200.0 );

            //
            // Update actual parameters
            //
            parameters.double_put(STRINGS[3], cutoffLow);
            parameters.double_put(STRINGS[10], passLow);
            parameters.double_put(STRINGS[1], passHigh);
            parameters.double_put(STRINGS[9], cutoffHigh);

            // Parsed with 21 and the limits 11 and 121; work uses the same 21 when the key is
            // missing.
            int filterLength =  Tools_Widget.extractInteger(filterLengthField, 21, 11, 121 );

            parameters.int_put(STRINGS[6], filterLength);

            // Only edits made through the editor broadcast. getParametersFromWidget passes false,
            // so pulling values fires no change notice.
            if (broadcastChanges) {
                broadcast(this, STRINGS[12]);
            }

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }


    }

    @Override
    public void getParametersFromWidget() {
        try {
            if (editorPanel == null) {
                return;
            }
            applyParameters(false);

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public boolean hasEditorWidget() {
        return true;
    }

    @Override
    public JComponent editorWidget() throws Exception {
        try {

            if (editorPanel == null) {
                // Built once and cached. The initial field text comes from parameter entries with
                // defaults 21, 5, 10, 35 and 45, with the corners passing through float.
                editorPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
                
                GridLayoutWidget layout = editorPanel.createGridLayoutWidget(3, 0);
                
                int filterLength = parameters.int_get(STRINGS[20], 21);
                float cutoffLow = (float)parameters.double_get(STRINGS[17], 5.0);
                float passLow = (float)parameters.double_get(STRINGS[21], 10.0);
                float passHigh = (float)parameters.double_get(STRINGS[8], 35.0);
                float cutoffHigh = (float)parameters.double_get(STRINGS[14], 45.0);
                
                filterLengthField = new JTextField(Integer.toString(filterLength));
                cutoffLowField = new JTextField(Float.toString(cutoffLow));
                passLowField = new JTextField(Float.toString(passLow));
                passHighField = new JTextField(Float.toString(passHigh));
                cutoffHighField = new JTextField(Float.toString(cutoffHigh));

                // With this worker on every field, Enter in any of them stores and broadcasts all
                // five values via actionPerformed.
                filterLengthField.addActionListener(this);
                cutoffLowField.addActionListener(this);
                passLowField.addActionListener(this);
                passHighField.addActionListener(this);
                cutoffHighField.addActionListener(this);

                int count = 0;
                // count numbers the rows in insertion order: length first, then the corners from
                // low to high.
                layout.addSimple(count++, new JLabel(STRINGS[19]), filterLengthField);
                layout.addSimple(count++, new JLabel(STRINGS[11]), cutoffLowField);
                layout.addSimple(count++, new JLabel(STRINGS[15]), passLowField);
                layout.addSimple(count++, new JLabel(STRINGS[5]), passHighField);
                layout.addSimple(count++, new JLabel(STRINGS[18]), cutoffHighField);


                editorPanel.addStretch(10);
            }

            return editorPanel;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            // Unlike the other methods here, the exception is rethrown after logging, so the
            // caller sees the failure.
            throw e;
        }
    }


    ///////////////////////////////////////////////
    //
    // Other Worker methods
    //
    ///////////////////////////////////////////////

    public void reloadEditorWidgetFromParams() {
    }

    protected void work(Ensemble ensemble) throws Exception {

        // The stop flag is read once on entry, so a stop set while this ensemble is being filtered
        // is only seen on the next call. When it is set, the loop breaks at the first trace and no
        // trace is filtered.
        boolean stopRequested = FilterWorkerState.isStopped();

        try {
            this.ensemble = ensemble;

            // Reads back the keys that applyParameters writes. An unset worker filters with
            // corners 5, 10, 35, 45 and length 21.
            int filterLength = parameters.int_get(STRINGS[6], 21);
            float cutoffLow = (float)parameters.double_get(STRINGS[3], 5.0);
            float passLow = (float)parameters.double_get(STRINGS[10], 10.0);
            float passHigh = (float)parameters.double_get(STRINGS[1], 35.0);
            float cutoffHigh = (float)parameters.double_get(STRINGS[9], 45.0);
            // Setting filterCorners changes the filter's corners through the constructor's
            // binding. Both the corners and the length are in place before the first trace is
            // filtered.
            filterCorners.set(cutoffLow, passLow, passHigh, cutoffHigh);
            bandPassFilter.setLength(filterLength);

            //
            // Now process each trace in the ensemble
            //
            for (int i = 0; i < ensemble.traceCount(); i++) {
                EnsembleTrace trace = ensemble.trace(i);
                if (stopRequested) {
                    break;
                }

                // Traces without data are skipped and keep their contents.
                if (!trace.hasData()) {
                    continue;
                }

                FloatArrayWrapper data = trace.data();
                // The null check must come first, because the length comparison below reads
                // samples.length. For example, traces of 1000 samples share one array, while a
                // 1500-sample trace makes a new one that later traces reuse.
                if (samples == null) {
                    samples = new float[data.length()];
                }
                if (samples.length != data.length()) {
                    samples = new float[data.length()];
                }
                // Samples are copied out, filtered in place in the buffer, then written back with
                // insertArray.
                data.copyToArray(samples);

                // The interval is set per trace from that trace's own data, before apply, so each
                // trace is filtered with its own interval.
                bandPassFilter.setSampleInterval(data.getSampleInterval());
                bandPassFilter.apply(samples, samples.length);

                data.insertArray(samples, samples.length);

            } // Next trace
        } catch (Exception e) {
            // A failure on one trace ends the loop, and earlier traces stay filtered. The error is
            // reported through success and errorMessage rather than thrown.
            ExceptionMonitor.add(e);
            success = false;
            errorMessage = e.getMessage();
        }

    }

    /**
     * Single output: index 0, the ensemble filtered in place, valid once work has stored it.
     */
    public int outputCount() {
        return 1;
    }

    public boolean outputValid(int index) throws Exception {

        try {
            if (index == 0) {
                return ensemble != null;
            }
            return false;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Index 0 gets its own label; any other index returns a second label from the table.
     */
    public String outputName(int index) throws Exception {
        try {
            if (index == 0) {
                return STRINGS[0];
            }
        } catch (Exception e) {
            throw e;
        }
        return STRINGS[2];
    }

    @Override
    public Ensemble output(int index) throws Exception {
        try {
            if (index == 0) {
                return ensemble;
            }
            return null;
        } catch (Exception e){
            throw e;
        }
    }

}
