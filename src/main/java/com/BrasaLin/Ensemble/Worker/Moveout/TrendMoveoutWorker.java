package com.BrasaLin.Ensemble.Worker.Moveout;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

public class TrendMoveoutWorker extends EnsembleWorker_Base implements IParameterWidgetListener, Messenger.Listener, ActionListener {
    protected Ensemble ensemble = null;
    protected float[] samples = null;

    protected LinearLayoutWidget editorLayout;
    protected JCheckBox enabledCheckBox;
    protected SliderWidget speedSlider;
    private static final String[] TEXTS;

    // decodes the string table in two parts, each with its own key
    static {
        String[] texts = new String[10]; java.util.Arrays.fill(texts, "");
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\b';
        int key = 60;
        boolean secondPart = false;
        int pos = -1;
        while (data.length() > 0) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 82;
                        break;
                    case 1:
                        mask = 7;
                        break;
                    case 2:
                        mask = 92;
                        break;
                    case 3:
                        mask = 19;
                        break;
                    case 4:
                        mask = 57;
                        break;
                    case 5:
                        mask = 121;
                        break;
                    default:
                        mask = 97;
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
            chunkLength = '\u0007';
            key = 33;
            secondPart = true;
            pos = -1;
        }
        TEXTS = texts;
    }

    public TrendMoveoutWorker() {
        try {
            workerName = TEXTS[3];
            category = TEXTS[1];
            description = TEXTS[7];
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
        try {
            if (msg == Messenger.Message.MoveoutTrendModified)
                broadcast(this, TEXTS[0]);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void handleParameterWidgetChanged(Object sender) {
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            if (e.getSource() == enabledCheckBox) {
                getParametersFromWidget();
                broadcast(this, TEXTS[5]);
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void reloadEditorWidgetFromParams() {
    }

    @Override
    public void getParametersFromWidget() {
        try {
            if (editorLayout == null)
                return;
            if (enabledCheckBox != null)
                parameters.bool_put(TEXTS[4], enabledCheckBox.isSelected());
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

    @Override
    protected void work(Ensemble e) throws Exception {
        int runs = StackMoveoutWorker.getState();
        try {
            ensemble = e;
            parameters.bool_get(TEXTS[6], false);
            RefractionContext.getInstance().getMoveoutTrend().apply(ensemble, false);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            success = false;
            errorMessage = ex.getMessage();
        }
        if (RefractionContext.activeSession() != null) {
            runs++;
            StackMoveoutWorker.setState(runs);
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
                return TEXTS[8];
        } catch (Exception ex) {
            throw ex;
        }
        return TEXTS[9];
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
