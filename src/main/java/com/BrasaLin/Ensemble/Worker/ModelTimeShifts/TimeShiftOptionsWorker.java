package com.BrasaLin.Ensemble.Worker.ModelTimeShifts;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.HybridGLI.HybridGliHandle;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class TimeShiftOptionsWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener {

    protected Ensemble ensemble = null;
    protected float[] shifts = null;

    protected LinearLayoutWidget widget;
    protected JCheckBox timeCheck;
    protected JCheckBox flagCheck;
    protected JCheckBox shiftCheck;
    protected JCheckBox offsetCheck;

    private static final String[] STRINGS;

    // Decodes the string table of this class.
    static {
        String[] table = new String[21]; java.util.Arrays.fill(table, "");
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u001c';
        int position = -1;
        decode: while (true) {
            int key = 10;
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
                                chunkLength = '\u000f';
                                position = -1;
                                break;
                        }
                        key = 115;
                        position++;
                        chunk = encoded.substring(position, Math.min(position + chunkLength, encoded.length()));
                        mode = 0;
                        break;
                    }
                    int mask;
                    switch (charIndex % 7) {
                        case 0:
                            mask = 10;
                            break;
                        case 1:
                            mask = 100;
                            break;
                        case 2:
                            mask = 20;
                            break;
                        case 3:
                            mask = 8;
                            break;
                        case 4:
                            mask = 55;
                            break;
                        case 5:
                            mask = 74;
                            break;
                        default:
                            mask = 42;
                            break;
                    }
                    chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
                    charIndex++;
                }
            }
        }
    }

    public TimeShiftOptionsWorker() {
        try {
            workerName = STRINGS[9];
            category = STRINGS[8];
            description = STRINGS[20];

            enabled = true;
            enabled = true;
        }
        catch (Exception ex) {

            ExceptionMonitor.add(ex);
        }
    }


    public String uniqueID() {
        try {
            return STRINGS[3];
        }
        catch (Exception ex) {

            ExceptionMonitor.add(ex);
        }
        return null;
    }

    public void actionPerformed(ActionEvent event) {
        try {

            getParametersFromWidget();
            broadcast(this, STRINGS[12]);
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

            parameters.bool_put(STRINGS[10], timeCheck.isSelected());
            parameters.bool_put(STRINGS[11], shiftCheck.isSelected());
            parameters.bool_put(STRINGS[6], flagCheck.isSelected());
            parameters.bool_put(STRINGS[4], offsetCheck.isSelected());
        }
        catch (Exception ex) {

            ExceptionMonitor.add(ex);
        }
    }

    public boolean hasEditorWidget() {
        try {
            return true;
        }
        catch (Exception ex) {

            ExceptionMonitor.add(ex);
        }
        return false;
    }


    public JComponent editorWidget() throws Exception {
        try {
            if (widget == null) {

                widget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

                //info label
                JLabel label = new JLabel(STRINGS[13]);
                widget.addComponent(label, 0);
                //gap label
                widget.createGapLabel(15);

                label = new JLabel(STRINGS[18]);
                widget.addComponent(label, 0);
                //gap label
                widget.createGapLabel(15);

                boolean flgMdl = parameters.bool_get(STRINGS[1], true);

                boolean cModel = parameters.bool_get(STRINGS[16], true);

                boolean tFlag = parameters.bool_get(STRINGS[19], true);

                boolean cOffset = parameters.bool_get(STRINGS[17], true);

                timeCheck = new JCheckBox(STRINGS[2]);
                flagCheck = new JCheckBox(STRINGS[5]);
                shiftCheck = new JCheckBox(STRINGS[7]);
                offsetCheck = new JCheckBox(STRINGS[0]);

                timeCheck.setSelected(tFlag);
                flagCheck.setSelected(flgMdl);
                offsetCheck.setSelected(cOffset);
                shiftCheck.setSelected(cModel);

                widget.addComponent(timeCheck, 0);
                widget.addComponent(flagCheck, 0);
                widget.addComponent(shiftCheck, 0);
                widget.addComponent(offsetCheck, 0);

                timeCheck.addActionListener(this);
                flagCheck.addActionListener(this);
                offsetCheck.addActionListener(this);
                shiftCheck.addActionListener(this);

                widget.addStretch(10);
            }
            return widget;
        }
        catch (Exception ex) {

            ExceptionMonitor.add(ex);

            throw ex;
        }
    }


    protected void work(Ensemble inEns) throws Exception {

        try {
            ensemble = inEns;

            if (!RefractionContext.getInstance().isReady()) {
                return;
            }

            boolean flgMdl = parameters.bool_get(STRINGS[6], true);

            boolean tFlag = parameters.bool_get(STRINGS[10], true);

            boolean cOffset = parameters.bool_get(STRINGS[4], true);

            boolean cMdl = parameters.bool_get(STRINGS[11], true);

            HybridGliHandle mSess = RefractionContext.getInstance().hybridGliHandle();

            mSess.apply(inEns, flgMdl, tFlag, cOffset, cMdl);


        }
        catch (Exception e) {

            ExceptionMonitor.add(e);

            success = false;
            errorMessage = e.getMessage();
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
            if (oid == 0) return STRINGS[14];
        }
        catch (Exception ex) {

            throw ex;
        }
        return STRINGS[15];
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
