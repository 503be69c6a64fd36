/*
 * Raises the magnitude of each sample of every trace with data to a stored exponent while keeping
 * its sign, so with exponent 0.5 a sample of -4 becomes -2. The exponent lives in the inherited
 * parameter store, and the single slider in the lazily built editor writes it back and triggers a
 * broadcast. work reuses one buffer across traces, transforms it in place and writes it into the
 * trace. The same ensemble is then exposed as the only output.
 */
package com.BrasaLin.Ensemble.Worker.Amplitude;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import javax.swing.JComponent;

public class ExponentWorker
extends EnsembleWorker_Base  implements IParameterWidgetListener
    {
    /**
     * The ensemble last passed to work; outputValid and output read it.
     */
    protected Ensemble                              ensemble = null;
    /**
     * Scratch copy of one trace, reallocated only when a trace length differs from its length.
     */
    protected float[]                               buffer = null;

    protected LinearLayoutWidget                    layout;
    protected SliderWidget                          exponentSlider;

    /**
     * Seven-entry key cycled by character position inside each decoded piece.
     */
    private static final int[]                      MASK = { 36, 54, 114, 94, 95, 42, 62 };
    private static final String[]                   STRINGS;

    static
        {
        String[]    table = new String[9]; java.util.Arrays.fill(table, "");
        // The second decode starts at the slot index returned by the first, so both blobs fill
        // consecutive slots.
        int         count = decodeStrings("", '\t', 89, table, 0);
        decodeStrings("", '\b', 41, table, count);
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
            // Math.min clips the final piece when the blob ends early.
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
     * Sets the descriptive fields from the table; any exception is logged instead of escaping the
     * constructor.
     */
    public ExponentWorker()
        {
        try  {
            workerName = STRINGS[8];
            category = STRINGS[6];
            description = STRINGS[0];
            enabled = true;
            }
        catch (Exception ee)
            { ExceptionMonitor.add(ee); }

        }

    @Override
    public String
    uniqueID()
        { return STRINGS[5]; }

    /**
     * Stores the exponent with a floor of 0.1, so 0 or a negative input becomes 0.1.
     */
    public void
    setExponent(double exponent)
        {
        try  {
            exponent = Math.max(0.1, exponent);
            parameters.double_put(STRINGS[1], exponent);
            }
        catch (Exception ee)
            { ExceptionMonitor.add(ee); }

        }

    /**
     * Syncs the slider value into the parameters before broadcasting, so listeners see the new
     * exponent.
     */
    public void
    handleParameterWidgetChanged(Object source)
        {
        try  {
            getParametersFromWidget();
            broadcast(this, STRINGS[7]);
            }
        catch (Exception ee)
            { ExceptionMonitor.add(ee); }

        }

    @Override
    public boolean
    hasEditorWidget()
        { return true; }

    /**
     * Builds the editor once and returns the same layout afterwards; the slider starts at the
     * stored exponent, defaulting to 1.0, with a range of 0.1 to 10.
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

                double      Exponent = parameters.double_get(STRINGS[1], 1.0);

                exponentSlider = new SliderWidget(
                    this, null, STRINGS[1], 0, Exponent, 0.1,10.0);
                exponentSlider.setRangeLocked(true);
                Tools_FontChanger.changeSizeOfFont(exponentSlider, -1, null, true);

                layout.addComponent(exponentSlider, 0);
                layout.addStretch(10);
                }
            return layout;
            }
        catch (Exception ee)
            {
            // Logged and then rethrown so the caller still sees the failure.
            ExceptionMonitor.add(ee);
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
            // Before the editor exists the slider field is null, so there is nothing to read.
            if  (layout == null)
                return;

            parameters.double_put(STRINGS[1], exponentSlider.getDoubleValue());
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

            // The default of 1.0 leaves samples unchanged apart from floating-point rounding.
            double      Exponent = parameters.double_get(STRINGS[2], 1.0);

            for (int traces=0;  traces<input.traceCount();  ++traces)
                {
                EnsembleTrace   trace = input.trace(traces);
                if  (trace.hasData() == false)
                    continue;

                final    
                FloatArrayWrapper   Input = trace.data();

                // Allocates on first use or when the trace length changes.
                if  (buffer == null)
                    buffer = new float[Input.length()];
                if  (buffer.length != Input.length())
                    buffer = new float[Input.length()];
                Input.copyToArray(buffer);

                for (int samples=0;  samples<buffer.length;  ++samples)
                    {
                    float   value = buffer[samples];

                    // exp(log(v) * p) equals v to the power p, so 9 with exponent 0.5 gives 3.
                    if  (value > 0.0F)
                        value = (float)
                            Math.exp(Math.log(value) * Exponent);

                    // A value made positive by the branch above stays positive and is not touched
                    // again; zero fails both tests and passes through, which keeps log away from
                    // 0.
                    if  (value < 0.0F)
                        value = 0.0F - (float) Math.exp(Math.log(-value) * Exponent);

                    buffer[samples] = value;
                    }

                // Writes the results back into the same trace, changing the input ensemble in
                // place.
                Input.insertArray(buffer, buffer.length);
                }
            }
        catch (Exception ee)
            {
            // An exception ends the loop, so traces handled before it keep their new values.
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
        return ensemble != null;
        }

    public String
    outputName(int index)
    throws Exception
        {
        if  (index == 0)
            return STRINGS[3];
        return STRINGS[4];
        }

    @Override
    public Ensemble
    output(int index)
    throws Exception
        {
        // Returns the same object that was given to work, or null for any other index.
        if  (index == 0)
            return ensemble;
        return null;
        }
    }
