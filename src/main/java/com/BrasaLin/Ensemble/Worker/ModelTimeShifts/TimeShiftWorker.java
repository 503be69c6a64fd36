package com.BrasaLin.Ensemble.Worker.ModelTimeShifts;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.GLI.GliSession;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

public class TimeShiftWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, GenericObjectListener.Listener, Messenger.Listener {

    protected Ensemble ensemble = null;
    protected float[] shifts = null;

    protected LinearLayoutWidget widget;

    private static final String[] STRINGS;

    // Decodes the string table of this class.
    static {
        String[] table = new String[24]; java.util.Arrays.fill(table, "");
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0005';
        int position = -1;
        decode: while (true) {
            int key = 39;
            position++;
            String chunk = encoded.substring(position, Math.min(position + chunkLength, encoded.length()));
            int mode = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int charIndex = 0;
                while (true) {
                    if (chars.length <= charIndex) {
                        String decoded = new String(chars).intern();
                        switch (mode) {
                            case 0:
                                table[count++] = decoded;
                                if ((position += chunkLength) < encodedLength) {
                                    chunkLength = encoded.charAt(position);
                                    break;
                                }
                                STRINGS = table;
                                break decode;
                            default:
                                table[count++] = decoded;
                                if ((position += chunkLength) < encodedLength) {
                                    chunkLength = encoded.charAt(position);
                                    continue decode;
                                }
                                encoded = "";
                                encodedLength = "".length();
                                chunkLength = '\u0006';
                                position = -1;
                                break;
                        }
                        key = 26;
                        position++;
                        chunk = encoded.substring(position, Math.min(position + chunkLength, encoded.length()));
                        mode = 0;
                        break;
                    }
                    int mask;
                    switch (charIndex % 7) {
                        case 0:
                            mask = 47;
                            break;
                        case 1:
                            mask = 47;
                            break;
                        case 2:
                            mask = 123;
                            break;
                        case 3:
                            mask = 30;
                            break;
                        case 4:
                            mask = 64;
                            break;
                        case 5:
                            mask = 117;
                            break;
                        default:
                            mask = 39;
                            break;
                    }
                    chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
                    charIndex++;
                }
            }
        }
    }


    public TimeShiftWorker() {
        try {
            listensToMessages = true;
            workerName = STRINGS[5];
            category = STRINGS[6];
            description = STRINGS[9];
            enabled = true;
            enabled = true;
        }
        catch (Exception ex) {

            ExceptionMonitor.add(ex);
        }
    }


    public void handleMessenger(Messenger.Message message, Object messageSource, Object messageValue) {
        // Messenger events are ignored.
    }

    public void handleGenericObjectListener(Object source, Object correlation) {
        // Asynchronous events are ignored.
    }


    public String uniqueID() {
        try {
            return STRINGS[13];
        }
        catch (Exception ex) {

            ExceptionMonitor.add(ex);
        }
        return null;
    }


    protected int defaultIndex = -9999;

    public void actionPerformed(ActionEvent event) {
        try {

            getParametersFromWidget();
            broadcast(this, STRINGS[2]);
        }
        catch (Exception ex) {

            ExceptionMonitor.add(ex);
        }
    }


    public void handleParameterWidgetChanged(Object watchedObject) {
        // Widget change events are ignored.
    }


    public void getParametersFromWidget() {
        try {
            if (widget == null) return;
        }
        catch (Exception ex) {

            ExceptionMonitor.add(ex);
        }
    }


    public void setFlag(boolean val){
        try {
            parameters.bool_put(STRINGS[17], val);
        }
        catch (Exception ex) {

            ExceptionMonitor.add(ex);
        }
    }


    public boolean hasEditorWidget()  {
        try {
            return true;
        }
        catch (Exception ex) {

            ExceptionMonitor.add(ex);
        }
        return false;
    }


    public JComponent editorWidget()  throws Exception {
        try {
            if (widget == null) {

                widget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

                Messenger.singleton().addListener(this);
            }
            return widget;
        }
        catch (Exception ex) {

            ExceptionMonitor.add(ex);
            throw ex;
        }
    }


    protected void work(Ensemble inEns) throws Exception {
        boolean cancel = ModelListener.isCancelled();
        try {
            ensemble = inEns;

            if (ensemble.traceCount() < 1) {
                return;
            }

            if (!RefractionContext.getInstance().isReady()) {
                return;
            }

            GliSession sess = RefractionContext.getInstance().gliSession();
            if (!sess.isLoaded()) {

                sess.load();

            }

            boolean interrupted = false;
            for (int p=1; p <= sess.layerCount(); p++) {

                sess.prepareLayer(p);

                if (cancel) {
                    interrupted = true;
                    break;
                }

            }
            // the parameter is only read when the loop ran to its end
            if (!interrupted) {
                parameters.bool_get(STRINGS[15], true);
            }

            if (sess == null) {

                errorMessage = STRINGS[23];
                success = false;

                return;
            }

            EnsembleHeaderDictionary dict = ensemble.dictionary();
            int flagFieldIndex = dict.getEntryIndex(STRINGS[20], STRINGS[8]);

            int shiftFieldIndex = -9999;
            if (ensemble.dictionary().containsEntry(STRINGS[16], STRINGS[4]))
                shiftFieldIndex = ensemble.dictionary().getEntryIndex(STRINGS[16], STRINGS[1]);

            int covModelIndex = ensemble.dictionary().getEntryIndex(STRINGS[7], STRINGS[22]);

            int covElevationIndex = -9999;
            if ( ensemble.dictionary().containsEntry(STRINGS[10], STRINGS[3]))
                covElevationIndex = ensemble.dictionary().getEntryIndex(STRINGS[10], STRINGS[18]);

            ensemble.dictionary().addEntry(STRINGS[11], STRINGS[19], DataType.Double);

            ensemble.dictionary().addEntry(STRINGS[14], STRINGS[12], DataType.Double);

            for (int t = 0; t < ensemble.traceCount(); t++) {
                EnsembleTrace trace = ensemble.trace(t);

                if (cancel) {
                    return;
                }

                boolean flag = false;

                flag = ((trace.header().getBool(flagFieldIndex)) || (trace.header().getBool(covModelIndex)));
                boolean coveMdl = (flag) ? true : false;

                //compute shift
                int idx = shiftFieldIndex < 0 ? shiftFieldIndex : trace.header().getInt(shiftFieldIndex);
                int cIdx = covElevationIndex < 0 ? covElevationIndex : trace.header().getInt(covElevationIndex);

                float timeShift = 0.0f;

                if (!coveMdl) {

                    try {

                        timeShift = 1000.0f * (float) sess.timeShift(idx, cIdx);
                        //add it to trace (negative)
                        trace.data().addShiftToFirstSampleCoord(-timeShift);
                    } catch (Exception errr) {
                        timeShift = 0.0f;
                    }
                }

            }
        }
        catch (Exception ex) {

            ExceptionMonitor.add(ex);

            success = false;
            errorMessage = ex.getMessage();
        }
    }



    public int outputCount() {
        try {
            return 1;
        }
        catch (Exception ex) {

            ExceptionMonitor.add(ex);
        }
        return 0;
    }


    public boolean outputValid(int oid) throws Exception {
        try {
            if (oid != 0) return false;
            return (ensemble != null);
        }
        catch (Exception ex) {

            throw ex;
        }
    }


    public String outputName(int oid) throws Exception {
        try {
            if (oid == 0) return STRINGS[21];
        }
        catch (Exception ex) {

            throw ex;
        }
        return STRINGS[0];
    }


    public Ensemble output(int oid) throws Exception {
        try {
            if (oid == 0) return ensemble;
            return null;
        }
        catch (Exception ex) {

            throw ex;
        }
    }


    public void reloadEditorWidgetFromParams() {}
}
