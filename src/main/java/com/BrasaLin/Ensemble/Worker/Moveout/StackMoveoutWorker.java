package com.BrasaLin.Ensemble.Worker.Moveout;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Stack.StackApplier;
import com.BrasaLin.Stack.LoopControl;
import com.BrasaLin.Stack.StackCatalog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

public class StackMoveoutWorker extends EnsembleWorker_Base implements IParameterWidgetListener, Messenger.Listener, ActionListener {
    protected Ensemble ensemble = null;
    protected float[] samples = null;

    protected LinearLayoutWidget editorLayout;
    protected SliderWidget speedSlider;
    protected StackApplier stackApplier = new StackApplier();
    private static int state;
    private static final String[] TEXTS;

    // decodes the string table in two parts, each with its own key
    static {
        String[] texts = new String[6]; java.util.Arrays.fill(texts, "");
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0003';
        setState(49);
        int key = 39;
        boolean secondPart = false;
        int pos = -1;
        while (data.length() > 0) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 46;
                        break;
                    case 1:
                        mask = 86;
                        break;
                    case 2:
                        mask = 51;
                        break;
                    case 3:
                        mask = 38;
                        break;
                    case 4:
                        mask = 79;
                        break;
                    case 5:
                        mask = 70;
                        break;
                    default:
                        mask = 95;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (key ^ mask));
            }
            texts[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (secondPart)
                break;
            data = "";
            dataLength = "".length();
            chunkLength = '\t';
            key = 3;
            secondPart = true;
            pos = -1;
        }
        TEXTS = texts;
    }

    public StackMoveoutWorker() {
        try {
            workerName = TEXTS[0];
            category = TEXTS[4];
            description = TEXTS[5];
            enabled = true;
            advanced = true;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public String uniqueID() {
        return TEXTS[2];
    }

    @Override
    public void handleMessenger(Messenger.Message msg, Object param1, Object sender) {
    }

    @Override
    public void handleParameterWidgetChanged(Object sender) {
    }

    @Override
    public void actionPerformed(ActionEvent e) {
    }

    @Override
    public void reloadEditorWidgetFromParams() {
    }

    @Override
    public void getParametersFromWidget() {
        try {
            if (editorLayout == null)
                return;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public boolean hasEditorWidget() {
        return true;
    }

    @Override
    public JComponent editorWidget() throws Exception {
        try {
            if (editorLayout == null) {
                editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
                editorLayout.addStretch(10);
            }
            return editorLayout;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    public static void setState(int value) {
        state = value;
    }

    public static int getState() {
        return state;
    }

    public static int stateCode() {
        if (getState() == 0)
            return 78;
        return 0;
    }

    @Override
    protected void work(Ensemble e) throws Exception {
        try {
            ensemble = e;
            if (ensemble.traceCount() < 1)
                return;
            int iSampleCount = ensemble.trace(0).data().length();
            StackCatalog catalog = RefractionContext.getInstance().stackCatalog();
            String globalSetName = (String) catalog.names().get(0);
            LoopControl loopControl = catalog.getStack(globalSetName);//Get associated loop
            stackApplier.apply(ensemble, loopControl, 0.0F, 35.0);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            success = false;
            errorMessage = ex.getMessage();
        }
    }

    public int outputCount() {
        return 1;
    }

    public boolean outputValid(int index) throws Exception {
        try {
            if (index == 0)
                return ensemble != null;
        } catch (Exception ex) {
            throw ex;
        }
        return false;
    }

    public String outputName(int index) throws Exception {
        try {
            if (index == 0)
                return TEXTS[1];
        } catch (Exception ex) {
            throw ex;
        }
        return TEXTS[3];
    }

    public Ensemble output(int index) throws Exception {
        try {
            if (index == 0)
                return ensemble;
            return null;
        } catch (Exception ex) {
            throw ex;
        }
    }
}
