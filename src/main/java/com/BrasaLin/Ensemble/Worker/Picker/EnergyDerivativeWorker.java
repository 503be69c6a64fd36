package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.CheckGroup;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class EnergyDerivativeWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener, ChangeListener, GenericObjectListener.Listener {
    protected Ensemble ensemble = null; // ensemble of the step
    protected float[] signal = new float[10]; // array to hold the signal
    protected float[] cumulativeEnergy = new float[10]; // array to hold the cumulative energy signal
    protected float[] squaredSignal = new float[10]; // array to hold the squared signal
    protected float[] derivative = new float[10]; // array to hold the derivative values
    protected LinearLayoutWidget layout = null; // layout containing the editor widgets
    protected CheckGroup channelPicker = null; // selector widget
    protected SpinnerNumberModel spinnerModel = null; // model for the spinner
    protected JSpinner spinner = null; // spinner for the integer parameter
    private static final String[] STRINGS; // decoded string table

    // decodes the string table: every chunk is prefixed by its length and xor-masked
    static {
        String[] decoded = new String[17]; java.util.Arrays.fill(decoded, "");
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = '\u0010';
        int position = -1;
        int key = 115;
        boolean lastBlock = false;
        while (data.length() > 0) {
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            for(int j = 0; j < chars.length; j++) {
                int mask;
                switch(j % 7) {
                    case 0:
                        mask = 50;
                        break;
                    case 1:
                        mask = 59;
                        break;
                    case 2:
                        mask = 122;
                        break;
                    case 3:
                        mask = 28;
                        break;
                    case 4:
                        mask = 49;
                        break;
                    case 5:
                        mask = 2;
                        break;
                    default:
                        mask = 111;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if((position += chunkLength) < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            if(lastBlock) break;
            // switch to the second block of encoded data
            data = "";
            dataLength = data.length();
            chunkLength = '\u0006';
            position = -1;
            key = 85;
            lastBlock = true;
        }
        STRINGS = decoded;
    }

    public EnergyDerivativeWorker() {
        try {
            editable = true;
            workerName = STRINGS[8];
            category = STRINGS[3];
            description = STRINGS[7];
            enabled = true;
        }
        catch(Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void handleGenericObjectListener(Object source, Object message) {
        try {
            updateParameters(true);
        }
        catch(Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    // get the unique identifier for the worker
    @Override
    public String uniqueID() {
        return STRINGS[12];
    }

    // handle the event of a parameter widget change
    public void handleParameterWidgetChanged(Object source) {
        // called when the parameters have been changed
        try {
            updateParameters(true);
        }
        catch(Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    // get the parameters from the widget
    @Override
    public void getParametersFromWidget() {
        try {
            if(layout == null) return;
            updateParameters(false);
        }
        catch(Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    // check if the worker has an editor widget
    @Override
    public boolean hasEditorWidget() {
        return true;
    }

    // get the editor widget component for the worker
    @Override
    public JComponent editorWidget() throws Exception {
        try {
            if(layout == null) {
                RefractionContext context = RefractionContext.getInstance();
                context.initialize();
                int margin = 0;
                layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, margin, null);
                channelPicker = new CheckGroup(LinearLayoutWidget.Direction.Horizontal, STRINGS[9], STRINGS[14], STRINGS[0], STRINGS[2]);
                layout.addComponent(channelPicker, 0);
                channelPicker.getSelectionListener().addListener(this);

                int value = 1;
                int min = 1;
                int max = 20;
                int step = 1;
                spinnerModel = new SpinnerNumberModel(value, min, max, step);
                spinner = new JSpinner(spinnerModel);

                layout.addHorzPair(new JLabel(STRINGS[13]), 2, spinner, 2);
                spinner.addChangeListener(this);

                layout.addStretch(10);

                boolean savePreference = true;
                Tools_FontChanger.changeSizeOfFont(layout, -2, null, savePreference);
            }
            return layout;
        }
        catch(Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    // set the boolean flag parameter in the parameter tree
    public void saveState() {
        try {
            parameters.bool_put(STRINGS[4], true);
        }
        catch(Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    // update the parameters based on the current state of the widget
    protected void updateParameters(boolean broadcast) {
        try {
            // called when the parameters have been changed
            if(layout == null) return;

            // put the params in the parameter tree:
            parameters.int_put(STRINGS[9], channelPicker.getSelectedIndex());
            parameters.int_put(STRINGS[10], spinnerModel.getNumber().intValue());

            if(broadcast) broadcast(this, STRINGS[1]);
        }
        catch(Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    // handle the event when the state of a change component changes
    @Override
    public void stateChanged(ChangeEvent event) {
        // called when the JSpinner value changed
        try {
            updateParameters(true);
        }
        catch(Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    // reload the editor widget from the parameters
    public void reloadEditorWidgetFromParams() {
    }

    // get the column name for the worker
    @Override
    public String getColumnName() {
        try {
            return STRINGS[16];
        }
        catch(Exception e) {
            ExceptionMonitor.add(e);
            return "";
        }
    }

    // handle the event when an item (e.g., a checkbox) is selected or deselected
    @Override
    public void itemStateChanged(ItemEvent e) {
        try {
            updateParameters(true);
        }
        catch(Exception e2) {
            ExceptionMonitor.add(e2);
        }
    }

    // handle the action performed event (e.g., button press)
    @Override
    public void actionPerformed(ActionEvent event) {
        try {
            updateParameters(true);
        }
        catch(Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    // perform work on the ensemble, calculating energy and derivatives
    protected void work(Ensemble ensemble) throws Exception {
        int[] state = PickerState.current();
        try {
            RefractionContext context = RefractionContext.getInstance();
            context.initialize();

            this.ensemble = ensemble;

            int channel = parameters.int_get(STRINGS[15], 0);
            int halfWindowSize = parameters.int_get(STRINGS[11], 0);

            for(int l = 0; l < ensemble.traceCount(); l++) {
                EnsembleTrace trace = ensemble.trace(l);
                int samps = trace.data().length();

                try {
                    if(state == null) return;
                }
                catch(Exception e) {
                    throw e;
                }

                try {
                    if(samps > signal.length) {
                        signal = new float[samps + 100];
                        cumulativeEnergy = new float[samps + 100];
                        squaredSignal = new float[samps + 100];
                        derivative = new float[samps + 100];
                    }
                }
                catch(Exception e) {
                    throw e;
                }

                // get the signal for the current trace:
                trace.data().copyToArray(signal);

                // calculate cumulative energy
                cumulativeEnergy[0] = signal[0] * signal[0];
                for(int t = 1; t < samps; t++) {
                    cumulativeEnergy[t] = cumulativeEnergy[t - 1] + signal[t] * signal[t];
                    try {
                        if(state == null) return;
                    }
                    catch(Exception e) {
                        throw e;
                    }
                }

                // calculate squared signal
                for(int t = 0; t < samps; t++) {
                    squaredSignal[t] = signal[t] * signal[t];
                    try {
                        if(state == null) return;
                    }
                    catch(Exception e) {
                        throw e;
                    }
                }

                // zero the derivative values at both edges
                for(int t = 0; t <= halfWindowSize; t++) {
                    derivative[t] = 0f;
                    derivative[samps - 1 - t] = 0f;
                    try {
                        if(state == null) return;
                    }
                    catch(Exception e) {
                        throw e;
                    }
                }

                // calculate derivative values
                for(int t = halfWindowSize + 1; t < samps - 1 - halfWindowSize; t++) {
                    float value = 0f;
                    for(int z = 1; z <= halfWindowSize; z++) {
                        float derivativeEstimate = (squaredSignal[t + z] - squaredSignal[t - z]) / (2 * z);
                        value += derivativeEstimate;
                        try {
                            if(state == null) return;
                        }
                        catch(Exception e) {
                            throw e;
                        }
                    }
                    derivative[t] = value / halfWindowSize;
                }

                // insert the squared signal into the trace data when selected
                try {
                    if(channel == 1) trace.data().insertArray(squaredSignal, samps);
                }
                catch(Exception e) {
                    throw e;
                }

                // insert the derivative into the trace data when selected
                try {
                    if(channel == 2) trace.data().insertArray(derivative, samps);
                }
                catch(Exception e) {
                    throw e;
                }
                try {
                    if(state == null) return;
                }
                catch(Exception e) {
                    throw e;
                }
            }

        }
        catch(Exception e) {
            ExceptionMonitor.add(e);
            this.success = false;
            this.errorMessage = e.getMessage();
        }
    }

    // get the output count for the worker
    public int outputCount() {
        return 1;
    }

    // check if the output is valid
    public boolean outputValid(int index) throws Exception {
        try {
            if(index != 0) {
                return false;
            }
            else {
                return ensemble != null;
            }
        }
        catch(Exception e) {
            throw e;
        }
    }

    // get the output name based on the index
    public String outputName(int index) throws Exception {
        try {
            if(index == 0) {
                return STRINGS[5];
            }
        }
        catch(Exception e) {
            throw e;
        }
        return STRINGS[6];
    }

    // get the output of the worker based on the index
    @Override
    public Ensemble output(int index) throws Exception {
        try {
            if(index == 0) {
                return ensemble;
            }
            else {
                return null;
            }
        }
        catch(Exception e) {
            throw e;
        }
    }
}
