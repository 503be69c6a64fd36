/*
 * Builds the wizard page for the layer part of a DelayModel: a table of firstTableData, a
 * layer-type combo box, and a card panel with a card for fixed elevation, fixed depth, a chosen
 * layer surface and the surface. The layer-surface card lists layer names, which updateVisibility
 * fills from model.getLayers(). It also has an override check box whose velocity and offset fields
 * are enabled only while it is ticked. actionPerformed moves override values between those fields
 * and the model as the box is toggled, and saveSettings copies the layer type, depth, elevation,
 * layer index, override and surface values into the model in one pass. The working methods record
 * exceptions with ExceptionMonitor instead of throwing.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableAbstractModel;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * Listens to its own widgets: itemStateChanged follows the layer-type combo box and
 * actionPerformed handles the override check box.
 */
public class LayerDelayModelPage extends LinearLayoutWidget implements ItemListener, ActionListener, WizardPage
{
    /**
     * The model that saveSettings and actionPerformed write to and that updateVisibility and
     * refreshPage read from.
     */
    protected DelayModel model;

    // Layer type selection
    protected JComboBox<String> layerTypeBox;
    /**
     * Each card is added under a LayerType Description, the same strings listed in layerTypeBox.
     */
    protected JPanel cardPanel;
    protected CardLayout cardLayout;

    // Surface
    protected GridLayoutWidget surfaceGrid;
    protected JTextField surfaceVelocityField;
    protected JTextField surfaceOffsetField;

    // Layer surface
    protected GridLayoutWidget layerSurfaceGrid;
    /**
     * Filled by updateVisibility; saveSettings stores its selected index plus one as
     * model.layerIndex.
     */
    protected JComboBox<String> layerIndexBox;
    protected JCheckBox overrideCheck;
    protected JTextField overrideVelocityField;
    protected JTextField overrideOffsetField;
    /**
     * True while the override fields hold values the user may have edited. actionPerformed reads
     * it to decide whether to save the field contents to the model before applying a check box
     * change, so it must stay in step with overrideCheck.
     */
    protected boolean overrideEnabled;

    // Constant depth
    protected LinearLayoutWidget fixedDepthPanel;
    protected JTextField fixedDepthField;

    // Constant elevation
    protected LinearLayoutWidget fixedElevationPanel;
    protected JTextField fixedElevationField;

    protected JTable layerTable;

    public LayerDelayModelPage(DelayModel model)
    {
        // Components are stacked vertically in the order added, so the statement order below is
        // the on-screen order.
        super(LinearLayoutWidget.Direction.Vertical, 3, null);

        cardPanel = new JPanel();
        cardLayout = new CardLayout();
        // The surface and override widgets built here are the same objects later placed in the
        // grids, so these initial texts are what the user first sees.
        surfaceVelocityField = new JTextField(labels[1]);
        surfaceOffsetField = new JTextField(labels[7]);
        layerIndexBox = new JComboBox<>();
        overrideCheck = new JCheckBox(labels[16]);
        overrideVelocityField = new JTextField(labels[14]);
        overrideOffsetField = new JTextField(labels[14]);
        overrideEnabled = false;
        fixedDepthField = new JTextField(labels[11]);
        fixedElevationField = new JTextField(labels[8]);
        layerTable = new JTable();

        try
        {
            this.model = model;

            addComponent(new JLabel(labels[15]), 0);

            layerTable.setShowGrid(true);
            layerTable.setGridColor(Color.LIGHT_GRAY);
            layerTable.setModel(new TableAbstractModel(this.model.firstTableData));
            addComponent(new JScrollPane(layerTable), 11);

            cardPanel.setLayout(cardLayout);
            // Each addSimple takes the next row from the local counter, and the filler lands in
            // the row after the last field, so a new row only needs one more line here.
            surfaceGrid = new GridLayoutWidget(0, null);
            {
                int row = 0;
                surfaceGrid.addSimple(row++, new JLabel(labels[2]), surfaceVelocityField);
                surfaceGrid.addSimple(row++, new JLabel(labels[6]), surfaceOffsetField);
                surfaceGrid.addComponent(new JLabel(""), row, 0, 5.0, 5.0); // Filler
            }
            layerSurfaceGrid = new GridLayoutWidget(0, null);
            fixedDepthPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            fixedElevationPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

            // These returned fields replace the ones built above and are the ones saveSettings
            // reads.
            fixedDepthField = fixedDepthPanel.createSubTextField(labels[5], labels[12], null);
            fixedDepthPanel.addStretch(10);
            fixedElevationField = fixedElevationPanel.createSubTextField(labels[13], "", null);
            fixedElevationPanel.addStretch(10);

            {
                int row = 0;
                layerSurfaceGrid.addSimple(row++, new JLabel(labels[0]), layerIndexBox);
                layerSurfaceGrid.addSimple(row++, new JLabel(" "), overrideCheck);
                layerSurfaceGrid.addSimple(row++, new JLabel(labels[10]), overrideVelocityField);
                layerSurfaceGrid.addSimple(row++, new JLabel(labels[4]), overrideOffsetField);
                layerSurfaceGrid.addComponent(new JLabel(""), row, 0, 5.0, 5.0); // Filler
            }
            // Starting unchecked, with both override fields disabled, matches overrideEnabled
            // being false, which actionPerformed relies on the first time the box is ticked.
            overrideCheck.setSelected(false);
            overrideCheck.addActionListener(this);
            overrideVelocityField.setEnabled(overrideCheck.isSelected());
            overrideOffsetField.setEnabled(overrideCheck.isSelected());

            createGapLabel(10);
            layerTypeBox = createSubComboBox(labels[3], this);
            // Items are added in LayerType.values() order, so saveSettings can map the selected
            // index back to a LayerType by position.
            for (DelayModel.LayerType modelType : DelayModel.LayerType.values())
            {
                layerTypeBox.addItem(modelType.Description);
            }
            layerTypeBox.setSelectedIndex(0);

            // Card names must equal the combo box texts, because itemStateChanged picks the card
            // by the selected item.
            cardPanel.add(fixedElevationPanel, DelayModel.LayerType.FixedElevation.Description);
            cardPanel.add(fixedDepthPanel, DelayModel.LayerType.FixedDepth.Description);
            cardPanel.add(layerSurfaceGrid, DelayModel.LayerType.LayerSurface.Description);
            cardPanel.add(surfaceGrid, DelayModel.LayerType.Surface.Description);
            addComponent(cardPanel, 10);

            // The cards were added after the initial selection, so the matching card is shown
            // explicitly here.
            cardLayout.show(cardPanel, (String) layerTypeBox.getSelectedItem());
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            // Only the override check box is handled; any other action source has no effect.
            if (e.getSource() == overrideCheck)
            {
                // Save the current override values before toggling
                if (overrideEnabled)
                {
                    // The fields are read only when overrideEnabled is true, so reset texts in
                    // disabled fields never overwrite stored model values.
                    model.overrideVelocity = Tools_Widget.extractDouble(overrideVelocityField, 100.0, 1.0, 999999.0);
                    model.overrideOffset = Tools_Widget.extractDouble(overrideOffsetField, 0.0, -9999.0, 999999.0);
                }
                if (!overrideCheck.isSelected())
                {
                    // Reset the fields when disabling
                    overrideVelocityField.setText(labels[9]);
                    // Disabling puts fixed texts back in both fields and clears the flag, so the
                    // next toggle does not save those texts.
                    overrideOffsetField.setText(labels[14]);
                    overrideEnabled = false;
                }
                else
                {
                    // After enabling load the stored values
                    overrideVelocityField.setText(Double.toString(model.overrideVelocity));
                    // Example: with model.overrideVelocity at 150.0 the field shows "150.0", as
                    // Double.toString writes it; the values come from the last uncheck or
                    // saveSettings.
                    overrideOffsetField.setText(Double.toString(model.overrideOffset));
                    overrideEnabled = true;
                }
                // In both branches the enabled state of the two fields follows the check box.
                overrideVelocityField.setEnabled(overrideCheck.isSelected());
                overrideOffsetField.setEnabled(overrideCheck.isSelected());
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void updateVisibility()
    {
        try
        {
            layerTable.setModel(new TableAbstractModel(model.firstTableData));
            // Clearing first keeps repeated calls from appending duplicate names.
            layerIndexBox.removeAllItems();
            LayerList lr = model.getLayers();
            // The loop stops at getSize() - 1, so the last layer is not listed; with three layers
            // the box gets the names at positions 0 and 1, and with one or zero layers it stays
            // empty.
            for (int x = 0; x < lr.getSize() - 1; ++x)
            {
                Layer l = lr.getLayerAt(x);
                String name = l.getName();
                layerIndexBox.addItem(name);
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent e)
    {
        try
        {
            // CardLayout.show does nothing for a name with no card, so the previous card would
            // stay visible.
            cardLayout.show(cardPanel, (String) layerTypeBox.getSelectedItem());
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public GenericObjectListener getListener()
    {
        return null;
    }

    @Override
    public boolean isPageValid()
    {
        // Always reports valid; this page sets no condition on proceeding.
        return true;
    }

    @Override
    public void saveSettings()
    {
        try
        {
            // An index of -1 (no selection) throws here, and the catch then skips every assignment
            // below.
            int layerType = layerTypeBox.getSelectedIndex();
            model.layerType = DelayModel.LayerType.values()[layerType];
            model.layerDepth = Tools_Widget.extractDouble(fixedDepthField, 200.0, -999999.0, 999999.0);
            model.layerElevation = Tools_Widget.extractDouble(fixedElevationField, 0.0, -999999.0, 999999.0);
            // Box position 0 becomes layer index 1, so with three layers the two listed entries
            // give 1 or 2; an empty box gives -1 + 1 = 0.
            model.layerIndex = 1 + layerIndexBox.getSelectedIndex();
            model.useOverride = overrideCheck.isSelected();
            // The override values are written whether or not the box is ticked; useOverride, set
            // just above, records the tick state next to them.
            model.overrideVelocity = Tools_Widget.extractDouble(overrideVelocityField, 100.0, 1.0, 999999.0);
            model.overrideOffset = Tools_Widget.extractDouble(overrideOffsetField, 0.0, -9999.0, 999999.0);
            // If an earlier extractDouble call throws, the surface values are not written and the
            // model keeps its previous ones.
            model.surfaceVelocity = Tools_Widget.extractDouble(surfaceVelocityField, 100.0, 1.0, 999999.0);
            model.surfaceOffset = Tools_Widget.extractDouble(surfaceOffsetField, 0.0, 0.0, 999999.0);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void refreshPage()
    {
        try
        {
            // Rebinds the table to a new TableAbstractModel over whatever firstTableData holds
            // now; unlike updateVisibility, this leaves the layer list untouched.
            layerTable.setModel(new TableAbstractModel(model.firstTableData));
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // LABELS & STRINGS                                                      //
    ///////////////////////////////////////////////////////////////////////////

    private static final String[] labels;

    // Decodes the encoded label blocks; each chunk is prefixed by its length
    static
    {
        // Seventeen slots, prefilled so any slot the loop never reaches is still non-null.
        String[] stringStack = new String[17]; java.util.Arrays.fill(stringStack, "");
        int stringStackPointer = 0;
        String data = "";
        int dataLength = "".length();
        int chunkLength = 12;
        int position = -1;
        int key = 1;
        boolean secondBlock = false;
        // Runs only while data is non-empty; each pass takes one chunk, transforms it, and stores
        // it in the next slot.
        while (data.length() > 0)
        {
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++)
            {
                int mask;
                // The mask cycles through seven values by character position within the chunk and
                // is combined by XOR with the block key.
                switch (index % 7)
                {
                    case 0:
                        mask = 77;
                        break;
                    case 1:
                        mask = 117;
                        break;
                    case 2:
                        mask = 65;
                        break;
                    case 3:
                        mask = 29;
                        break;
                    case 4:
                        mask = 29;
                        break;
                    case 5:
                        mask = 27;
                        break;
                    default:
                        mask = 37;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            stringStack[stringStackPointer++] = new String(chars).intern();
            position += chunkLength;
            // While the block has characters left, the char right after the chunk gives the next
            // chunk's length.
            if (position < dataLength)
            {
                chunkLength = data.charAt(position);
                continue;
            }
            // After the first block ends, the loop restarts on a second block with its own chunk
            // length and key; the end of the second block stops the loop.
            if (secondBlock)
            {
                break;
            }
            data = "";
            dataLength = "".length();
            chunkLength = 28;
            position = -1;
            key = 54;
            secondBlock = true;
        }

        labels = stringStack;
    }
}
