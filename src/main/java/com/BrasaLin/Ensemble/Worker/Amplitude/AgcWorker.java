/*
 * Applies automatic gain control to every trace of an ensemble that has data, using a window
 * length, a gain and a method choice kept in the inherited parameter store. The Swing editor built
 * by editorWidget holds two sliders and a check group, and each change copies the widget values
 * into the parameters and then broadcasts a notice to listeners. work copies each trace's samples
 * into a reused buffer and converts the window from parameter units to a sample count using the
 * trace's sample interval. ArrayRenormalization then rescales the buffer in place, and the result
 * is written back into the trace. The same ensemble object is then offered as the single output.
 */
package com.BrasaLin.Ensemble.Worker.Amplitude;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.CheckGroup;

import javax.swing.JComponent;

public class AgcWorker
extends EnsembleWorker_Base  implements IParameterWidgetListener, GenericObjectListener.Listener
    {
    /**
     * One ArrayRenormalization instance, reused for every trace and every call to work.
     */
    protected ArrayRenormalization                  renormalizer = new ArrayRenormalization();
    /**
     * The ensemble last passed to work; outputValid and output read it, so no output is valid
     * until work has run once.
     */
    protected Ensemble                              ensemble = null;
    /**
     * Scratch copy of one trace's samples, kept across traces and calls and reallocated only when
     * a trace length differs from its length.
     */
    protected float[]                               buffer = null;

    /**
     * Built lazily by editorWidget; getParametersFromWidget treats null here as no editor yet and
     * leaves the parameters untouched.
     */
    protected LinearLayoutWidget                    layout;
    protected SliderWidget                          windowSlider;
    protected SliderWidget                          gainSlider;
    protected CheckGroup                            modeWidget;

    /**
     * Seven-entry key cycled by character position inside each decoded piece.
     */
    private static final int[]                      MASK = { 20, 76, 45, 47, 91, 27, 60 };
    /**
     * Table of decoded text; the fixed indices used below pick parameter keys, labels and
     * messages.
     */
    private static final String[]                   STRINGS;

    static
        {
        // Every slot starts filled, so slots that decoding does not reach are never null.
        String[]    table = new String[20]; java.util.Arrays.fill(table, "");
        // The second decode starts at the slot index returned by the first, so the two blobs fill
        // consecutive slots.
        int         count = decodeStrings("", '\b', 88, table, 0);
        decodeStrings("", '\t', 101, table, count);
        STRINGS = table;
        }

    /**
     * Splits a length-prefixed blob into XOR-masked pieces, stores them decoded
     * from the given slot on and returns the next free slot.
     */
    private static int
    decodeStrings(String blob, int firstLength, int key, String[] table, int index)
        {
        int     position = 0;
        int     length = firstLength;
        while (true)
            {
            // Math.min clips the final piece when the blob ends before the announced length.
            char[]  chars = blob.substring(position, Math.min(position + length, blob.length())).toCharArray();
            for (int i=0;  i<chars.length;  ++i)
                chars[i] = (char) (chars[i] ^ (key ^ MASK[i % 7]));
            table[index++] = new String(chars).intern();
            position += length;
            if  (position >= blob.length())
                return index;
            // The character after each piece holds the next piece's length and is skipped by the
            // post-increment.
            length = blob.charAt(position++);
            }
        }

    /**
     * Seeds the parameter store with defaults and sets the descriptive fields from the table; any
     * exception is logged to ExceptionMonitor instead of escaping the constructor.
     */
    public AgcWorker()
        {
        try  {
            workerName = STRINGS[11];
            category = STRINGS[7];
            description = STRINGS[18];
            enabled = true;
            parameters.double_put(STRINGS[13], 400.0);
            parameters.double_put(STRINGS[5], 0.0);
            float       WindowLength = (float) parameters.double_get(STRINGS[13], 200.0);
            float       Gain = (float) parameters.double_get(STRINGS[5], 0.0);
            }
        catch (Exception ee)
            { ExceptionMonitor.add(ee); }

        }

    @Override
    public String
    uniqueID()
        { return STRINGS[3]; }

    /**
     * Stores the window length with a floor of 20, so 5 becomes 20 while 300 stays 300.
     */
    public void
    setWindowLength(double length)
        {
        try  {
            length = Math.max(20.0, length);
            parameters.double_put(STRINGS[13], length);
            }
        catch (Exception ee)
            { ExceptionMonitor.add(ee); }

        }

    /**
     * Called by the sliders on a value change; all widget values are synced into the parameters
     * before the broadcast, so listeners see the current settings.
     */
    public void
    handleParameterWidgetChanged(Object source)
        {
        try  {
            getParametersFromWidget();
            broadcast(this, STRINGS[0]);
            }
        catch (Exception ee)
            { ExceptionMonitor.add(ee); }

        }

    @Override
    public boolean
    hasEditorWidget()
        { return true; }

    /**
     * Same sync-then-broadcast step, reached through the check group's selection listener
     * registered in editorWidget.
     */
    public void
    handleGenericObjectListener(Object O_, Object o)
        {
        try  {
            getParametersFromWidget();
            broadcast(this, STRINGS[6]);
            }
        catch (Exception ee)
            { ExceptionMonitor.add(ee); }

        }

    /**
     * Builds the editor once and returns the same layout on later calls; starting slider values
     * come from the stored parameters, falling back to 200 for the window and 0 for the gain.
     */
    @Override
    public JComponent
    editorWidget()
    throws Exception
        {
        try  {
            if  (layout == null)
                {
                layout = new LinearLayoutWidget(
                    LinearLayoutWidget.Direction.Vertical, 0, null);

                double      WindowLength = parameters.double_get(STRINGS[13], 200.0);

                windowSlider = new SliderWidget(
                    this, null, STRINGS[9], 0, WindowLength, 12.0, 2000.0);
                windowSlider.setRangeLocked(false);
                Tools_FontChanger.changeSizeOfFont(windowSlider, -1, null, true);

                double      Gain = parameters.double_get(STRINGS[5], 0.0);
                gainSlider = new SliderWidget(
                    this, null, STRINGS[12], 0, Gain, 0.0, 100.0);
                gainSlider.setRangeLocked(false);
                Tools_FontChanger.changeSizeOfFont(gainSlider, -1, null, true);

                modeWidget = new CheckGroup(LinearLayoutWidget.Direction.Vertical,
                    STRINGS[8], STRINGS[10], STRINGS[17]);
                // Any stored method other than 0 selects the second entry, so the third entry is
                // never preselected here.
                int     Method = parameters.int_get(STRINGS[16], 0);
                if  (Method == 0)
                    modeWidget.setSelectedIndex(0);
                else
                    modeWidget.setSelectedIndex(1);
                modeWidget.getSelectionListener().addListener(this);

                layout.addComponent(windowSlider, 0);
                layout.addComponent(gainSlider, 0);
                layout.addComponent(modeWidget, 0);
                layout.addStretch(10);
                }
            return layout;
            }
        catch (Exception ee)
            {
            ExceptionMonitor.add(ee);
            // Logged and then rethrown so the caller still sees the failure.
            throw ee;
            }
        }

    public void
    reloadEditorWidgetFromParams()
        { }

    @Override
    public void
    getParametersFromWidget()
        {
        try  {
            // Before the editor exists the slider and check group fields are still null, so
            // reading them would fail.
            if  (layout == null)
                return;
            parameters.double_put(STRINGS[5], gainSlider.getDoubleValue());
            parameters.double_put(STRINGS[13], windowSlider.getDoubleValue());
            parameters.int_put(STRINGS[16], modeWidget.getSelectedIndex());
            }
        catch (Exception ee)
            { ExceptionMonitor.add(ee); }

        }

    protected void
    work(Ensemble input)
    throws Exception
        {
        try  {
            ensemble = input;

            double      WindowLength = parameters.double_get(STRINGS[14], 200.0);
            float       Gain = (float) parameters.double_get(STRINGS[4], 0.0);

            // A window below 4 in absolute value marks the run as failed with a message and leaves
            // every trace unchanged.
            if  (Math.abs(WindowLength) < 4.0)
                {
                success = false;
                errorMessage = STRINGS[2];
                return;
                }

            // Index 1 selects Bottom; 0 or any other value keeps Center.
            int     method = parameters.int_get(STRINGS[15], 0);
            ArrayRenormalization.AgcMethod  Method = 
                ArrayRenormalization.AgcMethod.Center;
            if  (method == 1)
                Method = ArrayRenormalization.AgcMethod.Bottom;

            for (int traces=0;  traces<input.traceCount();  ++traces)
                {
                EnsembleTrace   trace = input.trace(traces);
                if  (trace.hasData() == false)
                    continue;

                final    
                FloatArrayWrapper   Input = trace.data();

                // Allocates on first use or on a length change, for example a 1000-sample trace
                // after a 500-sample one gets a fresh 1000-element buffer.
                if  (buffer == null)
                    buffer = new float[Input.length()];
                if  (buffer.length != Input.length())
                    buffer = new float[Input.length()];
                Input.copyToArray(buffer);

                // For example, a window of 200 with a sample interval of 4 gives 50 samples; the
                // cast truncates, so 202 / 4 also gives 50.
                int     windowSamples = (int) (
                    WindowLength / Input.getSampleInterval());

                renormalizer.applyAGC(
                    buffer, Gain, windowSamples, Method);
                // Writes the processed samples back into the same trace, so the input ensemble
                // itself is changed in place.
                Input.insertArray(buffer, buffer.length);
                }
            }
        catch (Exception ee)
            {
            // An exception stops the loop, so traces handled before it keep their new values and
            // later ones stay untouched.
            ExceptionMonitor.add(ee);
            success = false;
            errorMessage = ee.getMessage();
            }

        }

    public int
    outputCount()
        { return 1; }

    public boolean
    outputValid(int index)
    throws Exception
        {
        if  (index != 0)
            return false;
        // Only index 0 can be valid, and only once work has stored an ensemble.
        return ensemble != null;
        }

    public String
    outputName(int index)
    throws Exception
        {
        // Index 0 gets the output's name; any other index gets a different table entry.
        if  (index == 0)
            return STRINGS[1];
        return STRINGS[19];
        }

    @Override
    public Ensemble
    output(int index)
    throws Exception
        {
        // Returns the same object that was given to work, not a copy.
        if  (index == 0)
            return ensemble;
        return null;
        }
    }
