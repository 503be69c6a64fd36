/*
 * Writes each ensemble that reaches it during a processing run to a SEG-Y file through a
 * Segy_Exporter, and offers the same ensemble, unchanged, as its single output. The editor widget
 * holds the output path, a header file path, a sample count and a sample interval.
 * getParametersFromWidget copies these into the parameter tree under the same keys that
 * editorWidget loads them from. work builds and prepares the exporter only on its first processing
 * call, after pulling the widget values, and then appends every ensemble to that one exporter.
 * Parameter edits made after that first call do not reach the open export.
 */
package com.BrasaLin.Ensemble.Worker.Export;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Seismic.Segy.Segy_Exporter;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SegyExportWorker extends EnsembleWorker_Base implements  GenericObjectListener.Listener {

    /**
     * Last ensemble handed to work. It is stored before the sequence-type check, so output(0)
     * returns it even when nothing was exported.
     */
    protected Ensemble ensemble = null;

    protected LinearLayoutWidget widget = null;
    protected FileChooserWidget fileNameWidget;
    protected FileChooserWidget headerWidget;
    protected JTextField sampleCountField;
    protected JTextField sampleIntervalField;

    /**
     * Created by the first processing call to work and kept afterwards; null means the file has
     * not been prepared yet.
     */
    protected Segy_Exporter exporter = null;

    /**
     * Text looked up by index for the name, category, description, ID, labels, output names and
     * parameter keys. Every method that shares a parameter must use the same index.
     */
    private static final String[] STRINGS;

    static {
        // Unpack the encoded string table
        String[] strings = new String[18]; java.util.Arrays.fill(strings, "");
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        int chunkLength = 7;
        int position = -1;
        int key = 40;
        boolean lastPart = false;
        // Each pass takes one chunk and XORs every char with key ^ mask, where mask cycles through
        // seven values by position in the chunk. The result is interned into the next slot, and
        // the char after the chunk gives the next chunk's length. When the first buffer runs out,
        // a second buffer is handled with its own key and first chunk length, and the loop ends
        // after it.
        while (packed.length() > 0) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 94;
                        break;
                    case 1:
                        mask = 16;
                        break;
                    case 2:
                        mask = 34;
                        break;
                    case 3:
                        mask = 73;
                        break;
                    case 4:
                        mask = 61;
                        break;
                    case 5:
                        mask = 36;
                        break;
                    default:
                        mask = 57;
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
            packedLength = ""
                    .length();
            chunkLength = 19;
            position = -1;
            key = 73;
            lastPart = true;
        }
        STRINGS = strings;
    }

    /**
     * Flags the worker as neither providing output nor modifying data. A failure while setting the
     * identity text is logged to ExceptionMonitor rather than stopping construction.
     */
    public SegyExportWorker() {
        super();
        try {
            workerName = STRINGS[7];
            category = STRINGS[5];
            description = STRINGS[10];
            providesOutput = false;
            modifiesData = false;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }



    ///////////////////////////////////////////////
    //
    // Supporting Listener and worker chain methods
    //
    ///////////////////////////////////////////////

    public void handleGenericObjectListener(Object o, Object o1) {
    }


    ///////////////////////////////////////////////
    //
    // Worker methods
    //
    ///////////////////////////////////////////////

    @Override
    public String uniqueID() {
        return STRINGS[15];
    }


    ///////////////////////////////////////////////
    //
    // Worker editor widget methods
    //
    ///////////////////////////////////////////////

    @Override
    public boolean hasEditorWidget() {
        return true;
    }

    @Override
    public JComponent editorWidget() throws Exception {
        try {
            // Built once and cached in widget. Later calls return the same panel without reloading
            // stored values.
            if (widget == null) {
                widget = LinearLayoutWidget.vert(3, null);

                // This worker is passed as listener, but handleGenericObjectListener does nothing,
                // so chosen paths are only stored when getParametersFromWidget runs.
                fileNameWidget = new FileChooserWidget(false, 3, STRINGS[9], this);

                headerWidget = new FileChooserWidget(false, 3, STRINGS[12], this);
                // Only the header chooser is marked not required. Whatever is stored, empty by
                // default, is still handed to the exporter.
                headerWidget.required = false;

                widget.addComponent(fileNameWidget, 0);
                widget.addComponent(headerWidget, 0);

                GridLayoutWidget resampleWidget = new GridLayoutWidget(3, null);

                sampleCountField = new JTextField();
                sampleIntervalField = new JTextField();

                int count = 0;
                resampleWidget.addSimple(count++, new JLabel(STRINGS[16]), sampleCountField);
                resampleWidget.addSimple(count++, new JLabel(STRINGS[14]), sampleIntervalField);
                widget.addComponent(resampleWidget, 0);


                widget.addStretch(10);

                //
                // Load the stored values, falling back to defaults
                //
                String defaultFileName = parameters.string_get(STRINGS[17], "");
                String defaultHeader = parameters.string_get(STRINGS[13], "");
                int defaultSampleCount = parameters.int_get(STRINGS[3], 500);
                double rawInterval = parameters.double_get(STRINGS[6], 4.0);
                // Clamps the stored interval into 0.25 to 10.0 before showing it; for example, a
                // stored 12.0 displays as 10.0 and 0.1 as 0.25. The sample count is shown as
                // stored, with no clamp.
                double defaultSampleInterval = Math.max(rawInterval, 0.25);
                defaultSampleInterval = Math.min(defaultSampleInterval, 10.0);

                sampleIntervalField.setText(Double.toString(defaultSampleInterval));

                fileNameWidget.setPath(defaultFileName);
                headerWidget.setPath(defaultHeader);
                sampleCountField.setText(Integer.toString(defaultSampleCount));



            }
            return widget;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        return null;
    }


    ///////////////////////////////////////////////
    //
    // Other Worker methods
    //
    ///////////////////////////////////////////////

    public void reloadEditorWidgetFromParams() {
    }

    @Override
    public void getParametersFromWidget() {
        try {
            // Nothing to read until editorWidget has built the fields, so the stored parameters
            // are left untouched.
            if (widget == null) {
                return;
            }

            parameters.string_put(STRINGS[17], fileNameWidget.getPath());
            parameters.string_put(STRINGS[13], headerWidget.getPath());

            int sampleCount = Tools_Widget.extractInteger(sampleCountField, 100, 0, 2000);
            parameters.int_put(STRINGS[3], sampleCount);

            // The 0.25 and 10.0 passed here match the range that editorWidget clamps the displayed
            // interval to.
            double sampleInterval = Tools_Widget.extractDouble(sampleIntervalField, 4.0, 0.25, 10.0);
            parameters.double_put(STRINGS[6], sampleInterval);

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Exports only when the sequence is in Processing mode; other modes return right after
     * recording the ensemble. Exceptions from building or appending are logged and reported
     * through success = false and errorMessage, not thrown.
     */
    protected void work(Ensemble ensemble) throws Exception {

        ExportWorkerState.check();


        try {
            this.ensemble = ensemble;

            EnsembleWorker_Sequence.SequenceType currentWorkMode = sequence.sequenceType;
            if (currentWorkMode != EnsembleWorker_Sequence.SequenceType.Processing) {
                return;
            }

            if (exporter == null) {
                // Flushes the editor's current values into parameters first, so the exporter is
                // set up from what was last entered in the widget.
                getParametersFromWidget();

                exporter = new Segy_Exporter();
                String fileName = parameters.string_get(STRINGS[17], "");

                Segy_Dictionary segyDictionary = new Segy_Dictionary();
                exporter.fileName = fileName;

                exporter.dictionary = segyDictionary;
                exporter.headerFileName = parameters.string_get(STRINGS[13], "");
                exporter.sampleCount = parameters.int_get(STRINGS[3], 500);
                // Sample count falls back to 500 and interval to 4.0 when a key is absent. The
                // interval is narrowed from double to float for the exporter.
                exporter.sampleInterval = (float) parameters.double_get(STRINGS[6], 4.0);

                // prepareFile runs once, before the first append. Every later call skips this
                // block and appends to the same exporter.
                exporter.prepareFile();
            }

            exporter.appendEnsemble(ensemble, true);

        } catch (Exception e) {
            ExceptionMonitor.add(e);
            success = false;
            errorMessage = e.getMessage();
        }

        try {
            if (RefractionContext.current() != null) {
                ExportWorkerState.register(new RefractionContext[1]);
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * One output slot. Index 0 is valid once work has stored an ensemble, and any other index is
     * invalid.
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
     * Index 0 gets its own label from the table; every other index falls through to a second
     * label.
     */
    public String outputName(int index) throws Exception {
        try {
            if (index == 0) {
                return STRINGS[0];
            }
        } catch (Exception e) {
            throw e;
        }
        return STRINGS[4];
    }

    /**
     * Returns the ensemble exactly as work received it, since this worker does not change it.
     * Other indices give null.
     */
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
