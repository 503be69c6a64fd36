/*
 * Adds one fixed time shift, set with a slider, to the traces of an ensemble, optionally only to
 * traces picked by up to three trace-selection settings. editorWidget builds the slider and, when
 * trace selection is enabled, three SequenceSettingsWidget tabs; getParametersFromWidget saves the
 * slider value and each tab's settings back into the parameters. work clears old flags, lets each
 * selection tree flag traces through Tools_Ensemble, then shifts either every trace with data or
 * only flagged ones. A static RefractionContext array, read and replaced through getCache and
 * setCache, is shared with HeaderTimeShift, and a null value stops the shift loop.
 */
package com.BrasaLin.Ensemble.Worker.TimeShift;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Ensemble.SequenceSettingsWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;

public class SliderTimeShift extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener, Messenger.Listener, IParameterWidgetListener {

    protected Ensemble ensemble=null;
    protected LinearLayoutWidget layout;
    protected SliderWidget slider;
    /**
     * The tabs exist only when traceSelectionEnabled was true while the editor was built;
     * otherwise they stay null, which getParametersFromWidget checks before saving each one.
     */
    protected SequenceSettingsWidget tabOne, tabTwo, tabThree;
    /**
     * Shared by every instance and by HeaderTimeShift; it starts as a one-element array, so it is
     * not null until someone calls setCache with null.
     */
    private static RefractionContext[] cache = new RefractionContext[] { null };

    private static final int[] XOR_TABLE = { 115, 73, 43, 51, 54, 88, 42 };
    private static final String[] STRINGS;

    static {
        // Every one of the 28 slots is pre-filled first, so slots that neither block reaches are
        // never null.
        String[] decoded = new String[28]; java.util.Arrays.fill(decoded, "");
        // The first block fills from slot 0, and its returned index is where the second block
        // begins.
        int count = decodeStrings(decoded, 0, "", 24, 56);
        decodeStrings(decoded, count, "", 11, 42);
        STRINGS = decoded;
    }

    // Decodes one XOR-encoded block; every chunk after the first is preceded by its length character.
    private static int decodeStrings(String[] target, int index, String encoded, int firstLength, int key) {
        int length = encoded.length();
        int chunkLength = firstLength;
        int position = 0;
        while (true) {
            // Each chunk is cut at most to the end of the text, so an overlong declared length
            // just shortens the last chunk.
            char[] chars = encoded.substring(position, Math.min(position + chunkLength, encoded.length())).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                // The table index restarts at 0 for each chunk; for example, with key 56 the first
                // character of a chunk is XORed with 56 ^ 115 = 75.
                chars[j] = (char) (chars[j] ^ (key ^ XOR_TABLE[j % 7]));
            }
            target[index++] = new String(chars).intern();
            position += chunkLength;
            if (position >= length) {
                return index;
            }
            // The char value is the length of the next chunk, so one chunk holds at most 65535
            // characters.
            chunkLength = encoded.charAt(position);
            position++;
        }
    }


    /**
     * Sets name, category and description from fixed STRINGS slots and enables the worker; any
     * failure is only reported to ExceptionMonitor.
     */
    public SliderTimeShift() {
        try {
            String[] strings = STRINGS;
            workerName = strings[2];
            category = strings[5];
            description = strings[8];
            enabled = true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /*##########################################################################################
       GENERAL SECTION
    ##########################################################################################*/

    public String uniqueID() {
        return STRINGS[16];
    }

    /**
     * Called by the slider on each change; parameters are saved before the STRINGS[17] broadcast,
     * so listeners reacting to it already see the new value.
     */
    @Override
    public void handleParameterWidgetChanged(Object obj1) {
        try {
            getParametersFromWidget();
            broadcast( this, STRINGS[17] );
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void handleMessenger(Messenger.Message message, Object obj1, Object obj2) {

    }

    /**
     * Same save-then-broadcast order as the slider handler, but it broadcasts STRINGS[27].
     */
    public void handleGenericObjectListener( Object obj1, Object obj2 ) {
        try {
            getParametersFromWidget();
            broadcast(this, STRINGS[27]);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void actionPerformed(ActionEvent actionEvent) {
        try {
            broadcast(this, STRINGS[17]);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Saving stops at the first failing step: each inner block rethrows, so an error in tabOne
     * skips tabTwo and tabThree, and only the outer catch records it.
     */
    public void getParametersFromWidget() {
        try {
            // Without an editor there are no widgets to read, so the stored parameters are left
            // unchanged.
            if( layout == null ) return;

            try {
                parameters.double_put(STRINGS[12], slider.getDoubleValue() );

                if( tabOne != null ) tabOne.saveParameters();
            } catch (Exception e) {
                throw e;
            }

            try {

                if( tabTwo != null ) tabTwo.saveParameters();
            } catch (Exception e) {
                throw e;
            }

            try {

                if( tabThree != null ) tabThree.saveParameters();
            } catch (Exception e) {
                throw e;
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public boolean hasEditorWidget() {
        return true;
    }

    /**
     * Built on the first call only; later calls return the cached panel.
     */
    public JComponent editorWidget() throws Exception {
        try {
            if (layout == null) {
                layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

                // ---- Slider Widget ----

                double initialTime = parameters.double_get( STRINGS[24], 0.0 );

                // The slider starts at the value stored under STRINGS[24] (0.0 when unset) and
                // spans -2000.0 to 2000.0, with that range then locked through setRangeLocked.
                slider = new SliderWidget( this, null, STRINGS[0], 0, initialTime, -2000.0, 2000.0 );
                slider.setRangeLocked( true );

                Tools_FontChanger.changeSizeOfFont( slider, -1, null, true );

                layout.addComponent( slider, 0 );

                // Each tab is bound to its own ParameterTree taken from the parameters, and
                // saveParameters writes the tab's settings back into that tree.
                if( traceSelectionEnabled ) {
                    // ---- Trace Selector Widget
                    // --------
                    layout.createGapLabel( 20 );
                    JLabel traceSelectorLabel = new JLabel( STRINGS[9] );
                    layout.addComponent( traceSelectorLabel, 0 );


                    JTabbedPane tabs = new JTabbedPane();

                    tabOne = new SequenceSettingsWidget(0, null, parameters.ParameterTree_get( STRINGS[20] ) );
                    tabs.addTab( STRINGS[13], tabOne );

                    tabTwo = new SequenceSettingsWidget( 0, null, parameters.ParameterTree_get( STRINGS[15] ) );
                    tabs.addTab( STRINGS[18], tabTwo );

                    tabThree = new SequenceSettingsWidget( 0, null, parameters.ParameterTree_get( STRINGS[4] ) );
                    tabs.addTab( STRINGS[26], tabThree );

                    layout.addComponent( tabs, 0 );
                }

                layout.addStretch( 10 );
            }

            return layout;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    public boolean requiresTraceTableColumns()
    {
        return false;
    }

    /**
     * Returns true only when the tree's selector switch (STRINGS[7], off by default) is on and
     * flagging finished without error; a disabled tree or an exception returns false, so that tree
     * adds no filter. Both offset limits default to -1E20 when unset.
     */
    protected boolean flagTraces(Ensemble ensemble, ParameterTree traceParams) {
        try {
            boolean useTraceSelector = traceParams.bool_get(STRINGS[7], false);
            if (!useTraceSelector) return false;

            String tabRemoveSingle = traceParams.string_get(STRINGS[6], STRINGS[19]);
            String selectMethod = traceParams.string_get(STRINGS[3], STRINGS[14]);

            double minOffset = traceParams.double_get(STRINGS[10], -1E20);
            double maxOffset = traceParams.double_get(STRINGS[25], -1E20);

            Tools_Ensemble.flagTracesForInputEnsemble(ensemble, tabRemoveSingle, selectMethod, minOffset, maxOffset);
        } catch( Exception e ) {
            ExceptionMonitor.add( e );

            return false;
        }

        return true;
    }

    protected void work(Ensemble ens) throws Exception {

        RefractionContext[] cache = getCache();

        try {
            ensemble = ens;

            boolean filter1 = false;
            boolean filter2 = false;
            boolean filter3 = false;

            // Flags from an earlier run are cleared first, so only this run's selections decide
            // which traces get shifted.
            Tools_Ensemble.clearFlagTracesForInputEnsemble( ens );

            // Each of the three trees is tried in turn, and its result records whether it took
            // part in selecting traces.
            if( traceSelectionEnabled ) {
                ParameterTree mainTree = parameters.ParameterTree_get( STRINGS[11] );
                filter1 = flagTraces( ens, mainTree );

                mainTree =  parameters.ParameterTree_get( STRINGS[21] );
                filter2 = flagTraces( ens, mainTree );

                mainTree =  parameters.ParameterTree_get( STRINGS[23] );
                filter3 = flagTraces( ens, mainTree );
            }

            // Example: results false, true, false make this true, so only traces with
            // trace.flagged set are shifted; with all three false, every trace with data is
            // shifted.
            boolean hasFlaggedTraces = filter1 || filter2 || filter3;

            // The shift is read from STRINGS[12], 0.0 when unset, and is applied as a float to
            // each chosen trace.
            double timeShift = parameters.double_get(STRINGS[12], 0.0);

            for( int traceIndex = 0; traceIndex<ensemble.traceCount(); traceIndex++ ) {

                EnsembleTrace trace=ensemble.trace(traceIndex);

                boolean applyTimeShift = true;

                try {
                    // A null shared array stops the loop before this trace is touched.
                    if (cache == null) break;

                    if( hasFlaggedTraces ) {
                        applyTimeShift = trace.flagged;
                    }


                    // Traces without data are skipped even when they are selected.
                    if( applyTimeShift && trace.hasData() ) {
                        FloatArrayWrapper data = trace.data();

                        data.addShiftToFirstSampleCoord( (float) timeShift );
                    }

                } catch (Exception error) {
                    throw error;
                }

                // Checked again after the trace, so a null array also ends the loop here.
                if (cache == null) break;
            }

        } catch (Exception e) {
            // Failures are recorded on success and errorMessage rather than thrown; traces already
            // shifted keep their shift.
            ExceptionMonitor.add(e);

            success=false;
            errorMessage=e.getMessage();
        }

    }

    //----------------------------------------------------------------------------------
    // (((( OUTPUT SECTION ))))
    //----------------------------------------------------------------------------------

    public int outputCount() {
        return 1;
    }

    public boolean outputValid(int outIndex) throws Exception {
        try {
            switch (outIndex) {
                case 0:
                    // Only output 0 exists, and it is valid once work has stored an ensemble.
                    return ensemble != null;
            }
        } catch (Exception e) {
            throw e;
        }

        return false;
    }

    public String outputName(int i) throws Exception {
        try {
            switch( i ) {
                case 0:
                    // Index 0 gets its own name; any other index falls through to STRINGS[22].
                    return STRINGS[1];
            }
        } catch (Exception e) {
            throw e;
        }

        return STRINGS[22];
    }

    public Ensemble output(int i) throws Exception {
        try {
            switch( i ) {
                case 0:
                    // Returns the same ensemble that work received; any other index yields null.
                    return ensemble;
            }
        } catch (Exception e) {
            throw e;
        }

        return null;
    }

    public void reloadEditorWidgetFromParams()
    {
    }

    /**
     * Replaces the array for every instance; HeaderTimeShift calls this after its own shift
     * whenever a current context exists.
     */
    public static void setCache(RefractionContext[] cache) {
        SliderTimeShift.cache = cache;
    }

    /**
     * Returns the stored array itself, so every caller shares the same array.
     */
    public static RefractionContext[] getCache() {
        return cache;
    }
}
