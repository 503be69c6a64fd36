package com.BrasaLin.Ensemble.Worker.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Stack.LoopControl;
import com.BrasaLin.Stack.StackCatalog;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class GridImportWorker extends EnsembleWorker_Base implements ItemListener {

    protected Ensemble inputEnsemble = null;  ///< Last ensemble passed to work()

    protected long ensemblesWritten = 0L;
    protected long totalEnsembles = 0L;
    protected long[] traceCounts = new long[1000];
    protected Ensemble outputEnsemble = new Ensemble();  ///< Our output ensemble
    protected int minValue = Integer.MAX_VALUE;
    protected int maxValue = Integer.MIN_VALUE;
    protected int currentValue;
    protected int minInline = Integer.MAX_VALUE;
    protected int maxInline = Integer.MIN_VALUE;
    protected int minCrossline = Integer.MAX_VALUE;
    protected int maxCrossline = Integer.MIN_VALUE;
    protected int currentInline;
    protected int currentCrossline;
    protected RefractionContext seismicSource;
    protected LoopControl interpolator;

    protected float sampleInterval = 4.0F;
    protected int sampleCount = 500;

    // Parameter editor UI
    protected LinearLayoutWidget editorLayout = null;

    protected JTextField sampleIntervalField;
    protected JTextField sampleCountField;

    public GridImportWorker() {
        try {
            workerName = strings[2];
            category = strings[13];
            description = strings[21];
            inputEnabled = false;
            providesOutput = true;
            editable = true;
        } catch (Exception e) {
            com.SoldeBex.Shared.ExceptionMonitor.add(e);
        }
    }

    @Override
    public String uniqueID() {
        return strings[1];
    }

    /* the open project is the source: its grid range (3D) or its key range */
    @Override
    public boolean prepareSource() {
        seismicSource = RefractionContext.getInstance();
        return seismicSource.is3D() ? computeGridRange() : computeInlineRange();
    }

    protected boolean computeInlineRange() {
        try {
            minValue = Integer.MAX_VALUE;
            maxValue = Integer.MIN_VALUE;
            ITraceTable traceTable = seismicSource.getTraceTableWrapper().traceTable();
            int columnIndex = traceTable.column_indexOfColumn(strings[4]);
            for (long rowID = 0; rowID< traceTable.rowCount(); ++rowID) {
                int value = traceTable.getInt( rowID, columnIndex);
                maxValue = Math.max( maxValue, value);
                minValue = Math.min( minValue, value);
            }
            currentValue = minValue - 1;
            totalEnsembles = maxValue - minValue + 1;
        } catch (Exception e) {
            com.SoldeBex.Shared.ExceptionMonitor.add(e);
            return false;
        }
        return minValue < maxValue;
    }

    protected boolean computeGridRange() {
        try {
            minInline = Integer.MAX_VALUE;
            maxInline = Integer.MIN_VALUE;
            minCrossline = Integer.MAX_VALUE;
            maxCrossline = Integer.MIN_VALUE;
            ITraceTable traceTable = seismicSource.getTraceTableWrapper().traceTable();
            int inlineColumnIndex = traceTable.column_indexOfColumn(strings[18]);
            int crosslineColumnIndex = traceTable.column_indexOfColumn(strings[7]);
            for (long rowID = 0; rowID< traceTable.rowCount(); ++rowID) {
                int inlineValue = traceTable.getInt( rowID, inlineColumnIndex);
                int crosslineValue = traceTable.getInt( rowID, crosslineColumnIndex);
                maxInline = Math.max( maxInline, inlineValue);
                minInline = Math.min( minInline, inlineValue);
                maxCrossline = Math.max( maxCrossline, crosslineValue);
                minCrossline = Math.min( minCrossline, crosslineValue);
            }
            currentInline = minInline-1;
            currentCrossline = minCrossline;
            totalEnsembles = (long)(maxInline - minInline + 1) * (long)(maxCrossline - minCrossline + 1);
        } catch (Exception e) {
            com.SoldeBex.Shared.ExceptionMonitor.add(e);
            return false;
        }
        return minInline < maxInline;
    }

    /**
     * Advances to the next location; on a grid source a single interpolated trace is built for it.
     * @return false when there are no more locations
     */
    @Override
    public boolean hasMoreEnsembles() {
        try {
            boolean setupOption = parameters.bool_get( strings[10], false);
            seismicSource.prepare(setupOption);
            outputEnsemble.clearTraces( false);
            RefractionContext refractionContext = RefractionContext.getInstance();
            if (interpolator == null) {
                sampleCount = parameters.int_get( strings[0], 500);
                sampleInterval = (float) parameters.double_get( strings[15], 4.0);
                // uses the first stack method as the default
                StackCatalog stackCatalog = refractionContext.stackCatalog();
                String firstStack = (String) stackCatalog.names().get(0);
                interpolator = stackCatalog.getStack( firstStack);
                interpolator.configure( 0.0f, sampleInterval, sampleCount);
            }
            if (seismicSource.is3D()) {  // Step through the inline/crossline grid
                if (currentInline >= maxInline) {
                    currentInline = minInline - 1;
                    ++currentCrossline;
                }
                if (currentCrossline > maxCrossline) {
                    return false;
                }
                ++currentInline;
                refractionContext.getGridConversion().setInlineCrossline( currentInline, currentCrossline);
                double inline = refractionContext.getGridConversion().worldX;
                double crossline = refractionContext.getGridConversion().worldY;
                float[] trace = interpolator.interpolate(inline, crossline);

                // Build the ensemble to send downstream
                outputEnsemble.clearTraces( false);
                EnsembleHeaderDictionary dic = outputEnsemble.dictionary();
                int inlineIndex = dic.addEntry( strings[12], strings[8], DataType.Int);
                int crosslineIndex = outputEnsemble.dictionary().addEntry( strings[11], strings[5], DataType.Int);
                int inlineCoordIndex = outputEnsemble.dictionary().addEntry( strings[11], strings[20], DataType.Double);
                int crosslineCoordIndex = outputEnsemble.dictionary().addEntry( strings[11], strings[17], DataType.Double);

                EnsembleTrace ensembleTrace = outputEnsemble.addTrace();
                ensembleTrace.data().insertArray( trace, sampleCount);
                ensembleTrace.data().setFirstSampleCoord( 0.0f);
                ensembleTrace.data().setSampleInterval( sampleInterval);
                ensembleTrace.header().putInt( inlineIndex, currentInline);
                ensembleTrace.header().putInt( crosslineIndex, currentCrossline);
                ensembleTrace.header().putDouble( inlineCoordIndex, inline);
                ensembleTrace.header().putDouble( crosslineCoordIndex, crossline);
            } else {  // Step through the single key range
                if (currentValue >= maxValue) {
                    return false;
                }
                ++currentValue;
                seismicSource.getTraceTableWrapper().populateEnsemble( outputEnsemble, strings[4], currentValue, currentValue);
            }
            seismicSource.prepare(false);
            ++ensemblesWritten;
            return true;
        } catch (Exception e) {
            com.SoldeBex.Shared.ExceptionMonitor.add(e);
            return false;
        }
    }

    public long getTotalEnsembles() {
        return totalEnsembles;
    }

    public long getEnsemblesWritten() {
        return ensemblesWritten;
    }

    @Override
    public double percentDone() {
        if (totalEnsembles > 0) {
            return 100.0 * ensemblesWritten / totalEnsembles;
        }
        return 0.0;
    }

    @Override
    public Ensemble nextEnsemble() {
        return outputEnsemble;
    }

    /**
     * Calling this function extracts parameters represented by the widget into the parameter tree.
     */
    @Override
    public void getParametersFromWidget() {
        try {
            if (editorLayout == null) {
                return;
            }
            double sampleIntervalValue = Tools_Widget.extractDouble( sampleIntervalField, 4.0, 1.0, 10.0);
            int sampleCountValue = Tools_Widget.extractInteger(sampleCountField, 500, 5, 5000);
            parameters.double_put( strings[15], sampleIntervalValue);
            parameters.int_put( strings[0], sampleCountValue);
        } catch (Exception e) {
            com.SoldeBex.Shared.ExceptionMonitor.add(e);
        }
    }

    public void reloadEditorWidgetFromParams() {}

    @Override
    public boolean hasEditorWidget() {
        return true;
    }

    @Override
    public JComponent editorWidget() throws Exception {
        try {
            if (editorLayout == null) {
                editorLayout = LinearLayoutWidget.vert( 3, null);
                sampleCountField = new JTextField( parameters.string_get(strings[3], strings[6]));
                sampleIntervalField = new JTextField( parameters.string_get(strings[22], ""));
                GridLayoutWidget grid = editorLayout.createGridLayoutWidget( 0, 0);
                grid.addSimple( 0, new JLabel(strings[16]), sampleIntervalField);
                grid.addSimple( 1, new JLabel(strings[14]), sampleCountField);
                editorLayout.addStretch( 10);
                getParametersFromWidget();
            }
            return editorLayout;
        } catch (Exception e) {
            com.SoldeBex.Shared.ExceptionMonitor.add(e);
            throw e;
        }
    }

    @Override
    public void itemStateChanged(ItemEvent itemEvent) {
        try {
            getParametersFromWidget();
        } catch (Exception e) {
            com.SoldeBex.Shared.ExceptionMonitor.add(e);
        }

    }
    /**
     * Stores the given ensemble so it can be offered as output.
     * @param inputEnsemble    Ensemble to work on
     */
    protected void work(Ensemble inputEnsemble) throws Exception {
        try {
            this.inputEnsemble = inputEnsemble;
        } catch (Exception e) {
            com.SoldeBex.Shared.ExceptionMonitor.add(e);
            success = false;
            errorMessage = e.getMessage();
        }
    }

    /**
     * @return Number of outputs provided by this module
     */
    public int outputCount() {
        return 1;
    }

    /**
     * @param which    Index of the output
     * @return false if the output has no content yet
     */
    public boolean outputValid(int which) throws Exception {
        try {
            if (which != 0) {
                return false;
            }
            return inputEnsemble != null;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * @param which    Index of the output
     * @return human readable usage name
     */
    public String outputName(int which) throws Exception {
        try {
            if (which == 0) {
                return strings[19];
            }
            return strings[9];
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public Ensemble output(int which) throws Exception {
        try {
            if (which == 0) {
                return inputEnsemble;
            }
            return null;
        } catch (Exception e) {
            throw e;
        }
    }

    private static final String[] strings;

    static {
        String[] decoded = new String[23]; java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0005';
        int offset = -1;
        outer:
        while (true) {
            int key = 41;
            offset++;
            String chunk = packed.substring(offset, Math.min(offset + chunkLength, packed.length()));
            int part = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int index = 0; index < chars.length; index++) {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 21;
                            break;
                        case 1:
                            mask = 77;
                            break;
                        case 2:
                            mask = 74;
                            break;
                        case 3:
                            mask = 104;
                            break;
                        case 4:
                            mask = 37;
                            break;
                        case 5:
                            mask = 65;
                            break;
                        default:
                            mask = 86;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                }
                String text = new String(chars).intern();
                decoded[count++] = text;
                if (part == 0) {
                    if ((offset += chunkLength) < packedLength) {
                        chunkLength = packed.charAt(offset);
                    } else {
                        strings = decoded;
                        break outer;
                    }
                } else {
                    if ((offset += chunkLength) < packedLength) {
                        chunkLength = packed.charAt(offset);
                        continue outer;
                    }
                    packed = "";
                    packedLength = "".length();
                    chunkLength = '\u0005';
                    offset = -1;
                }
                key = 94;
                offset++;
                chunk = packed.substring(offset, Math.min(offset + chunkLength, packed.length()));
                part = 0;
            }
        }
    }

}
