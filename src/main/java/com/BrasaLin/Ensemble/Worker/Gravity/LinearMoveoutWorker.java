package com.BrasaLin.Ensemble.Worker.Gravity;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class LinearMoveoutWorker extends EnsembleWorker_Base implements IParameterWidgetListener {
    protected Ensemble outputEnsemble = null;
    protected float[] floatBuffer = null;

    protected LinearLayoutWidget editorLayout;
    protected SliderWidget velocitySlider;

    private static String[] flowState;

    // region StringStorage

    private static final String[] strings;

    // Decodes the string table; chunk lengths are stored inline ahead of each chunk.
    static {
        String[] decoded = new String[20]; java.util.Arrays.fill(decoded, "");
        String[] initialState = new String[5];
        int count = 0;
        setFlowState(initialState);
        String data = "";
        int length = "".length();
        char chunkLength = '\u0005';
        int pos = -1;
        boolean lastPart = false;
        while (data.length() > 0) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 71;
                        break;
                    case 1:
                        mask = 92;
                        break;
                    case 2:
                        mask = 104;
                        break;
                    case 3:
                        mask = 94;
                        break;
                    case 4:
                        mask = 46;
                        break;
                    case 5:
                        mask = 93;
                        break;
                    default:
                        mask = 17;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (64 ^ mask));
            }
            decoded[count++] = new String(chars).intern();

            pos += chunkLength;
            if (pos < length) {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (lastPart) {
                break;
            }

            data = "";
            length = "".length();
            chunkLength = '\u0007';
            pos = -1;
            lastPart = true;
        }

        strings = decoded;
    }
    // endregion

    /**
     * Constructor that sets the workers basic properties and can handle exceptions.
     */
    public LinearMoveoutWorker() {
        try {
            category = strings[6];
            category = strings[14];
            workerName = strings[2];
            usesCoordinates = true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Returns the unique ID string for this worker.
     * @return The unique ID string for this worker.
     */
    @Override
    public String uniqueID() {
        return strings[5];
    }

    /**
     * Handles a widget's parameters changing.
     * @param widget An object pointer to the widget that changed.
     */
    @Override
    public void handleParameterWidgetChanged(Object widget) {
        try {
            getParametersFromWidget();
            broadcast(this, strings[16]);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Loads parameters from the parameter editor widget.
     */
    @Override
    public void getParametersFromWidget() {
        try {
            if (editorLayout == null) return;
            parameters.double_put(strings[19], velocitySlider.getDoubleValue());
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Indicates whether or not this worker is configurable using a parameter editor widget.
     * @return TRUE if this worker is configurable using a parameter editor widget, FALSE otherwise.
     */
    @Override
    public boolean hasEditorWidget() {
        return true;
    }

    /**
     * Gets the parameter editor widget to be used to display and maintain input configurations for this worker
     * as a Object.
     * @return The parameter editor widget to be used to display and maintain input configurations for this worker
     * as a Object.
     * @throws Exception Thrown when the called method encounters an unexpected condition.
     */
    @Override
    public JComponent editorWidget() throws Exception {
        getFlowState();
        LinearLayoutWidget result = null;
        try {
            if (editorLayout == null) {
                editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

                double initialVelocity = parameters.double_get(strings[12], 2000.0);
                velocitySlider = new SliderWidget(this, null, strings[4], 0, initialVelocity, 200.0, 12000.0);
                velocitySlider.setRangeLocked(false);

                String description = strings[11];
                description += strings[13];
                description += strings[3];
                description += strings[15];
                description += strings[1];
                description += strings[8];
                description += strings[17];
                description += strings[18];

                editorLayout.addComponent(velocitySlider, 0);
                editorLayout.createGapLabel(20);
                editorLayout.addComponent(new JLabel(description), 10);

                Tools_FontChanger.changeSizeOfFont(editorLayout, -1, null, true);
            }

            result = editorLayout;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }

        if (RefractionContext.current() != null) {
            setFlowState(new String[2]);
        }

        return result;
    }

    /**
     * Performs the work of the worker.
     * @param inputEnsemble The input data ensemble.
     * @throws Exception Thrown when the called method encounters an unexpected condition.
     */
    @Override
    protected void work(Ensemble inputEnsemble) throws Exception {
        String[] state = getFlowState();
        try {
            this.outputEnsemble = inputEnsemble;

            double velocity = parameters.double_get(strings[19], 0.0);
            if (Math.abs(velocity) < 0.001) {
                success = false;
                errorMessage = strings[7];
                return;
            }

            boolean success = Tools_Ensemble.applyLinearMoveout(inputEnsemble, velocity);
            if (!success) {
                this.success = false;
                errorMessage = strings[10];
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            success = false;
            errorMessage = e.getMessage();
        }

        if (state == null) {
            RefractionContext.setMarkers(new int[4]);
        }
    }

    /**
     * The number of valid output members this worker provides.
     * @return The number of valid output members this worker provides.
     */
    @Override
    public int outputCount() {
        return 1;
    }

    /**
     * The names of the output members this worker provides.
     * @param i The index of the desired output member.
     * @return The name of the specified valid output from this worker.
     */
    @Override
    public String outputName(int i) throws Exception {
        switch (i) {
            case 0:
                return strings[9];
            default:
                return strings[0];
        }
    }

    /**
     * Indicates whether the specified output is valid for this worker to generate. A return value
     * of true only indicates the specified output *could* be generated validly, <b>not</b> that it <b>was</b> be
     * validly generated.
     * @param i The index of the desired output member.
     * @return true if the specified output is valid for this worker to generate, false otherwise.
     * @throws Exception Thrown when the called method encounters an unexpected condition.
     */
    @Override
    public boolean outputValid(int i) throws Exception {
        try {
            switch (i) {
                case 0:
                    return outputEnsemble != null;
                default:
                    return false;
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Returns the specified input or output member as an Ensemble object. Or null.
     * @param i The index of the desired input or output member.
     * @return The specified input or output member as an Ensemble object. Or null.
     * @throws Exception Thrown when the called method encounters an unexpected condition.
     */
    @Override
    public Ensemble output(int i) throws Exception {
        try {
            switch (i) {
                case 0:
                    return outputEnsemble;
                default:
                    return null;
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Reloads the variables in the parameter editor widget from the stored parameter values.
     */
    @Override
    public void reloadEditorWidgetFromParams() {
    }

    /**
     * Stores the shared state array.
     * @param state The state array to store.
     */
    public static void setFlowState(String[] state) {
        flowState = state;
    }

    /**
     * Returns the shared state array.
     * @return The stored state array.
     */
    public static String[] getFlowState() {
        return flowState;
    }
}
