/*
 * Shifts the traces of an ensemble in time by a value read from each trace's own header, with the
 * header chosen by name in a combo box. editorWidget builds the combo once and fills it from
 * database names through populateCombo, which runs again whenever the messenger reports column or
 * project-version changes. work copies the current combo selection into the parameters, then runs
 * up to two passes over the traces, each gated by a dictionary lookup. Last, it may replace the
 * static context array owned by SliderTimeShift. The single output is the same ensemble object
 * that work received.
 */
package com.BrasaLin.Ensemble.Worker.TimeShift;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.AppType;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DatabaseNameChecker;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class HeaderTimeShift extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener, Messenger.Listener
    {
    /**
     * Ensemble handed to work; it stays null until work has run, which is exactly what outputValid
     * tests.
     */
    protected Ensemble ensemble=null;
    /**
     * Editor panel, created lazily by editorWidget; null means no editor was built, and several
     * methods use that to avoid reading the combo, which is created together with it.
     */
    protected LinearLayoutWidget layout;
    protected ComboStringListWrapper stringCombo;

    /**
     * Per-position key table that decodeStrings combines with each block's own key.
     */
    private static final int[] XOR_TABLE = { 108, 72, 116, 22, 101, 53, 62 };
    private static final String[] STRINGS;

    static {
        // Every slot is pre-filled first, so slots that neither block reaches are never null.
        String[] decoded = new String[18]; java.util.Arrays.fill(decoded, "");
        // The first block starts at slot 0 and returns the next free index, which is where the
        // second block starts writing.
        int count = decodeStrings(decoded, 0, "", 6, 96);
        decodeStrings(decoded, count, "", 8, 39);
        STRINGS = decoded;
    }

    // Decodes one XOR-encoded block; every chunk after the first is preceded by its length character.
    private static int decodeStrings(String[] target, int index, String encoded, int firstLength, int key) {
        int length = encoded.length();
        int chunkLength = firstLength;
        int position = 0;
        while (true) {
            // Each chunk is cut at most to the end of the text, so a declared length that runs
            // past the end just yields a shorter last chunk.
            char[] chars = encoded.substring(position, Math.min(position + chunkLength, encoded.length())).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                // The table index restarts at 0 for every chunk; for example, with key 96 the
                // first character of a chunk is XORed with 96 ^ 108 = 12.
                chars[j] = (char) (chars[j] ^ (key ^ XOR_TABLE[j % 7]));
            }
            target[index++] = new String(chars).intern();
            position += chunkLength;
            if (position >= length) {
                return index;
            }
            // The char value itself is the next chunk length, so one chunk can be at most 65535
            // characters long.
            chunkLength = encoded.charAt(position);
            position++;
        }
    }

    /**
     * Sets name, category and description from fixed STRINGS slots and enables the worker; a
     * failure is only reported to ExceptionMonitor, leaving those fields unchanged.
     */
    public HeaderTimeShift() {
        try {
            String[] strings = STRINGS;
            workerName = strings[2];
            category = strings[7];
            description = strings[14];
            enabled = true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /*##########################################################################################
       GENERAL SECTION
    ##########################################################################################*/

    public String uniqueID() {
        return STRINGS[17];
    }

    /**
     * Only column changes and project-version changes refill the combo; every other message is
     * ignored.
     */
    public void handleMessenger(Messenger.Message message, Object obj1, Object obj2) {
        try {
            if( message == Messenger.Message.ColumnsModified || message == Messenger.Message.ProjectVersionChanged ) {
                populateCombo();
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Fires when the combo selection changes: the chosen header name is stored under STRINGS[0]
     * and STRINGS[13] is broadcast to listeners.
     */
    public void handleGenericObjectListener(Object obj1, Object obj2) {
        try {
            String headerName = stringCombo.getSelectedString();

            parameters.string_put(STRINGS[0], headerName);

            broadcast(this, STRINGS[13]);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void actionPerformed(ActionEvent actionEvent) {
        try {
            broadcast(this, STRINGS[15]);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void getParametersFromWidget() {
        try {
            // Without an editor there is no combo to read, so the stored parameters stay as they
            // are.
            if( layout == null ) return;

            String headerName=stringCombo.getSelectedString();
            parameters.string_put(STRINGS[9], headerName);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public boolean hasEditorWidget() {
        return true;
    }

    /**
     * Builds the editor only on the first call and returns the same panel afterward. The preferred
     * selection (stored name, default STRINGS[12]) is set before populateCombo fills the list, so
     * it can be matched once names arrive, and registering with the Messenger last lets later
     * column or version changes refill this combo.
     */
    public JComponent editorWidget() throws Exception {
        try {
            if (layout == null) {
                layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

                String headerName = parameters.string_get(STRINGS[9], STRINGS[12]);
                stringCombo = new ComboStringListWrapper();
                stringCombo.listener().addListener(this);
                stringCombo.setPreferredSelected(headerName);

                layout.addComponent( new JLabel( STRINGS[6]), 0 );
                layout.addComponent(stringCombo, 0);
                populateCombo();

                layout.addStretch(10);

                Messenger.singleton().addListener(this);
            }

            return layout;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    /**
     * RefractionContext.refresh() runs even when no editor exists; only the combo update is
     * skipped in that case.
     */
    protected void populateCombo() {
        try {
            RefractionContext.refresh();

            if (layout == null) {
                return;
            }

            ArrayList<String> filteredNames = null;
            // Names come from DatabaseNameChecker only in the Refraction application; the Velocity
            // branch adds nothing.
            if (AppType.isRefraction()) {
                filteredNames = DatabaseNameChecker.getNames(STRINGS[16]);
            }

            if (AppType.isVelocity()) {
            }

            Collections.sort(filteredNames);
            stringCombo.setStringArray(filteredNames);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void work(Ensemble ens) throws Exception {

        // The shared array is read once here; the null tests inside both loops use this local
        // reference.
        RefractionContext[] cache = SliderTimeShift.getCache();

        // Labeled so that a break inside the first loop leaves the whole block and skips the
        // second pass too.
        shiftTraces:
        try {
            ensemble = ens;

            // With an editor open, the combo's current selection overrides the stored name before
            // it is read back just below.
            if( layout != null ) {
                String headerName=stringCombo.getSelectedString();
                parameters.string_put(STRINGS[9], headerName);
            }

            // Falls back to STRINGS[3] when no name has been stored, for example when work runs
            // without an editor.
            String headerName = parameters.string_get(STRINGS[9], STRINGS[3]);

            // The first pass runs only if the dictionary lists the name under STRINGS[10]; the
            // column index is then taken from the STRINGS[5] entry.
            if( ensemble.dictionary().containsEntry( STRINGS[10], headerName ) ) {
                int shotHeaderIndex   = ensemble.dictionary().getEntryIndex( STRINGS[5], headerName );

                for( int traceIndex = 0; traceIndex<ensemble.traceCount(); traceIndex++ ) {

                    EnsembleTrace trace=ensemble.trace(traceIndex);

                    // Example: a header value of 12.5 is narrowed to 12.5f and passed to
                    // addShiftToFirstSampleCoord for that trace.
                    double shiftTime = trace.header().getDouble(shotHeaderIndex);

                    try {
                        trace.data().addShiftToFirstSampleCoord( (float) shiftTime );

                        // A null shared array ends the labeled block after the current trace, so
                        // neither the rest of this loop nor the second pass runs.
                        if (cache == null) break shiftTraces;

                        if (cache == null) break;
                    } catch (Exception error) {
                        throw error;
                    }
                }
            }

            // Second pass, gated by the STRINGS[1] entry with its index from STRINGS[11]; it does
            // not depend on the first, so a name found under both entries shifts each trace twice.
            if( ensemble.dictionary().containsEntry( STRINGS[1], headerName ) ) {
                int receiverHeaderIndex = ensemble.dictionary().getEntryIndex( STRINGS[11], headerName );

                for( int traceIndex = 0; traceIndex<ensemble.traceCount(); traceIndex++ ) {

                    EnsembleTrace trace=ensemble.trace(traceIndex);

                    double shiftTime = trace.header().getDouble(receiverHeaderIndex);

                    try {
                        trace.data().addShiftToFirstSampleCoord( (float) shiftTime );

                        // Here a null shared array only ends this loop, after the current trace.
                        if (cache == null) break;

                        if (cache == null) break;
                    } catch (Exception error) {
                        throw error;
                    }
                }
            }
        } catch (Exception e) {
            // Errors are recorded and reported through success and errorMessage instead of being
            // thrown; traces already shifted keep their shift.
            ExceptionMonitor.add(e);

            success=false;
            errorMessage=e.getMessage();
        }

        try {

            // Runs after the shift block whether or not it failed; when a current context exists,
            // SliderTimeShift's shared array becomes a non-null array of four null slots, so its
            // null tests no longer stop a loop.
            if( RefractionContext.current() != null ) SliderTimeShift.setCache( new RefractionContext[] { null, null, null, null } );

        } catch (Exception error) {
            throw error;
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
                    // Only output 0 exists, and it counts as valid once work has stored an
                    // ensemble.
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
                    // Index 0 gets its own name; any other index falls through to STRINGS[4].
                    return STRINGS[8];
            }
        } catch (Exception e) {
            throw e;
        }

        return STRINGS[4];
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

    @Override
    public void reloadEditorWidgetFromParams() {

    }
}
