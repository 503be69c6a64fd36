/*
 * Shifts the traces of an ensemble in time. For each trace that has data, it reads two header
 * shifts, leaves out any whose magnitude is 2000 or more, and adds the negated sum to the trace's
 * first-sample coordinate. work() first stores the ensemble in currentEnsemble, so output(0)
 * returns it whether or not shifts were applied. Shifts are applied only when the dictionary holds
 * both required entries and SliderTimeShift.getCache() is non-null. Identity strings, message
 * names, output names and header entry names all come from a table built once by the static
 * initializer.
 */
package com.BrasaLin.Ensemble.Worker.TimeShift;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

public class TimeShiftWorker extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener, Messenger.Listener, IParameterWidgetListener {

    /**
     * Current ensemble we're working on.  Returned by output() once work() has run.
     */
    protected Ensemble currentEnsemble = null;

    /**  Our editor widget. */
    protected LinearLayoutWidget editorLayout;

    /**
     * Fourteen entries filled by the static block: 4, 9 and 8 are the name, category and
     * description, 10 the ID, 5 and 11 the broadcast messages, 0 and 1 the output names, and the
     * rest the dictionary keys used by work().
     */
    private static final String[] strings;

    static {
        // Pre-filled so that every slot is non-null even when the packed text yields fewer than
        // fourteen chunks.
        String[] decoded = new String[14]; java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        // The packed text holds a first chunk of chunkLength characters, then a character whose
        // code is the next chunk's length, then that chunk, and so on.
        int packedLength = "".length();
        int chunkLength = 7;
        // pos starts at -1 because each pass increments it first, which also steps over the length
        // character; for example, the first chunk is at 0..6, its length code at 7, and the next
        // chunk starts at 8.
        int pos = -1;
        boolean lastBlock = false;
        // Each chunk is followed by the length of the next one; a second block follows the first
        while (packed.length() > 0) {
            pos++;
            decoded[count++] = decodeChunk(packed.substring(pos, pos + chunkLength));
            pos += chunkLength;
            if (pos < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (lastBlock)
                break;
            // At the end of the first block, decoding switches to the second packed block, whose
            // first chunk is four characters long; lastBlock then ends the loop after it.
            packed = "";
            packedLength = "".length();
            chunkLength = 4;
            pos = -1;
            lastBlock = true;
        }
        strings = decoded;
    }

    /**
     * Reverses the packing of one chunk by XOR-ing each character with 85 XOR a mask that cycles
     * through seven values by position, then interns the result so that equal strings share one
     * instance.
     */
    private static String decodeChunk(String chunk) {
        char[] chars = chunk.toCharArray();
        for (int idx = 0; idx < chars.length; idx++) {
            int mask;
            switch (idx % 7) {
                case 0:
                    mask = 104;
                    break;
                case 1:
                    mask = 57;
                    break;
                case 2:
                    mask = 80;
                    break;
                case 3:
                    mask = 77;
                    break;
                case 4:
                    mask = 55;
                    break;
                case 5:
                    mask = 52;
                    break;
                default:
                    mask = 49;
                    break;
            }
            chars[idx] = (char) (chars[idx] ^ (85 ^ mask));
        }
        return new String(chars).intern();
    }

    public TimeShiftWorker() {
        try {
            workerName = strings[4];
            category = strings[9];
            description = strings[8];
            threadSafe = true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public String uniqueID() {
        return strings[10];
    }

    /**
     * Broadcasts strings[11], the same message as actionPerformed, while
     * handleGenericObjectListener sends strings[5].
     */
    public void handleParameterWidgetChanged(Object widget) {
        try {
            getParametersFromWidget();
            broadcast(this, strings[11]);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void handleMessenger(Messenger.Message message, Object sender, Object parameter) {

    }

    @Override
    public void handleGenericObjectListener(Object w, Object actionCommand) {
        try {
            getParametersFromWidget();
            broadcast(this, strings[5]);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            broadcast(this, strings[11]);
        } catch (Exception exc) {
            ExceptionMonitor.add(exc);
        }
    }

    /**
     * Update parameters from widget.
     */
    @Override
    public void getParametersFromWidget() {
        try {
            if (editorLayout == null)
                return;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public boolean hasEditorWidget() {
        return(true);
    }

    /**
     * Return our editor widget.  This forms part of the UI a user will interact with.
     * @return The editor widget.
     */
    @Override
    public JComponent editorWidget() throws Exception {
        try {
            if (editorLayout == null) {
                // Built lazily on the first call and reused after that; it holds only a stretch.
                editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

                editorLayout.addStretch(10);
            }
            return (editorLayout);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw(e);
        }
    }

    /**
     * Could an ensemble that this worker could output be missing columns from the trace header table?
     * @return True if upstream workers are required to keep all of their trace table column
     */
    public boolean requiresTraceTableColumns() {
        return(false);
    }

    protected void work(Ensemble inEns) throws Exception {
        // A null cache makes the trace loop break on its first pass, so every trace is left
        // unshifted.
        RefractionContext[] orc = SliderTimeShift.getCache();
        try {
            // Stored before the dictionary checks, so an ensemble missing either entry is still
            // passed on unchanged by output(0).
            currentEnsemble = inEns;
            if (!currentEnsemble.dictionary().containsEntry(strings[12], strings[13]))
                return;
            if (!currentEnsemble.dictionary().containsEntry(strings[2], strings[3]))
                return;

            // Grab the col index for the entry
            int srcTimeShiftEntryIndex = currentEnsemble.dictionary().getEntryIndex(strings[7], strings[3]);
            int inferredTimeShiftEntryIndex = currentEnsemble.dictionary().getEntryIndex(strings[6], strings[3]);

            for (int t = 0; t < inEns.traceCount(); ++t) {
                EnsembleTrace trc = inEns.trace(t);

                float srcTimeShift = trc.header().getFloat(srcTimeShiftEntryIndex);
                float inferredTimeShift = trc.header().getFloat(inferredTimeShiftEntryIndex);
                // Each accepted shift is subtracted, so the result is the negated sum: source 12.5
                // and inferred 3.0 give -15.5, while an inferred 2500 is left out and the result
                // is -12.5.
                float combinedTimeShift = 0;

                try {
                    if (orc == null)
                        break;
                    if (Math.abs(inferredTimeShift) < 2000.0F)
                        combinedTimeShift -= inferredTimeShift;
                } catch (Exception e) {
                    throw (e);
                }

                if (Math.abs(srcTimeShift) < 2000.0F)
                    combinedTimeShift -= srcTimeShift;

                if (trc.hasData()) {
                    FloatArrayWrapper samples = trc.data();
                    samples.addShiftToFirstSampleCoord(combinedTimeShift);
                }
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            // Errors are not thrown to the caller; they are reported through success and
            // errorMessage, and traces shifted before the error stay shifted.
            success = false;
            errorMessage = e.getMessage();
        }
    }

    public int outputCount() {
        return(1);
    }

    /**
     * True only for index 0, and only once work() has stored an ensemble.
     */
    public boolean outputValid(int ewOutputIndex) throws Exception {
        try {
            if (ewOutputIndex != 0)
                return(false);
            return(currentEnsemble != null);
        } catch (Exception e) {
            throw (e);
        }
    }

    /**
     * Index 0 is named by strings[0]; every other index, including invalid ones, is named by
     * strings[1].
     */
    public String outputName(int ewOutputIndex) throws Exception {
        try {
            if (ewOutputIndex == 0)
                return (strings[0]);
            return (strings[1]);
        } catch (Exception e) {
            throw (e);
        }
    }

    @Override
    public Ensemble output(int ewOutputIndex) throws Exception {
        try {
            if (ewOutputIndex == 0)
                return (currentEnsemble);
            else
                return(null);
        } catch (Exception e) {
            throw (e);
        }
    }

    public void reloadEditorWidgetFromParams() {
    }
}
