/*
 * Builds a wizard page that shows two tables backed by a DelayModel and lets the user pick a model
 * type along with depth, depth offset, elevation and velocity values. The constructor stacks the
 * tables, a card panel with a fixed-elevation card and a fixed-depth card, the model-type combo
 * box and the velocity field. Changing the combo selection shows the card whose name equals the
 * selected text. Nothing reaches the model until saveSettings copies the fields into it, while
 * refreshPage and updateVisibility go the other way and rebind the tables to the model's current
 * data. The working methods record exceptions with ExceptionMonitor instead of throwing.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableAbstractModel;
import com.BrasaLin.Refraction.DatabaseNameChecker;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * Acts as its own item listener for the model-type combo box and implements the WizardPage save,
 * refresh, visibility and validity callbacks.
 */
public class DelayModelTypePage extends LinearLayoutWidget implements ItemListener, ActionListener, WizardPage
{
    /**
     * Set once in the constructor; saveSettings writes into it and the table rebinding reads from
     * it.
     */
    protected DelayModel model;

    // Model type selection
    protected JComboBox<String> modelTypeBox;
    /**
     * Holds one card per handled model type, each added under that type's Description so the combo
     * box text can pick it directly.
     */
    protected JPanel cardPanel;
    protected CardLayout cardLayout;
    protected JTextField velocityField;

    // Constant depth
    protected LinearLayoutWidget fixedDepthPanel;
    protected JTextField depthField;
    protected JTextField depthOffsetField;

    // Constant elevation
    protected LinearLayoutWidget fixedElevationPanel;
    protected JTextField elevationField;

    /**
     * Both tables get a new TableAbstractModel whenever they are rebound, instead of having an
     * existing model updated in place.
     */
    protected JTable firstTable;
    protected JTable secondTable;

    public DelayModelTypePage(DelayModel model)
    {
        // Components are stacked vertically in the order they are added, so the statement order
        // below is the on-screen order.
        super(LinearLayoutWidget.Direction.Vertical, 0, null);

        cardPanel = new JPanel();
        cardLayout = new CardLayout();
        depthField = new JTextField(labels[5]);
        depthOffsetField = new JTextField("");
        elevationField = new JTextField(labels[7]);
        firstTable = new JTable();
        secondTable = new JTable();

        try
        {
            this.model = model;

            addComponent(new JLabel(labels[6]), 0);

            firstTable.setShowGrid(true);
            firstTable.setGridColor(Color.LIGHT_GRAY);
            // refreshPage and updateVisibility later rebind this table with a fresh
            // TableAbstractModel over the model's current array.
            firstTable.setModel(new TableAbstractModel(this.model.firstTableData));
            addComponent(new JScrollPane(firstTable), 11);

            addComponent(new JLabel(labels[9]), 0);

            secondTable.setShowGrid(true);
            secondTable.setGridColor(Color.LIGHT_GRAY);
            secondTable.setModel(new TableAbstractModel(this.model.secondTableData));
            addComponent(new JScrollPane(secondTable), 11);

            cardPanel.setLayout(cardLayout);
            fixedDepthPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            fixedElevationPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

            // The fields returned here are the ones placed on the fixed-depth card, so these
            // assignments decide which widgets saveSettings reads.
            depthField = fixedDepthPanel.createSubTextField(labels[1], labels[2], null);
            depthOffsetField = fixedDepthPanel.createSubTextField(labels[8], "", null);
            fixedDepthPanel.addStretch(10);

            elevationField = fixedElevationPanel.createSubTextField(labels[3], "", null);
            fixedElevationPanel.addStretch(10);

            createGapLabel(14);
            modelTypeBox = createSubComboBox(labels[11], this);
            // Items are added in ModelType.values() order, which lets saveSettings turn the
            // selected index back into a ModelType by position.
            for (DelayModel.ModelType modelType : DelayModel.ModelType.values())
            {
                modelTypeBox.addItem(modelType.Description);
            }
            modelTypeBox.setSelectedIndex(0);

            // Card names must equal the Description strings in the combo box, because
            // itemStateChanged picks the card by the selected item's text.
            cardPanel.add(fixedElevationPanel, DelayModel.ModelType.FixedElevation.Description);
            cardPanel.add(fixedDepthPanel, DelayModel.ModelType.FixedDepth.Description);
            addComponent(cardPanel, 10);

            velocityField = createSubTextField(labels[4], labels[10], null);
            createGapLabel(14);

            RefractionContext.initialize();

            // The cards were added after the initial selection was made, so the card for the
            // selected description is shown explicitly here.
            cardLayout.show(cardPanel, (String) modelTypeBox.getSelectedItem());
        }
        catch (Exception e)
        {
            // A failure part-way through leaves the page with only the components added so far;
            // the error is recorded, not rethrown.
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
    }

    /**
     * Saves the field values first and then has DatabaseNameChecker check model.modelData against
     * -888.0 to 888.0; an exception from either step is recorded rather than propagated, so the
     * caller gets no failure signal.
     */
    protected void applyAndCheck()
    {
        try
        {
            saveSettings();
            DatabaseNameChecker.checkRange(model.modelData, -888.0, 888.0);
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
            // CardLayout.show does nothing when no card has the given name, so a description
            // without a card leaves the previous card visible.
            cardLayout.show(cardPanel, (String) modelTypeBox.getSelectedItem());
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
            // The selected index maps to ModelType.values() by position; an index of -1 (no
            // selection) throws, and the catch then skips every assignment below.
            int modelType = modelTypeBox.getSelectedIndex();
            model.modelType = DelayModel.ModelType.values()[modelType];
            // If any extractDouble call throws, the model fields assigned after it keep their
            // previous values.
            model.modelVelocity = Tools_Widget.extractDouble(velocityField, 200.0, 10.0, 999999.0);
            model.modelDepth = Tools_Widget.extractDouble(depthField, 200.0, -999999.0, 999999.0);
            model.modelDepthOffset = Tools_Widget.extractDouble(depthOffsetField, 0.0, 0.0, 999999.0);
            model.modelElevation = Tools_Widget.extractDouble(elevationField, 0.0, -999999.0, 999999.0);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void updateVisibility()
    {
        try
        {
            // Only the first table is rebound here; the second is rebound in refreshPage.
            firstTable.setModel(new TableAbstractModel(model.firstTableData));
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
            // Both tables get new TableAbstractModel instances over the model's arrays as they are
            // now, so a reassigned firstTableData or secondTableData shows up.
            firstTable.setModel(new TableAbstractModel(model.firstTableData));
            secondTable.setModel(new TableAbstractModel(model.secondTableData));
            ArrayList<String> names = DatabaseNameChecker.getNames(labels[0]);
            Collections.sort(names);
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
        // Twelve slots, prefilled so any slot the loop never reaches is still non-null.
        String[] stringStack = new String[12]; java.util.Arrays.fill(stringStack, "");
        int stringStackPointer = 0;
        String data = "";
        int dataLength = "".length();
        int chunkLength = 8;
        int position = -1;
        int key = 87;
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
                        mask = 61;
                        break;
                    case 1:
                        mask = 7;
                        break;
                    case 2:
                        mask = 28;
                        break;
                    case 3:
                        mask = 78;
                        break;
                    case 4:
                        mask = 116;
                        break;
                    case 5:
                        mask = 107;
                        break;
                    default:
                        mask = 117;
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
            chunkLength = 4;
            position = -1;
            key = 88;
            secondBlock = true;
        }

        labels = stringStack;
    }
}
