/*
 * A vertical Swing panel of settings for an ensemble plot: primary and secondary colour toggles
 * with colour-chooser buttons, lower and upper value fields with a link box, a visibility box, and
 * an option box with a two-way radio choice and a count field. Every control reports to
 * actionPerformed, which keeps the count field enabled only for the custom choice and broadcasts
 * through changeListener. The owner then calls applySettings to copy the current state into an
 * EnsemblePaintable. A ParameterBinder ties most controls to stored keys; loadParameters fills
 * them from a subtree, and refreshPreferences commits them.
 */
package com.BrasaLin.Windows.Java2D.Ensemble;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Tools.ButtonFactory;
import com.BrasaLin.Tools.IconType;
import com.BrasaLin.Windows.Java2D.Paintables.EnsemblePaintable;
import com.BrasaLin.Windows.Shared.ParameterBinder;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class EnsembleColorWidget extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener {

    private final static String[] labels;

    static {
        // Decodes the packed string table: two segments of length-prefixed, XOR-masked chunks
        String[] decoded = new String[27]; java.util.Arrays.fill(decoded, "");
        // count is the next free slot in decoded; any of the 27 slots that decoding never reaches
        // keeps the fill value set just above.
        int count = 0;
        String[] segments = {"", ""};
        for (int segment = 0; segment < segments.length; segment++) {
            String data = segments[segment];
            // Each segment has its own seed, so the same masked character decodes differently in
            // the two segments.
            int seed = segment == 0 ? 85 : 83;
            // The first chunk of a segment always has length 7; later lengths are read from the
            // data itself.
            int chunkLength = 7;
            int position = 0;
            // The loop exits through the break below once position reaches the end of the segment.
            while (data.length() > 0) {
                char[] chars = data.substring(position, position + chunkLength).toCharArray();
                for (int index = 0; index < chars.length; index++) {
                    int mask;
                    // The mask cycles with period 7 over the character's index within its chunk,
                    // restarting at each chunk.
                    switch (index % 7) {
                        case 0:
                            mask = 88;
                            break;
                        case 1:
                            mask = 33;
                            break;
                        case 2:
                            mask = 5;
                            break;
                        case 3:
                            mask = 84;
                            break;
                        case 4:
                            mask = 75;
                            break;
                        case 5:
                            mask = 43;
                            break;
                        default:
                            mask = 126;
                            break;
                    }
                    // The key is seed XOR mask; for example, at index 0 the key is 85 ^ 88 = 13 in
                    // segment 0 and 83 ^ 88 = 11 in segment 1.
                    chars[index] = (char) (chars[index] ^ (seed ^ mask));
                }
                decoded[count++] = new String(chars).intern();
                position += chunkLength;
                if (position >= data.length())
                    break;
                // The char right after a chunk holds the next chunk's length as its numeric value;
                // position then skips past it.
                chunkLength = data.charAt(position);
                position++;
            }
        }
        labels = decoded;
    }

    protected JCheckBox primaryColorCheckBox, secondaryColorCheckBox, visibleCheckBox, linkCheckBox, optionCheckBox;
    protected JButton secondaryColorButton, primaryColorButton;
    /**
     * Defaults used until the user picks a colour or setColors replaces them; applySettings copies
     * whatever is current.
     */
    protected Color secondaryColor = Color.RED, primaryColor = Color.BLACK;
    protected JTextField lowerValueField, upperValueField, countField;
    protected JRadioButton firstRadioButton, customRadioButton;
    protected ButtonGroup radioGroup;
    /**
     * Fired once for each accepted control action; listeners get this widget as caller and a null
     * parameter.
     */
    protected GenericObjectListener changeListener = new GenericObjectListener();
    /**
     * Holds the key bindings made at the end of the constructor; load and commit act on every
     * bound control.
     */
    protected ParameterBinder preferences;

    //-------------------------------------------------------------------------
    public EnsembleColorWidget(String layoutID) {
        super(LinearLayoutWidget.Direction.Vertical, 0, labels[20]);
        primaryColorCheckBox = new JCheckBox(labels[3]);
        secondaryColorCheckBox = new JCheckBox(labels[6]);
        visibleCheckBox = new JCheckBox(labels[23]);
        linkCheckBox = new JCheckBox(labels[26]);
        lowerValueField = new JTextField("");
        upperValueField = new JTextField("");
        optionCheckBox = new JCheckBox(labels[12]);
        firstRadioButton = new JRadioButton(labels[13]);
        customRadioButton = new JRadioButton(labels[5]);
        radioGroup = new ButtonGroup();
        countField = new JTextField("");
        preferences = new ParameterBinder();
        // Any exception is handed to ExceptionMonitor, so a failure here leaves the widget only
        // partly built and does not reach the caller.
        try {
            LinearLayoutWidget colorRow = createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
            colorRow.addComponent(primaryColorCheckBox, 0);
            // setSelected changes state without firing an ActionEvent, so these initial selections
            // trigger no broadcast even though this is already registered.
            primaryColorCheckBox.setSelected(true);
            primaryColorCheckBox.addActionListener(this);
            primaryColorButton = ButtonFactory.createButton(colorRow, IconType.Color, labels[22], this);
            colorRow.addStretch(10);
            colorRow.addComponent(secondaryColorCheckBox, 0);
            secondaryColorCheckBox.setSelected(false);
            secondaryColorCheckBox.addActionListener(this);
            secondaryColorButton = ButtonFactory.createButton(colorRow, IconType.Color, labels[8], this);
            LinearLayoutWidget valueRow = createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
            valueRow.addComponent(new JLabel(labels[4]), 0);
            valueRow.addComponent(lowerValueField, 10);
            valueRow.addComponent(new JLabel(labels[16]), 0);
            valueRow.addComponent(upperValueField, 10);
            valueRow.addComponent(linkCheckBox, 0);
            upperValueField.addActionListener(this);
            lowerValueField.addActionListener(this);
            linkCheckBox.addActionListener(this);
            linkCheckBox.setSelected(true);
            addComponent(visibleCheckBox, 0);
            visibleCheckBox.addActionListener(this);
            visibleCheckBox.setSelected(true);
            addComponent(optionCheckBox, 0);
            optionCheckBox.addActionListener(this);
            optionCheckBox.setSelected(false);
            LinearLayoutWidget optionGroup = createVertical(0, labels[10], 0);
            optionGroup.addComponent(firstRadioButton, 0);
            optionGroup.addComponent(customRadioButton, 0);
            firstRadioButton.addActionListener(this);
            radioGroup.add(firstRadioButton);
            customRadioButton.addActionListener(this);
            radioGroup.add(customRadioButton);
            // The first choice starts selected, so the count field starts disabled by the next
            // call.
            firstRadioButton.setSelected(true);
            optionGroup.addHorzPair(new JLabel(labels[19]), 0, countField, 10);
            countField.addActionListener(this);
            countField.setEnabled(customRadioButton.isSelected());
            // layoutID only decides whether a trailing stretch is added.
            if (layoutID == null)
                addStretch(10);
            Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
            // The binder gets each stored key, the control, and a value of the control's own type.
            preferences.bindCheckBox(labels[14], visibleCheckBox, true);
            preferences.bindCheckBox(labels[25], secondaryColorCheckBox, false);
            preferences.bindCheckBox(labels[24], primaryColorCheckBox, true);
            preferences.bindCheckBox(labels[18], linkCheckBox, true);
            preferences.bindCheckBox(labels[11], optionCheckBox, false);
            preferences.bind(labels[7], countField, "");
            preferences.bind(labels[0], lowerValueField, labels[17]);
            preferences.bind(labels[1], upperValueField, labels[15]);
        } catch (Exception ex) {
            com.SoldeBex.Shared.ExceptionMonitor.add(ex);
        }
    }

    //-------------------------------------------------------------------------
    public GenericObjectListener getChangeListener() {
        return changeListener;
    }

    //-------------------------------------------------------------------------
    public void setValues(double lowerValue, double upperValue) {
        try {
            // Double.toString writes values such as 0.5 as "0.5"; setText fires no ActionEvent, so
            // nothing is broadcast until the user acts.
            lowerValueField.setText(Double.toString(lowerValue));
            upperValueField.setText(Double.toString(upperValue));
        } catch (Exception ex) {
            com.SoldeBex.Shared.ExceptionMonitor.add(ex);
        }
    }

    //-------------------------------------------------------------------------
    @Override
    public void handleGenericObjectListener(Object caller, Object param) {
    }

    //-------------------------------------------------------------------------
    public void setVisibleChecked(boolean value) {
        try {
            visibleCheckBox.setSelected(value);
        } catch (Exception ex) {
            com.SoldeBex.Shared.ExceptionMonitor.add(ex);
        }
    }

    //-------------------------------------------------------------------------
    public void loadParameters(ParameterTree parent) {
        try {
            preferences.load(parent.ParameterTree_get(labels[2]));
        } catch (Exception ex) {
            com.SoldeBex.Shared.ExceptionMonitor.add(ex);
        }
    }

    //-------------------------------------------------------------------------
    public void refreshPreferences() {
        try {
            preferences.commit();
        } catch (Exception ex) {
            com.SoldeBex.Shared.ExceptionMonitor.add(ex);
        }
    }

    //-------------------------------------------------------------------------
    public void selectCustomRadio() {
        try {
            // Selecting the radio programmatically fires no action, so the count field is enabled
            // here directly rather than through actionPerformed.
            customRadioButton.setSelected(true);
            countField.setEnabled(true);
        } catch (Exception ex) {
            com.SoldeBex.Shared.ExceptionMonitor.add(ex);
        }
    }

    //-------------------------------------------------------------------------
    public void setColorCheckBoxes(boolean secondary, boolean primary) {
        // Sets both boxes with no broadcast and, unlike its neighbours, without the exception
        // guard.
        secondaryColorCheckBox.setSelected(secondary);
        primaryColorCheckBox.setSelected(primary);
    }

    //-------------------------------------------------------------------------
    public void setLinkChecked(boolean value) {
        try {
            linkCheckBox.setSelected(value);
        } catch (Exception ex) {
            com.SoldeBex.Shared.ExceptionMonitor.add(ex);
        }
    }

    //-------------------------------------------------------------------------
    public void applySettings(EnsemblePaintable target) {
        try {
            // Reads the controls at call time, so edits not yet applied here do not reach the
            // paintable.
            target.linked = linkCheckBox.isSelected();
            // Upper and lower fields are parsed with the same 1.2 and 20.0 but different middle
            // bounds, 1.0 for upper and 0.5 for lower.
            target.upperValue = (float) Tools_Widget.extractDouble(upperValueField, 1.2, 1.0, 20.0);
            target.lowerValue = (float) Tools_Widget.extractDouble(lowerValueField, 1.2, 0.5, 20.0);
            target.visible = visibleCheckBox.isSelected();
            target.primaryColorEnabled = primaryColorCheckBox.isSelected();
            target.primaryColor = primaryColor;
            target.secondaryColorEnabled = secondaryColorCheckBox.isSelected();
            target.secondaryColor = secondaryColor;
            target.optionEnabled = optionCheckBox.isSelected();
            target.firstOption = firstRadioButton.isSelected();
            // The count is parsed even when the first choice is selected and the field is
            // disabled.
            target.count = Tools_Widget.extractInteger(countField, 5, 2, 20);
        } catch (Exception ex) {
            com.SoldeBex.Shared.ExceptionMonitor.add(ex);
        }
    }

    //-------------------------------------------------------------------------
    public void setColors(Color primary, Color secondary) {
        try {
            // Only the stored colours change; no broadcast follows, so the paintable sees them on
            // the next applySettings.
            secondaryColor = secondary;
            primaryColor = primary;
        } catch (Exception ex) {
            com.SoldeBex.Shared.ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            // Each colour button opens a chooser seeded with its current colour; cancelling
            // returns null and leaves before the count-field update and the broadcast.
            if (e.getSource() == secondaryColorButton) {
                Color c = JColorChooser.showDialog(this, labels[9], secondaryColor);
                if (c == null)
                    return;
                secondaryColor = c;
            }
            if (e.getSource() == primaryColorButton) {
                Color c = JColorChooser.showDialog(this, labels[21], primaryColor);
                if (c == null)
                    return;
                primaryColor = c;
            }
            // Runs for every other source too, so any checkbox, field or radio action re-syncs the
            // count field with the custom choice.
            countField.setEnabled(customRadioButton.isSelected());
            changeListener.broadcast(this, null);
        } catch (Exception ex) {
            com.SoldeBex.Shared.ExceptionMonitor.add(ex);
        }
    }
}
