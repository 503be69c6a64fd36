package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget.Direction;
import com.BrasaLin.Ensemble.RefractionPickEngine;
import com.BrasaLin.Refraction.PickPhase;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.RefractionState;
import com.BrasaLin.Windows.Refraction.Picking.PickingWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class RefractionPickerWorker extends EnsembleWorker_Base implements
        IParameterWidgetListener, ActionListener, ItemListener,
        GenericObjectListener.Listener {
    protected Ensemble ensemble = null;

    protected float[] tempFloats = null;


    protected JTabbedPane tabPane;

    protected SliderWidget fractionSlider;

    protected JTextField pickNameField;

    protected PickingWidget pickingWidget;

    protected JButton pickButton;

    protected JCheckBox secondaryCheck;
    protected JCheckBox limitCheck;
    protected JTextField limitField;
    protected JCheckBox extraCheck;
    protected JTextField extraField;

    protected JCheckBox filterCheck;
    protected JTextField minField;
    protected JTextField maxField;

    public boolean stopRequested = false;

    protected String label = strings[24];

    /**
     * Returns the unique ID of this worker.
     *
     * @return The unique ID.
     */
    public String uniqueID() {
        return strings[39];
    }

    public RefractionPickerWorker() {
        try {
            inputEnabled = true;
            providesOutput = true;
            workerName = strings[40];
            category = strings[37];
            description = strings[21];
            editable = true;
        } catch (Exception e_1) {
            ExceptionMonitor.add(e_1);
        }
    }

    public void handleParameterWidgetChanged(Object o) {
        try {
            storeParameters(true);
        } catch (Exception e_2) {
            ExceptionMonitor.add(e_2);
        }
    }

    public void getParametersFromWidget() {
        try {
            // Check preconditions...
            if (tabPane == null) return;
            storeParameters(false);
        } catch (Exception e_3) {
            ExceptionMonitor.add(e_3);
        }
    }

    public boolean hasEditorWidget() {
        return true;
    }

    public JComponent editorWidget() throws Exception {
        int[] state = getSharedState();
        try {
            // If no widget yet, create it...
            if (tabPane == null) {
                RefractionContext cs = RefractionContext.getInstance();
                boolean integrated = cs.isAdvancedMode();
                // Create tabs...
                tabPane = new JTabbedPane();
                LinearLayoutWidget comp = LinearLayoutWidget.vert(3, null);
                tabPane.addTab(strings[58], comp);
                // Add fraction slider...
                double dDefaultFraction = parameters.double_get(strings[0], .80);
                fractionSlider = new SliderWidget(this, null, strings[32], 0, dDefaultFraction, 0.01, 1.0);
                fractionSlider.setRangeLocked(false);
                Tools_FontChanger.changeSizeOfFont(fractionSlider, -1, null, true);
                comp.addComponent(fractionSlider, 0);
                // Add pick picking widget / editor...
                pickNameField = new JTextField(strings[7]);
                pickNameField.addActionListener(this);
                pickNameField.setEnabled(false);
                pickingWidget = new PickingWidget();
                pickingWidget.listener().addListener(this);
                LinearLayoutWidget lComp = comp.createLinearLayoutWidget(Direction.Vertical, 0, strings[4], 0);
                LinearLayoutWidget lComp2 = lComp.createLinearLayoutWidget(Direction.Horizontal, 0, null, 0);
                JLabel jLabel = new JLabel(strings[44]);
                lComp2.addComponent(jLabel, 0);
                lComp2.addComponent(pickNameField, 10);
                jLabel = new JLabel(strings[17]);
                lComp2.addComponent(jLabel, 0);
                lComp2.addComponent(pickingWidget, 0);
                String s = "";
                if (integrated) {
                    s = strings[5];
                    if (state == null)
                        s = strings[10];
                } else {
                    s = strings[10];
                }
                pickButton = comp.createButton(s, this, 0);
                // Add stretch...
                comp.addStretch(10);
                //-------------------------------------------------------------------------------------
                if (integrated) {
                    // Add tab...
                    comp = LinearLayoutWidget.vert(3, null);
                    tabPane.addTab(strings[13], comp);
                    // Add limiting edit...
                    limitCheck = new JCheckBox(strings[25]);
                    boolean bDefaultLimit = parameters.bool_get(strings[54], false);
                    limitCheck.setSelected(bDefaultLimit);
                    limitCheck.addActionListener(this);
                    double dDefaultLimit = parameters.double_get(strings[1], 200.0);
                    limitField = new JTextField(Double.toString(dDefaultLimit));
                    limitField.addActionListener(this);
                    // Fill out GUI...
                    lComp = comp.createLinearLayoutWidget(Direction.Horizontal, 0, strings[18], 0);
                    lComp.addComponent(new JLabel(strings[2]), 0);
                    lComp.addComponent(limitField, 10);
                    lComp.addComponent(limitCheck, 0);
                    // Add extra picking edit...
                    extraCheck = new JCheckBox(strings[55]);
                    extraCheck.addActionListener(this);
                    boolean bDefaultExtra = parameters.bool_get(strings[11], false);
                    extraCheck.setSelected(bDefaultExtra);
                    extraField = new JTextField();
                    extraField.addActionListener(this);
                    extraField.setText(strings[16]);
                    if (parameters.double_exists(strings[35])) {
                        double dDefaultExtra = parameters.double_get(strings[52], 100.0);
                        extraField.setText(Double.toString(dDefaultExtra));
                    }
                    // Fill out GUI...
                    lComp = comp.createLinearLayoutWidget(Direction.Horizontal, 0, strings[29], 0);
                    lComp.addComponent(extraCheck, 0);
                    lComp.addComponent(extraField, 10);
                    extraField.setEditable(extraCheck.isSelected());
                    extraField.setEnabled(extraCheck.isSelected());
                    // Add second-order picking widget
                    lComp = comp.createLinearLayoutWidget(Direction.Vertical, 0, strings[38], 0);
                    secondaryCheck = new JCheckBox(strings[48]);
                    boolean bDefaultSecondary = parameters.bool_get(strings[45], false);
                    secondaryCheck.setSelected(bDefaultSecondary);
                    secondaryCheck.addActionListener(this);
                    lComp.addComponent(secondaryCheck, 0);
                    lComp.addComponent(new JLabel(strings[27]), 0);
                    // Add stretch...
                    comp.addStretch(10);
                }
                //-------------------------------------------------------------------------------------
                // Add tab...
                comp = LinearLayoutWidget.vert(3, null);
                tabPane.addTab(strings[57], comp);
                // Add grid
                GridLayoutWidget cCompFirstArrivals = comp.createGridLayoutWidget(0, strings[15], 0);
                int i = 0;
                // Add filter check
                filterCheck = new JCheckBox(strings[6]);
                filterCheck.setSelected(parameters.bool_get(strings[36], false));
                cCompFirstArrivals.addComponent(filterCheck, i, 1, 1.0, 10.0);
                i++;
                // Add min/max...
                minField = new JTextField(parameters.string_get(strings[14], ""));
                maxField = new JTextField(parameters.string_get(strings[42], strings[23]));
                cCompFirstArrivals.addSimple(i++, new JLabel(strings[46]), minField);
                cCompFirstArrivals.addSimple(i++, new JLabel(strings[12]), maxField);
                // Add stretch...
                comp.addStretch(10);
                // Adjust font size...
                Tools_FontChanger.changeSizeOfFont(tabPane, -2, null, true);
            }
            // Return to our caller...
            return tabPane;
        } catch (Exception e_4) {
            ExceptionMonitor.add(e_4);
            throw e_4;
        }
    }

    public void reloadEditorWidgetFromParams() {
    }

    public void requestReset() {
        try {
            parameters.bool_put(strings[3], true);
        } catch (Exception e_5) {
            ExceptionMonitor.add(e_5);
            return;
        }
    }

    public void handleGenericObjectListener(Object oSrc, Object oParam) {
        try {
            // Ignore events from other sources...
            if (oSrc != pickingWidget) return;
            // Are we active?
            RefractionState rs = RefractionState.getInstance();
            if (rs.active) {
                // Yes! -- Notify listeners...
                broadcast(this, strings[22]);
            }
        } catch (Exception e_6) {
            ExceptionMonitor.add(e_6);
            return;
        }
    }

    protected void storeParameters(boolean bForGood) {
        try {
            try {
                parameters.double_put(strings[32], fractionSlider.getDoubleValue());
                parameters.string_put(strings[41], pickNameField.getText());
                parameters.bool_put(strings[51], filterCheck.isSelected());
                parameters.double_put(strings[31], Tools_Widget.extractDouble(minField, 0.0, 0, 1E6));
                parameters.double_put(strings[19], Tools_Widget.extractDouble(maxField, 0.0, 0, 1E6));
                if (secondaryCheck != null)
                    parameters.bool_put(strings[49], secondaryCheck.isSelected());
            } catch (Exception ex) {
                throw rethrow(ex);
            }
            try {
                if (limitCheck != null)
                    parameters.bool_put(strings[8], limitCheck.isSelected());
            } catch (Exception ex) {
                throw rethrow(ex);
            }
            try {
                if (limitField != null)
                    parameters.double_put(strings[20], Tools_Widget.extractDouble(limitField, 200.0, 1.0, 1E3));
            } catch (Exception ex) {
                throw rethrow(ex);
            }
            try {
                if (extraCheck != null) {
                    parameters.bool_put(strings[33], extraCheck.isSelected());
                    parameters.double_put(strings[52], Tools_Widget.extractDouble(extraField, 100.0, 0.0, 2.0E5));
                    extraField.setEditable(extraCheck.isSelected());
                    extraField.setEnabled(extraCheck.isSelected());
                }
            } catch (Exception ex) {
                throw rethrow(ex);
            }
            try {
                // Notify others...
                if (bForGood) broadcast(this, strings[47]);
            } catch (Exception ex) {
                throw rethrow(ex);
            }
        } catch (Exception e_7) {
            ExceptionMonitor.add(e_7);
        }
    }

    public String getColumnName() {
        try {
            // Return the column name to use...
            return strings[28];
        } catch (Exception e_8) {
            ExceptionMonitor.add(e_8);
            return "";
        }
    }

    public void itemStateChanged(ItemEvent e) {
        try {
            // Simply call parameter widget changed routine...
            storeParameters(true);
        } catch (Exception e_9) {
            ExceptionMonitor.add(e_9);
        }
    }

    public void actionPerformed(ActionEvent e) {
        try {
            // If this is the pick button, launch a pick...
            if (pickButton == e.getSource()) {
                // Sanity...
                stopRequested = false;
                // Get GUI parameters...
                storeParameters(false);
                // Launch action listener...
                broadcast(this, strings[53]);
            } else {
                // Simply call parameter widget changed routine...
                storeParameters(true);
            }
        } catch (Exception e_10) {
            ExceptionMonitor.add(e_10);
        }
    }


    protected void work(Ensemble ensemble) throws Exception {
        getSharedState();
        try {
            // Filter the ensemble if required...
            boolean bFilter = false;
            double min = 0.0, max = 100000.0;
            boolean bGeoSpark = getIsRunningInGeoSpark();
            if (traceSelectionEnabled) {
                bFilter = parameters.bool_get(strings[51], false);
                min = parameters.double_get(strings[31], 0.0);
                max = parameters.double_get(strings[19], 0.0);
                try {
                    if (bFilter) ensemble.filter(strings[9], strings[30], min, max);
                } catch (Exception ex_f) {
                    throw rethrow(ex_f);
                }
            }
            // Get our input from the refraction context...
            boolean bIntegrated = false;
            if(!bGeoSpark) {
            	RefractionContext cs = RefractionContext.getInstance();
            	bIntegrated = cs.isAdvancedMode();
            }
            // Save the output ensemble...
            this.ensemble = ensemble;
            // Set the fraction to take...
            boolean bSecondaryPick = parameters.bool_get(strings[49], false);
            double dFraction = parameters.double_get(strings[32], 0.8);
            dFraction = Math.max(dFraction,0.01);
            dFraction = Math.min(dFraction,0.99);
            // Pick...
            String pickName = strings[28];
            String ptPick = parameters.string_get(strings[34],PickPhase.Peak.name());
            boolean bPositive = parameters.bool_get(strings[56], false);
            boolean bLimit = parameters.bool_get(strings[8], false);
            double dLimit = parameters.double_get(strings[20], 200.0);
            PickPhase pickPhase = RefractionState.getInstance().getPickPhase(); // Use the pick type for the current phase.
            try {
                RefractionPickEngine.pick(ensemble, pickName, pickPhase, (float) dFraction,bLimit, 0.0f, (float) dLimit, bFilter, min, max);
                if (bSecondaryPick) RefractionPickEngine.pickSecondary(ensemble, pickName, pickPhase);
            } catch (Exception ex_0) {
                throw rethrow(ex_0);
            }
            // Extra picking?
            boolean bExtra = parameters.bool_get(strings[33], false);
            if (bExtra) {
                double dExtra = parameters.double_get(strings[52], 100.0);
                RefractionPickEngine.pickExtra(ensemble, pickName, 0.0f, (float) dExtra);
            }
            // Set picks to be used & plotted...
            try {
                ensemble.pickPlotData().addRequiredPick(pickName);
                if(!bIntegrated) ensemble.pickPlotData().add(pickName, Color.red, 9, Java2D_PointSymbol.FilledOval);
            } catch (Exception ex_1) {
                throw rethrow(ex_1);
            }
            // Success!
            this.pickAdded = true;
            this.pickName = pickName;
        } catch (Exception e_11) {
            ExceptionMonitor.add(e_11);
            // Set failed flag...
            this.success = false;
            this.errorMessage = e_11.getMessage();
        }
        // Update shared state if a view is present...
        try {
            if (RefractionContext.getCurrentView() != null) {
                int[] iParam = new int[5];
                setSharedState(iParam);
            }
        } catch (Exception ex_2) {
            throw rethrow(ex_2);
        }
    }

    public int outputCount() {
        return 1;
    }

    public boolean outputValid(int nIndex) throws Exception {
        try {
            switch (nIndex) {
                case 0:
                    return (ensemble != null);
                default:
                    return false;
            }
        } catch (Exception e) {
            try {
                throw rethrow(e);
            } catch (Exception ex) {
                throw rethrow(ex);
            }
        }
    }

    public String outputName(int nIndex) throws Exception {
        try {
            switch (nIndex) {
                case 0:
                    return strings[43];
                default:
                    return strings[26];
            }
        } catch (Exception ex) {
            throw rethrow(ex);
        }
    }

    public Ensemble output(int nIndex) throws Exception {
        try {
            switch (nIndex) {
                case 0:
                    return ensemble;
                default:
                    return null;
            }
        } catch (Exception ex_3) {
            throw rethrow(ex_3);
        }
    }

    public static void setSharedState(int[] param) {
        RefractionPickerWorker.sharedState = param;
    }

    public static int[] getSharedState() {
        return sharedState;
    }

    private static int[] sharedState;

    private static Exception rethrow( final Exception exception ) {
        return exception;
    }

    private static final String[] strings;

    // Decodes the string table.
    static {
        String[] table = new String[59]; java.util.Arrays.fill(table, "");
        int[] state = new int[3];
        int count = 0;
        setSharedState(state);
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\t';
        int position = -1;
        outer:
        while (true) {
            int key = 124;
            position++;
            String chunk = encoded.substring(position, Math.min(position + chunkLength, encoded.length()));
            int pass = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                while (true) {
                    if (charCount <= index) {
                        String decoded = new String(chars).intern();
                        switch (pass) {
                            case 0:
                                table[count++] = decoded;
                                if ((position += chunkLength) < encodedLength) {
                                    chunkLength = encoded.charAt(position);
                                    break;
                                }
                                strings = table;
                                break outer;
                            default:
                                table[count++] = decoded;
                                if ((position += chunkLength) < encodedLength) {
                                    chunkLength = encoded.charAt(position);
                                    continue outer;
                                }
                                encoded = "";
                                encodedLength = "".length();
                                chunkLength = '\u0006';
                                position = -1;
                                break;
                        }
                        key = 14;
                        position++;
                        chunk = encoded.substring(position, Math.min(position + chunkLength, encoded.length()));
                        pass = 0;
                        break;
                    }
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 46;
                            break;
                        case 1:
                            mask = 31;
                            break;
                        case 2:
                            mask = 17;
                            break;
                        case 3:
                            mask = 81;
                            break;
                        case 4:
                            mask = 54;
                            break;
                        case 5:
                            mask = 122;
                            break;
                        default:
                            mask = 48;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                }
            }
        }
    }
}
