package com.BrasaLin.Ensemble.Worker.Moveout;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import javax.swing.JComponent;

public class NormalMoveoutWorker extends EnsembleWorker_Base implements IParameterWidgetListener {
    protected Ensemble ensemble = null;
    protected float[] samples = null;

    protected LinearLayoutWidget editorLayout;
    protected SliderWidget velocitySlider, limitSlider;
    private static final String[] TEXTS;

    // decodes the string table in two parts, each with its own key
    static {
        String[] texts = new String[14]; java.util.Arrays.fill(texts, "");
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0012';
        int key = 71;
        boolean secondPart = false;
        int pos = -1;
        while (data.length() > 0) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 104;
                        break;
                    case 1:
                        mask = 7;
                        break;
                    case 2:
                        mask = 52;
                        break;
                    case 3:
                        mask = 70;
                        break;
                    case 4:
                        mask = 91;
                        break;
                    case 5:
                        mask = 121;
                        break;
                    default:
                        mask = 18;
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
            key = 90;
            secondPart = true;
            pos = -1;
        }
        TEXTS = texts;
    }

    public NormalMoveoutWorker() {
        try {
            workerName = TEXTS[5];
            category = TEXTS[13];
            description = TEXTS[12];
            enabled = true;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public String uniqueID() {
        return TEXTS[1];
    }

    @Override
    public void handleParameterWidgetChanged(Object sender) {
        try {
            getParametersFromWidget();
            broadcast(this, TEXTS[11]);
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
            parameters.double_put(TEXTS[5], velocitySlider.getDoubleValue());
            parameters.double_put(TEXTS[9], limitSlider.getDoubleValue());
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
                double doubleVelocity = parameters.double_get(TEXTS[2], 2000.0);
                double doubleLimit = parameters.double_get(TEXTS[6], 2000.0);
                velocitySlider = new SliderWidget(this, null, TEXTS[10], 0, doubleVelocity, 100.0, 30000.0);
                limitSlider = new SliderWidget(this, null, TEXTS[7], 0, doubleLimit, 0.0, 10000.0);
                velocitySlider.setRangeLocked(false);
                Tools_FontChanger.changeSizeOfFont(velocitySlider, -1, null, true);
                Tools_FontChanger.changeSizeOfFont(limitSlider, -1, null, true);
                editorLayout.addComponent(velocitySlider, 0);
                editorLayout.addComponent(limitSlider, 0);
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
        try {
            ensemble = e;
            double velocity = parameters.double_get(TEXTS[5], 0.0);
            double limit = parameters.double_get(TEXTS[9], 2000.0);
            if (Math.abs(velocity) < 0.001) {
                success = false;
                errorMessage = TEXTS[0];
                return;
            }
            boolean result = Tools_Ensemble.applyNormalMoveout(ensemble, velocity, limit);
            if (!result) {
                success = false;
                errorMessage = TEXTS[4];
            }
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
                return TEXTS[3];
        } catch (Exception ex) {
            throw ex;
        }
        return TEXTS[8];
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
