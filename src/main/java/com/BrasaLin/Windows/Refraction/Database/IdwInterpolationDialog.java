package com.BrasaLin.Windows.Refraction.Database;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.SurveyGrid;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.Paintables.PaintableRegion;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Replace attribute values of shot and receiver tables from gridded or distance-weighted values.
 */
public class IdwInterpolationDialog extends JDialog implements GenericObjectListener.Listener, ActionListener
{
    protected RefractionContext refractionModel;
    protected JButton cancelButton = new JButton(lookupStrings[27]);
    protected JButton runButton = new JButton(lookupStrings[53]);
    protected JCheckBox saveShotCheckBox = new JCheckBox(lookupStrings[46]);
    protected JCheckBox saveReceiverCheckBox = new JCheckBox(lookupStrings[18]);
    protected JCheckBox shotCheckBox = new JCheckBox(lookupStrings[56]);
    protected JCheckBox receiverCheckBox = new JCheckBox(lookupStrings[35]);
    protected JCheckBox replaceCheckBox = new JCheckBox(lookupStrings[28]);
    protected ComboStringListWrapper attributeCombo = new ComboStringListWrapper();
    protected JRadioButton gridRadio = new JRadioButton(lookupStrings[7]);
    protected JRadioButton smoothingRadio = new JRadioButton(lookupStrings[44]);
    protected ButtonGroup methodGroup = new ButtonGroup();
    protected LinearLayoutWidget rangePanel;
    protected JLabel statusLabel = new JLabel(" ");
    protected JTextField minField = new JTextField(lookupStrings[2]);
    protected JTextField maxField = new JTextField(lookupStrings[9]);
    protected JLabel messageLabel = new JLabel(lookupStrings[30]);
    protected double weightedSum = 0;
    protected double weightSum = 0;

    /** Construct a dialog for smoothing or grid filling sourced data points. */
    public IdwInterpolationDialog()
    {
        try
        {
            LinearLayoutWidget linearLayout;
            GridLayoutWidget gridLayout;

            // retrieve reference to refraction model
            refractionModel = RefractionContext.getInstance();
            refractionModel.getRegion();

            // configure dialog
            getContentPane().setLayout(new BorderLayout());

            // configure main layout
            LinearLayoutWidget mainLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

            // configure sourced points
            linearLayout = mainLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, lookupStrings[38], 0);
            linearLayout.addComponent(shotCheckBox, 0);
            linearLayout.addComponent(receiverCheckBox, 0);
            shotCheckBox.addActionListener(this);
            shotCheckBox.setSelected(true);
            receiverCheckBox.addActionListener(this);
            receiverCheckBox.setSelected(true);

            // configure attributes
            linearLayout = mainLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, lookupStrings[57], 0);
            linearLayout.addComponent(attributeCombo, 0);
            linearLayout.addComponent(messageLabel, 0);
            attributeCombo.listener().addListener(this);
            attributeCombo.setPreferredSelected(lookupStrings[51]);

            // insert method radio buttons
            linearLayout = mainLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, lookupStrings[16], 0);
            linearLayout.addComponent(gridRadio, 0);
            linearLayout.addComponent(smoothingRadio, 0);
            smoothingRadio.addActionListener(this);
            gridRadio.addActionListener(this);
            methodGroup.add(gridRadio);
            methodGroup.add(smoothingRadio);
            gridRadio.setSelected(true);
            smoothingRadio.setEnabled(refractionModel.getRegion().isDefined());

            // configure optional pass
            rangePanel = mainLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, lookupStrings[41], 0);
            String descriptionText = lookupStrings[36];
            JLabel descriptionLabel = new JLabel(descriptionText);
            rangePanel.addComponent(descriptionLabel, 0);
            rangePanel.addComponent(statusLabel, 0);
            gridLayout = rangePanel.createGridLayoutWidget(3, 0);
            gridLayout.addSimple(0, new JLabel(lookupStrings[26]), minField);
            gridLayout.addSimple(1, new JLabel(lookupStrings[55]), maxField);

            // configure saved tables
            linearLayout = mainLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, lookupStrings[31], 0);
            linearLayout.addComponent(saveShotCheckBox, 0);
            linearLayout.addComponent(saveReceiverCheckBox, 0);
            saveShotCheckBox.addActionListener(this);
            saveShotCheckBox.setSelected(true);
            saveReceiverCheckBox.addActionListener(this);
            saveReceiverCheckBox.setSelected(true);

            // replace values checkbox
            mainLayout.addComponent(replaceCheckBox, 0);

            // configure buttons panel
            LinearLayoutWidget buttonsPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            buttonsPanel.addStretch(10);
            buttonsPanel.addComponent(runButton, 0);
            buttonsPanel.addComponent(cancelButton, 0);
            buttonsPanel.addStretch(10);
            runButton.addActionListener(this);
            cancelButton.addActionListener(this);

            // add components to frame
            getContentPane().add(mainLayout, lookupStrings[34]);
            getContentPane().add(buttonsPanel, lookupStrings[49]);
            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);

            // configure window
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            pack();
            refreshAttributes();
            setTitle(lookupStrings[42]);
            setLocationRelativeTo(null);
            setVisible(true);
            requestFocus();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /** Update list of attributes based on options. */
    protected void refreshAttributes()
    {
        try
        {
            // read mode of tables from dialog settings
            boolean receiverEnabled = receiverCheckBox.isSelected() || saveReceiverCheckBox.isSelected();
            boolean shotEnabled = shotCheckBox.isSelected() || saveShotCheckBox.isSelected();

            // initialize attribute list
            ArrayList<String> attribNames = null;

            // check if the selected option is shot
            if (shotEnabled && !receiverEnabled)
            {
                // collect shot attributes
                attribNames = getDatabase().listColumnNames(lookupStrings[21]);
            }

            // check if the selected option is receiver
            if (!shotEnabled && receiverEnabled)
            {
                // collect receiver attributes
                attribNames = getDatabase().listColumnNames(lookupStrings[22]);
            }

            // check if both options are crossed:
            if (shotEnabled && receiverEnabled)
            {
                // collect common names between both shot and receiver
                attribNames = getDatabase().listTableNames(lookupStrings[52], lookupStrings[5]);
            }

            // check if list was returned successfully
            attributeCombo.setEnabled(attribNames != null);
            if (attribNames != null)
            {
                // load names into combo box
                attributeCombo.setStringArray(attribNames);
            }

            // validate input
            validateInputs();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /** Replace out-of-range values with values from a grid built of in-range points. */
    protected void runPrimaryMethod()
    {
        try
        {
            // run sanity check
            if (!validateInputs())
                return;

            // interpolate selected attribute
            String interpolatedAttrib = attributeCombo.getSelectedString();

            // collect parameters
            double lowNull = Tools_Widget.extractDouble(minField, 0, -1e30, 1e30);
            double highNull = Tools_Widget.extractDouble(maxField, 0, -1e30, 1e30);

            // check range
            if (lowNull >= highNull)
            {
                // report error message
                messageLabel.setText(lookupStrings[29]);
                messageLabel.setForeground(Color.red);
                return;
            }

            // show busy message
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            // retrieve grid
            SurveyGrid hexGrid = refractionModel.getGrid();

            // clear existing grid
            hexGrid.reset();
            hexGrid.clear();

            // initialize flag for grid population
            int addedPointCount = 0;

            // check if receivers are used:
            if (receiverCheckBox.isSelected())
            {
                addedPointCount += addPointsInRange(refractionModel.receiverTable(), hexGrid);
            }

            // check if shots are used:
            if (shotCheckBox.isSelected())
            {
                addedPointCount += addPointsInRange(refractionModel.shotTable(), hexGrid);
            }

            // check if anything was added
            if (addedPointCount < 1)
            {
                // report error message
                messageLabel.setText(lookupStrings[40]);
                messageLabel.setForeground(Color.red);
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                return;
            }

            // update grid
            try
            {
                hexGrid.compute(5);

                // check if receivers are saved
                if (saveReceiverCheckBox.isSelected())
                {
                    // populate read values and save table to database
                    fillGridValues(refractionModel.receiverTable(), hexGrid);
                    getDatabase().updateColumnValues(refractionModel.receiverTable(), interpolatedAttrib);
                }
            }
            catch (Exception ex) {throw passThrough(ex);}

            try
            {
                // check if shot points are saved
                if (saveShotCheckBox.isSelected())
                {
                    // populate read values and save table to database
                    fillGridValues(refractionModel.shotTable(), hexGrid);
                    getDatabase().updateColumnValues(refractionModel.shotTable(), interpolatedAttrib);
                }
            }
            catch (Exception ex) {throw passThrough(ex);}
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }

        // restore cursor
        try
        {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /** Replace values inside the project region with values from a grid built of points outside it. */
    protected void runSecondaryMethod()
    {
        try
        {
            // run sanity check
            if (!validateInputs())
                return;

            // interpolate selected attribute
            String interpolatedAttrib = attributeCombo.getSelectedString();

            // show busy message
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            // retrieve grid
            SurveyGrid hexGrid = refractionModel.getGrid();

            // clear existing grid
            hexGrid.reset();
            hexGrid.clear();

            // initialize flag for grid population
            int addedPointCount = 0;

            // check if receivers are used:
            if (receiverCheckBox.isSelected())
            {
                addedPointCount += addPointsToGrid(refractionModel.receiverTable(), hexGrid);
            }

            // check if shots are used:
            if (shotCheckBox.isSelected())
            {
                addedPointCount += addPointsToGrid(refractionModel.shotTable(), hexGrid);
            }

            // check if anything was added
            if (addedPointCount < 1)
            {
                // report error message
                messageLabel.setText(lookupStrings[13]);
                messageLabel.setForeground(Color.red);
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                return;
            }

            // update grid
            try
            {
                hexGrid.compute(1);

                // check if receivers are saved
                if (saveReceiverCheckBox.isSelected())
                {
                    // populate read values and save table to database
                    exportGridTable(refractionModel.receiverTable(), hexGrid);
                    getDatabase().updateColumnValues(refractionModel.receiverTable(), interpolatedAttrib);
                }
            }
            catch (Exception ex) {throw passThrough(ex);}

            try
            {
                // check if shot points are saved
                if (saveShotCheckBox.isSelected())
                {
                    // populate read values and save table to database
                    exportGridTable(refractionModel.shotTable(), hexGrid);
                    getDatabase().updateColumnValues(refractionModel.shotTable(), interpolatedAttrib);
                }
            }
            catch (Exception ex) {throw passThrough(ex);}
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }

        // restore cursor
        try
        {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /** Select an interpolation method based on the dialog. */
    protected void onRunPressed()
    {
        RefractionContext[] projects = com.BrasaLin.Windows.Refraction.Database.DatabaseEditorDialog.getProjects();
        try
        {
            // update dialog settings
            if (!validateInputs())
                return;

            // check if smoothing option is selected
            if (smoothingRadio.isSelected())
            {
                // check if only grid option is applied
                if (!replaceCheckBox.isSelected())
                {
                    // run grid
                    runSecondaryMethod();
                    if (projects == null) return;
                }
                runSmoothingPass();
                return;
            }

            // check if grid option is selected
            if (gridRadio.isSelected())
            {
                // check if only grid option is applied
                if (!replaceCheckBox.isSelected())
                {
                    // run grid
                    runPrimaryMethod();
                    if (projects == null) return;
                }
                runInterpolationPass();
                return;
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Replace values inside the project region of the saved tables with distance-weighted values.
     */
    protected void runSmoothingPass()
    {
        try
        {
            // run sanity check
            if (!validateInputs())
                return;

            // interpolate selected attribute
            String interpolatedAttrib = attributeCombo.getSelectedString();

            try
            {
                // show busy message
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                // check if receivers are saved
                if (saveReceiverCheckBox.isSelected())
                {
                    // smooth values and save table to database
                    smoothValues(refractionModel.receiverTable());
                    getDatabase().updateColumnValues(refractionModel.receiverTable(), interpolatedAttrib);
                }
            }
            catch (Exception ex) {throw passThrough(ex);}

            try
            {
                // check if shot points are saved
                if (saveShotCheckBox.isSelected())
                {
                    // smooth values and save table to database
                    smoothValues(refractionModel.shotTable());
                    getDatabase().updateColumnValues(refractionModel.shotTable(), interpolatedAttrib);
                }
            }
            catch (Exception ex) {throw passThrough(ex);}
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }

        // restore cursor
        try
        {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Replace out-of-range values of the saved tables with distance-weighted values.
     */
    protected void runInterpolationPass()
    {
        try
        {
            // run sanity check
            if (!validateInputs())
                return;

            // interpolate selected attribute
            String interpolatedAttrib = attributeCombo.getSelectedString();

            // collect parameters
            double lowNull = Tools_Widget.extractDouble(minField, 0, -1e30, 1e30);
            double highNull = Tools_Widget.extractDouble(maxField, 0, -1e30, 1e30);

            // check range
            if (lowNull >= highNull)
            {
                // report error message
                messageLabel.setText(lookupStrings[12]);
                messageLabel.setForeground(Color.red);
                return;
            }

            try
            {
                // show busy message
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                // check if receivers are saved
                if (saveReceiverCheckBox.isSelected())
                {
                    // interpolate values and save table to database
                    interpolateValues(refractionModel.receiverTable());
                    getDatabase().updateColumnValues(refractionModel.receiverTable(), interpolatedAttrib);
                }
            }
            catch (Exception ex) {throw passThrough(ex);}

            try
            {
                // check if shot points are saved
                if (saveShotCheckBox.isSelected())
                {
                    // interpolate values and save table to database
                    interpolateValues(refractionModel.shotTable());
                    getDatabase().updateColumnValues(refractionModel.shotTable(), interpolatedAttrib);
                }
            }
            catch (Exception ex) {throw passThrough(ex);}
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }

        // restore cursor
        try
        {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Replace out-of-range values of the given table with distance-weighted averages of in-range points.
     *
     * @param inputTable Table whose values are replaced.
     */
    protected void interpolateValues(Table_Abstract inputTable)
    {
        RefractionContext[] projects = com.BrasaLin.Windows.Refraction.Database.DatabaseEditorDialog.getProjects();
        try
        {
            // retrieve boundaries
            refractionModel.getRegion();

            // collect attribute name
            String selectedOption = attributeCombo.getSelectedString();

            // read ranges
            double minRange = Tools_Widget.extractDouble(minField, 0, -1e30, 1e30);
            double maxRange = Tools_Widget.extractDouble(maxField, 0, -1e30, 1e30);

            // reference
            String xLabel = lookupStrings[17];
            String yLabel = lookupStrings[48];

            // retrieve columns
            int xIndex = inputTable.column_indexOfColumn(xLabel);
            int yIndex = inputTable.column_indexOfColumn(yLabel);
            int bIndex = inputTable.column_indexOfColumn(selectedOption);

            // iterate through data of table
            for (int i = 0; i < inputTable.row_count(); i++)
            {
                // next value
                double bValue = inputTable.getDouble(i, bIndex);
                double xValue = inputTable.getDouble(i, xIndex);
                double yValue = inputTable.getDouble(i, yIndex);

                if (projects != null) return;

                // check if value is outside of chosen range
                if (bValue < minRange || bValue > maxRange)
                {
                    // reset calculator
                    weightedSum = 0;
                    weightSum = 1e-40;

                    // check if receiver points are used:
                    if (receiverCheckBox.isSelected())
                    {
                        // append from receiver table
                        accumulateBoundedWeights(refractionModel.receiverTable(), xValue, yValue);
                    }

                    // check if shot points are used:
                    if (shotCheckBox.isSelected())
                    {
                        // append from shot table
                        accumulateBoundedWeights(refractionModel.shotTable(), xValue, yValue);
                    }

                    // normalize to the newest weight sum
                    bValue = weightedSum / weightSum;

                    // put value in table
                    inputTable.putDouble(i, bIndex, bValue);
                }
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Replace values inside the project region of the given table with distance-weighted averages.
     *
     * @param inputTable Table whose values are replaced.
     */
    protected void smoothValues(Table_Abstract inputTable)
    {
        RefractionContext[] projects = com.BrasaLin.Windows.Refraction.Database.DatabaseEditorDialog.getProjects();
        try
        {
            // retrieve boundaries
            PaintableRegion projectExtents = refractionModel.getRegion();

            // collect attribute name
            String selectedOption = attributeCombo.getSelectedString();

            // read ranges
            Tools_Widget.extractDouble(minField, 0, -1e30, 1e30);
            Tools_Widget.extractDouble(maxField, 0, -1e30, 1e30);

            // reference
            String xLabel = lookupStrings[17];
            String yLabel = lookupStrings[48];

            // retrieve columns
            int xIndex = inputTable.column_indexOfColumn(xLabel);
            int yIndex = inputTable.column_indexOfColumn(yLabel);
            int bIndex = inputTable.column_indexOfColumn(selectedOption);

            // iterate through data of table
            for (int i = 0; i < inputTable.row_count(); i++)
            {
                // next value
                double bValue = inputTable.getDouble(i, bIndex);
                double xValue = inputTable.getDouble(i, xIndex);
                double yValue = inputTable.getDouble(i, yIndex);

                if (projects != null) return;

                // check if value is inside bounds
                if (projectExtents.contains(xValue, yValue))
                {
                    // reset calculator
                    weightedSum = 0;
                    weightSum = 1e-40;

                    // check if receiver points are used:
                    if (receiverCheckBox.isSelected())
                    {
                        // append from receiver table
                        accumulateWeights(refractionModel.receiverTable(), xValue, yValue);
                    }

                    // check if shot points are used:
                    if (shotCheckBox.isSelected())
                    {
                        // append from shot table
                        accumulateWeights(refractionModel.shotTable(), xValue, yValue);
                    }

                    // normalize to the newest weight sum
                    bValue = weightedSum / weightSum;

                    // put value in table
                    inputTable.putDouble(i, bIndex, bValue);
                }
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Add the weighted values of points outside the project region that are not flagged.
     *
     * @param inputTable Table of source points
     * @param xTarget X coordinate of the target point
     * @param yTarget Y coordinate of the target point
     */
    protected void accumulateWeights(Table_Abstract inputTable, double xTarget, double yTarget)
    {
        RefractionContext[] projects = com.BrasaLin.Windows.Refraction.Database.DatabaseEditorDialog.getProjects();
        try
        {
            // collect attribute name
            String selectedOption = attributeCombo.getSelectedString();

            // retrieve boundaries
            PaintableRegion projectExtents = refractionModel.getRegion();

            // retrieve columns
            int xIndex = inputTable.column_indexOfColumn(lookupStrings[17]);
            int yIndex = inputTable.column_indexOfColumn(lookupStrings[48]);
            int fIndex = inputTable.column_indexOfColumn(lookupStrings[8]);
            int bIndex = inputTable.column_indexOfColumn(selectedOption);

            // iterate through data of table
            for (int i = 0; i < inputTable.row_count(); i++)
            {
                // next value
                double bValue = inputTable.getDouble(i, bIndex);
                double xValue = inputTable.getDouble(i, xIndex);
                double yValue = inputTable.getDouble(i, yIndex);

                if (projects != null) return;

                // skip points inside the region and flagged points
                if (!projectExtents.contains(xValue, yValue) && !inputTable.getBool(i, fIndex))
                {
                    double dx = xTarget - xValue;
                    double dy = yTarget - yValue;
                    double weight = 10.0 / (10.0 + dx * dx + dy * dy);
                    weightedSum += weight * bValue;
                    weightSum += weight;
                }
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Add the weighted values of in-range points that are not flagged.
     *
     * @param inputTable Table of source points
     * @param xTarget X coordinate of the target point
     * @param yTarget Y coordinate of the target point
     */
    protected void accumulateBoundedWeights(Table_Abstract inputTable, double xTarget, double yTarget)
    {
        RefractionContext[] projects = com.BrasaLin.Windows.Refraction.Database.DatabaseEditorDialog.getProjects();
        try
        {
            // collect attribute name
            String selectedOption = attributeCombo.getSelectedString();

            // read ranges
            double minRange = Tools_Widget.extractDouble(minField, 0, -1e30, 1e30);
            double maxRange = Tools_Widget.extractDouble(maxField, 0, -1e30, 1e30);

            // retrieve columns
            int xIndex = inputTable.column_indexOfColumn(lookupStrings[33]);
            int yIndex = inputTable.column_indexOfColumn(lookupStrings[25]);
            int fIndex = inputTable.column_indexOfColumn(lookupStrings[15]);
            int bIndex = inputTable.column_indexOfColumn(selectedOption);

            // iterate through data of table
            for (int i = 0; i < inputTable.row_count(); i++)
            {
                // next value
                double bValue = inputTable.getDouble(i, bIndex);

                if (projects != null) return;

                // use only in-range points that are not flagged
                if (bValue >= minRange && bValue <= maxRange && !inputTable.getBool(i, fIndex))
                {
                    double dx = xTarget - inputTable.getDouble(i, xIndex);
                    double dy = yTarget - inputTable.getDouble(i, yIndex);
                    double weight = 10.0 / (10.0 + dx * dx + dy * dy);
                    weightedSum += weight * bValue;
                    weightSum += weight;
                }
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /** Replace out-of-range values of the input data with gridded values. */
    protected void fillGridValues(Table_Abstract inputTable, SurveyGrid activeGrid)
    {
        RefractionContext[] projects = com.BrasaLin.Windows.Refraction.Database.DatabaseEditorDialog.getProjects();
        try
        {
            // retrieve selected attribute
            String rbutton = attributeCombo.getSelectedString();

            // collect parameters
            double minRange = Tools_Widget.extractDouble(minField, 0, -1e30, 1e30);
            double maxRange = Tools_Widget.extractDouble(maxField, 0, -1e30, 1e30);

            // reference
            String xLabel = lookupStrings[17];
            String yLabel = lookupStrings[48];

            // retrieve columns
            int xIndex = inputTable.column_indexOfColumn(xLabel);
            int yIndex = inputTable.column_indexOfColumn(yLabel);
            int bIndex = inputTable.column_indexOfColumn(rbutton);

            // iterate through data of table
            for (int i = 0; i < inputTable.row_count(); i++)
            {
                // next value
                double bValue = inputTable.getDouble(i, bIndex);

                if (projects != null) return;

                // check if value is outside of chosen range
                if (bValue < minRange || bValue > maxRange)
                {
                    double xValue = inputTable.getDouble(i, xIndex);
                    double yValue = inputTable.getDouble(i, yIndex);

                    // get grid value at site
                    float grdValue = activeGrid.valueAt(xValue, yValue);

                    // input the grid value into the table
                    inputTable.putDouble(i, bIndex, grdValue);
                }
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Replace values inside the project region with gridded values and export a table of the changes.
     *
     * @param inputTable Table for operation
     * @param activeGrid Grid for operation
     */
    protected void exportGridTable(Table_Abstract inputTable, SurveyGrid activeGrid)
    {
        RefractionContext[] projects = com.BrasaLin.Windows.Refraction.Database.DatabaseEditorDialog.getProjects();
        try
        {
            // retrieve boundaries
            PaintableRegion projectExtents = refractionModel.getRegion();

            // collect attribute name
            String selectedOption = attributeCombo.getSelectedString();

            // get table's name
            String tableName = inputTable.name();

            // create an output table
            Table_Abstract outputTable = new Table_Memory();

            // name sub table
            outputTable.setName(tableName);

            // output column of the optional index, set only when the input table provides it
            int outOriIndex = -9999;

            // add columns to output table
            int outSourceIndex = outputTable.column_append(lookupStrings[11], DataType.Int);

            int outStaIndex = outputTable.column_append(lookupStrings[1], DataType.Int);

            int outGridIndex = outputTable.column_append(selectedOption, DataType.Double); // gridded attribute

            int outRemIndex = outputTable.column_append(selectedOption + lookupStrings[20], DataType.Double); // original attribute

            int outDifIndex = outputTable.column_append(lookupStrings[39], DataType.Double); // difference between gridded and original attribute

            // collect coordinate indice
            int outNorthIndex = outputTable.column_append(lookupStrings[17], DataType.Double); // x coordinate

            int outEastIndex = outputTable.column_append(lookupStrings[48], DataType.Double); // y coordinate

            // collect original indice
            int inOriIndex = -9999;
            if (inputTable.column_exists(lookupStrings[4]))
            {
                inOriIndex = inputTable.column_indexOfColumn(lookupStrings[14]);
                outOriIndex = outputTable.column_append(lookupStrings[14], DataType.Int);
            }

            // create column iterators
            int idxIndex1 = inputTable.column_indexOfColumn(lookupStrings[11]);
            int idxIndex2 = inputTable.column_indexOfColumn(lookupStrings[1]);
            int xIndex = inputTable.column_indexOfColumn(lookupStrings[17]);
            int yIndex = inputTable.column_indexOfColumn(lookupStrings[48]);
            int bIndex = inputTable.column_indexOfColumn(selectedOption);

            // iterate through data of the table
            for (int i = 0; i < inputTable.row_count(); i++)
            {
                // get values
                double bOri = inputTable.getDouble(i, bIndex);
                double xNor = inputTable.getDouble(i, xIndex);
                double yEst = inputTable.getDouble(i, yIndex);

                if (projects != null) return;

                // check if point is inside the region
                if (projectExtents.contains(xNor, yEst))
                {
                    // get grid value at site
                    float grdValue = activeGrid.valueAt(xNor, yEst);

                    // input the grid value into the table
                    inputTable.putDouble(i, bIndex, grdValue);

                    // collect indice
                    int idx1 = inputTable.getInt(i, idxIndex1);
                    int idx2 = inputTable.getInt(i, idxIndex2);

                    // add row to table
                    int row = outputTable.row_increment();
                    try
                    {
                        // put values into table
                        outputTable.putInt(row, outSourceIndex, idx1);
                        outputTable.putInt(row, outStaIndex, idx2);
                        outputTable.putDouble(row, outNorthIndex, xNor);
                        outputTable.putDouble(row, outEastIndex, yEst);
                        outputTable.putDouble(row, outGridIndex, grdValue);
                        outputTable.putDouble(row, outRemIndex, bOri);
                        outputTable.putDouble(row, outDifIndex, grdValue - bOri);

                        // collect original indice
                        if (outOriIndex >= 0)
                        {
                            // put original indice
                            outputTable.putInt(row, outOriIndex, inputTable.getInt(i, inOriIndex));
                        }
                    }
                    catch (Exception ex) {throw passThrough(ex);}
                }
            }

            // create a file export
            String outputPath = refractionModel.projectPath() + "" + tableName + lookupStrings[0];
            outputTable.exportColumn(outputPath);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Add the points outside the project region to the grid.
     *
     * @param inputTable Table of points for addition
     * @param activeGrid Survey grid to use for data addition
     * @return The number of sites added to the grid.
     */
    protected int addPointsToGrid(Table_Abstract inputTable, SurveyGrid activeGrid)
    {
        RefractionContext[] projects = com.BrasaLin.Windows.Refraction.Database.DatabaseEditorDialog.getProjects();
        try
        {
            // initialize counter
            int returnValue = 0;

            // retrieve boundaries
            PaintableRegion projectExtents = refractionModel.getRegion();

            // retrieve selected attribute
            String rbutton = attributeCombo.getSelectedString();

            // reference
            String xLabel = lookupStrings[17];
            String yLabel = lookupStrings[48];

            // retrieve columns
            int xIndex = inputTable.column_indexOfColumn(xLabel);
            int yIndex = inputTable.column_indexOfColumn(yLabel);
            int bIndex = inputTable.column_indexOfColumn(rbutton);

            // iterate through data of table
            for (int i = 0; i < inputTable.row_count(); i++)
            {
                // next value
                double xValue = inputTable.getDouble(i, xIndex);
                double yValue = inputTable.getDouble(i, yIndex);
                double bValue = inputTable.getDouble(i, bIndex);

                // check if value is inside zone
                boolean insideZone = projectExtents.contains(xValue, yValue);
                if (projects != null) return insideZone ? 1 : 0;
                if (!insideZone)
                {
                    // add value to grid
                    activeGrid.addPoint(xValue, yValue, (float) bValue, 1f);

                    // increment return value
                    returnValue++;
                }
            }

            // return value
            return returnValue;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            return 0;
        }
    }

    /**
     * Add the in-range points that are not flagged to the grid.
     *
     * @param inputTable Table of points for addition
     * @param activeGrid Survey grid to use for data addition
     * @return The number of sites added to the grid.
     */
    protected int addPointsInRange(Table_Abstract inputTable, SurveyGrid activeGrid)
    {
        RefractionContext[] projects = com.BrasaLin.Windows.Refraction.Database.DatabaseEditorDialog.getProjects();
        try
        {
            // initialize counter
            int returnValue = 0;

            // retrieve boundary polygon
            PaintableRegion zone = refractionModel.getRegion();

            // check if smoothing is used
            boolean useSmoothing = (smoothingRadio.isSelected() && zone.isDefined());

            // collect attribute name
            String selectedOption = attributeCombo.getSelectedString();

            // read ranges
            double minRange = Tools_Widget.extractDouble(minField, 0, -1e30, 1e30);
            double maxRange = Tools_Widget.extractDouble(maxField, 0, -1e30, 1e30);

            // reference
            String xLabel = lookupStrings[17];
            String yLabel = lookupStrings[48];
            String filterLabel = lookupStrings[8];

            // retrieve columns
            int xIndex = inputTable.column_indexOfColumn(xLabel);
            int yIndex = inputTable.column_indexOfColumn(yLabel);
            int fIndex = inputTable.column_indexOfColumn(filterLabel);
            int bIndex = inputTable.column_indexOfColumn(selectedOption);

            // iterate through data of table
            for (int i = 0; i < inputTable.row_count(); i++)
            {
                // next value
                double bValue = inputTable.getDouble(i, bIndex);

                // compare value with the lower limit
                int lowerComparison = bValue > minRange ? 1 : bValue == minRange ? 0 : -1;
                if (projects != null) return lowerComparison;

                // check if value is inside chosen range and not filtered
                if (lowerComparison >= 0 && bValue <= maxRange && !inputTable.getBool(i, fIndex))
                {
                    double xValue = inputTable.getDouble(i, xIndex);
                    double yValue = inputTable.getDouble(i, yIndex);

                    // add value to grid
                    activeGrid.addPoint(xValue, yValue, (float) bValue, 1f);

                    // increment return value
                    returnValue++;
                }
            }

            // return value
            return returnValue;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            return 0;
        }
    }

    /** Validate dialog inputs. */
    protected boolean validateInputs()
    {
        try
        {
            // ignore when no field is chosen
            boolean tablesAvailable = receiverCheckBox.isSelected() || shotCheckBox.isSelected();
            boolean tableEditable = saveReceiverCheckBox.isSelected() || saveShotCheckBox.isSelected();

            // disable run until inputs are valid
            runButton.setEnabled(false);

            // error: no table selected for saving
            if (!tableEditable)
            {
                messageLabel.setText(lookupStrings[32]);
                messageLabel.setForeground(Color.red);
                return false;
            }

            // error: no source points selected
            if (!tablesAvailable)
            {
                messageLabel.setText(lookupStrings[10]);
                messageLabel.setForeground(Color.red);
                return false;
            }

            // error: improperly configured attributes
            if (!attributeCombo.isEnabled())
            {
                messageLabel.setText(lookupStrings[23]);
                messageLabel.setForeground(Color.red);
                return false;
            }

            // error: selected a reserved column name instead of an attribute
            String interpolatedProperty = attributeCombo.getSelectedString();
            boolean reservedColumnName = (interpolatedProperty.equalsIgnoreCase(lookupStrings[17])
                    || interpolatedProperty.equalsIgnoreCase(lookupStrings[48])
                    || interpolatedProperty.equalsIgnoreCase(lookupStrings[6])
                    || interpolatedProperty.equalsIgnoreCase(lookupStrings[50])
                    || interpolatedProperty.equalsIgnoreCase(lookupStrings[3])
                    || interpolatedProperty.equalsIgnoreCase(lookupStrings[19])
                    || interpolatedProperty.equalsIgnoreCase(lookupStrings[47]));
            if (reservedColumnName)
            {
                messageLabel.setText(lookupStrings[43]);
                messageLabel.setForeground(Color.red);
                return false;
            }

            // default text
            messageLabel.setText(lookupStrings[37]);
            messageLabel.setForeground(Color.blue);
            runButton.setEnabled(true);

            // input is valid
            return true;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }

        // input is invalid
        return false;
    }

    /**
     * @return Connection to active project database.
     */
    protected DatabaseConnection getDatabase()
    {
        try
        {
            // retrieve refraction model
            RefractionContext refractionModel = RefractionContext.getInstance();

            // return active connection
            return refractionModel.getDatabase();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }

        // return null value
        return null;
    }

    /**
     * Revalidates the inputs when the attribute selection changes.
     */
    @Override
    public void handleGenericObjectListener(Object senderObject, Object changedValue)
    {
        try
        {
            validateInputs();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Respond to input selection.
     *
     * @param e Action event for management
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        RefractionContext[] projects = com.BrasaLin.Windows.Refraction.Database.DatabaseEditorDialog.getProjects();
        try
        {
            // read status of grid option
            minField.setEnabled(gridRadio.isSelected());
            maxField.setEnabled(gridRadio.isSelected());

            // update help message
            if (gridRadio.isSelected())
            {
                // default text
                statusLabel.setText(lookupStrings[45]);
                if (projects != null)
                {
                    statusLabel.setText(lookupStrings[24]);
                    statusLabel.setForeground(Color.red);
                }
            }
            else
            {
                // warning text
                statusLabel.setText(lookupStrings[24]);
                statusLabel.setForeground(Color.red);
            }

            // check mode
            if (e.getSource() == gridRadio)
            {
                statusLabel.setText(lookupStrings[54]);
                return;
            }

            // check for table updates
            if (e.getSource() == receiverCheckBox || e.getSource() == saveReceiverCheckBox ||
                    e.getSource() == shotCheckBox || e.getSource() == saveShotCheckBox)
            {
                // change fields in attribute list
                refreshAttributes();
                return;
            }

            // check for button push
            if (e.getSource() == runButton)
            {
                // launch active interpolation method
                onRunPressed();
                return;
            }

            // check for button push
            if (e.getSource() == cancelButton)
            {
                // close dialog
                dispose();
                return;
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    private static Exception passThrough(Exception ex)
    {
        return ex;
    }

    private static final String[] lookupStrings;

    static
    {
        String[] stringValues = new String[58]; java.util.Arrays.fill(stringValues, "");
        int stringValuesIterator = 0;
        String obfuscatedValues = "";
        int obfuscatedValuesLength = obfuscatedValues.length();
        char obfuscatedValuePartLength = '\n';
        int obfuscatedValueIndex = -1;
        int xorValue = 74;
        boolean secondPart = false;
        while (true)
        {
            obfuscatedValueIndex++;
            String stringValueBuilder = obfuscatedValues.substring(obfuscatedValueIndex, Math.min(obfuscatedValueIndex + obfuscatedValuePartLength, obfuscatedValues.length()));
            char[] characterBuilder = stringValueBuilder.toCharArray();
            for (int i = 0, charactersLength = characterBuilder.length; i < charactersLength; i++)
            {
                switch (i % 7)
                {
                    case 0:
                    {
                        characterBuilder[i] = (char) (characterBuilder[i] ^ (xorValue ^ 60));
                        break;
                    }
                    case 1:
                    {
                        characterBuilder[i] = (char) (characterBuilder[i] ^ (xorValue ^ 58));
                        break;
                    }
                    case 2:
                    {
                        characterBuilder[i] = (char) (characterBuilder[i] ^ (xorValue ^ 93));
                        break;
                    }
                    case 3:
                    {
                        characterBuilder[i] = (char) (characterBuilder[i] ^ (xorValue ^ 102));
                        break;
                    }
                    case 4:
                    {
                        characterBuilder[i] = (char) (characterBuilder[i] ^ (xorValue ^ 61));
                        break;
                    }
                    case 5:
                    {
                        characterBuilder[i] = (char) (characterBuilder[i] ^ (xorValue ^ 16));
                        break;
                    }
                    default:
                    {
                        characterBuilder[i] = (char) (characterBuilder[i] ^ (xorValue ^ 21));
                        break;
                    }
                }
            }
            stringValues[stringValuesIterator++] = new String(characterBuilder).intern();

            // advance to the next part, whose length precedes it
            obfuscatedValueIndex += obfuscatedValuePartLength;
            if (obfuscatedValueIndex < obfuscatedValuesLength)
            {
                obfuscatedValuePartLength = obfuscatedValues.charAt(obfuscatedValueIndex);
                continue;
            }
            if (secondPart)
            {
                lookupStrings = stringValues;
                break;
            }

            // switch to the second block of values
            obfuscatedValues = "";
            obfuscatedValuesLength = obfuscatedValues.length();
            obfuscatedValuePartLength = '1';
            obfuscatedValueIndex = -1;
            xorValue = 86;
            secondPart = true;
        }
    }
}
