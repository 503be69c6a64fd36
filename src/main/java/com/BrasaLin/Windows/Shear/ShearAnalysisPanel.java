package com.BrasaLin.Windows.Shear;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.ApplicationFrames.TabDisplayMode;
import com.BrasaLin.Windows.Ensemble.Sequence.ResourceStrings;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleColorWidget;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleDisplay;
import com.BrasaLin.Windows.Java2D.LocationWidget;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Widget that contains controls for performing shear analysis.
 * The user can select the input data files and the output file, then inspect the traces and results.
 */
public class ShearAnalysisPanel extends JSplitPane implements ActionListener, GenericObjectListener.Listener,
        TabDisplayMode, ItemListener, ChangeListener
{
    /** Chooses the file containing seismogram traces to be analyzed */
    protected FileChooserWidget traceFileChooser;
    /** Chooses the file containing seismogram traces taken from a reference location */
    protected FileChooserWidget referenceFileChooser;
    /** Chooses the file containing location information */
    protected FileChooserWidget offsetFileChooser;
    /** Chooses the output file */
    protected FileChooserWidget outputFileChooser;

    /** The theta angle, degrees. */
    protected JTextField thetaField;
    /** The phi angle, degrees. */
    protected JTextField phiField;


    /** The number of traces in the first file. */
    protected JLabel firstCountLabel;
    /** The number of traces in the second file. */
    protected JLabel secondCountLabel;
    /** The number of traces in the third file. */
    protected JLabel thirdCountLabel;
    /** The number of traces in the fourth file. */
    protected JLabel fourthCountLabel;
    /** Overall file status */
    protected JLabel statusLabel;

    /** Underlying model where all the calculations are performed. */
    protected ShearDataModel model;

    /** The file name where ParameterTree data is stored. */
    protected String configPath;
    /** The stored settings. */
    protected ParameterTree parameters;

    /** The panel containing all the controls for entering resources names. */
    protected ResourceStrings sequencePanel;


    /** Selects the cycle count used by the ensemble view. */
    protected JComboBox<String> cycleCountBox;
    /** Selects the order used by each slice of the ensemble view. */
    protected JComboBox<String> orderBox;
    /** Selects the data set to be used for the ensembles */
    protected EnsembleColorWidget ensembleSelector;
    /** Displays the ensemble traces. */
    protected EnsembleDisplay ensembleView;
    /** The size passed when creating the ensemble view. */
    protected int particleCount;
    /** The number of slices. */
    protected int sliceCount;


    /** Shows the index of the trace being examined */
    protected JTextField traceIndexField;
    /** Shows the length of each slice used by the analysis */
    protected JTextField sampleCountField;
    /** Slider used to change the traceIndexField */
    protected JSlider traceSlider;
    /** When true, changes of the slider are ignored. */
    protected boolean updatingSlider;
    /** Location control whose position and limits are applied to the ensemble view and the result panels. */
    protected LocationWidget shearPlot;
    /** Panel comparing the first and second channels */
    protected ShearResultPanel firstResultPanel;
    /** Panel comparing the first and third channels */
    protected ShearResultPanel secondResultPanel;
    /** Panel comparing the second and third channels */
    protected ShearResultPanel thirdResultPanel;


    /** Stores the name of the output file that will be generated. */
    protected JTextField outputPathField;
    /** Button used to browse for the output path */
    protected JButton browseButton;
    /** User clicks on this button to create the output file. */
    protected JButton runButton;
    /** Used to give visual feedback regarding the file generation. */
    protected JProgressBar progressBar;


    /** The display mode reported through the TabDisplayMode interface. */
    protected int displayMode;


    /** Creat a shear analysis window. */
    public ShearAnalysisPanel()
    {
        super(JSplitPane.HORIZONTAL_SPLIT);
        thetaField = new JTextField(strings[2]);
        phiField = new JTextField("");
        firstCountLabel = new JLabel("", SwingConstants.CENTER);
        secondCountLabel = new JLabel("", SwingConstants.CENTER);
        thirdCountLabel = new JLabel("", SwingConstants.CENTER);
        fourthCountLabel = new JLabel("", SwingConstants.CENTER);
        statusLabel = new JLabel("", SwingConstants.CENTER);
        model = new ShearDataModel();
        configPath = "";
        parameters = new ParameterTree();
        particleCount = 6;
        sliceCount = 4;
        traceIndexField = new JTextField("");
        sampleCountField = new JTextField(strings[25]);
        traceSlider = new JSlider();
        updatingSlider = false;
        outputPathField = new JTextField("");
        browseButton = new JButton(strings[17]);
        runButton = new JButton(strings[37]);
        progressBar = new JProgressBar();
        displayMode = 1;
        try
        {
            configPath = RefractionContext.getInstance().projectPath() + strings[21];
            parameters.read(configPath);
            setLeftComponent(createSettingsTabs());
            setRightComponent(createAnalysisTabs());

            traceFileChooser.setPath(parameters.string_get(strings[5], ""));
            referenceFileChooser.setPath(parameters.string_get(strings[9], ""));
            offsetFileChooser.setPath(parameters.string_get(strings[1], ""));
            outputFileChooser.setPath(parameters.string_get(strings[26], ""));

            thetaField.setText(parameters.string_get(strings[29], strings[35]));
            phiField.setText(parameters.string_get(strings[30], ""));

            updateFileStatus();


            
            model.sequence.addListener(this);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }



    /**
     * Display controls on a series of tabs
     * @return a reference to a JComponent that contains all widgets
     */
    protected JComponent createAnalysisTabs()
    {
        try
        {
            JTabbedPane tabs = new JTabbedPane();

            // primary tab
            //
            tabs.addTab(strings[41], createEnsemblePanel());



            return tabs;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Create a panel to hold the different ensemble plots.
     * @return panel
     */
    protected JComponent createEnsemblePanel()
    {
        try
        {
            // panel
            //
            LinearLayoutWidget layout = LinearLayoutWidget.vert(0, null);


            // top row of controls
            //
            LinearLayoutWidget row = layout.createHorizontal(0, null, 0);
            {
                row.addComponent(new JLabel(strings[58]), 0);
                row.addComponent(sampleCountField, 2);

                row.addComponent(new JLabel(strings[23]), 0);
                row.addComponent(traceIndexField, 2);
                row.addComponent(traceSlider, 7);

                traceIndexField.addActionListener(this);
                sampleCountField.addActionListener(this);
                traceSlider.addChangeListener(this);
            }


            // ensembles
            //
            ensembleView = new EnsembleDisplay(particleCount);
            ensembleView.setSliceCount(sliceCount);
            ensembleView.setOrder(0, 1);
            ensembleView.setColorWidget(ensembleSelector);
            layout.addComponent(ensembleView, 10);


            return layout;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return null;
        }
    }




    /**
     * Display controls on a series of tabs
     * @return a reference to a JComponent that contains all widgets
     */
    protected JComponent createSettingsTabs()
    {
        try
        {
            JTabbedPane tabs = new JTabbedPane();

            // primary tab
            //
            tabs.addTab(strings[42], createInputPanel());


            // resources tab
            //
            sequencePanel = new ResourceStrings(strings[51], EnsembleWorker_Sequence.SequenceType.Interactive);
            model.sequence = sequencePanel.getWorker();
            tabs.addTab(strings[14], sequencePanel);



            // ensemble control tab
            //
            tabs.addTab(strings[33], createEnsembleControls());


            // solution tab
            //
            tabs.addTab(strings[24], createResultPanel());


            return tabs;

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return null;
        }
    }



    /**
     * Create a panel to hold the three result panels.
     * @return panel
     */
    protected JComponent createResultPanel()
    {
        try
        {
            // panel
            //
            LinearLayoutWidget layout = LinearLayoutWidget.vert(0, null);



            firstResultPanel = new ShearResultPanel();
            secondResultPanel = new ShearResultPanel();
            thirdResultPanel = new ShearResultPanel();
            layout.addComponent(firstResultPanel, 5);
            layout.addComponent(secondResultPanel, 5);
            layout.addComponent(thirdResultPanel, 5);


            return layout;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return null;
        }
    }



    /**
     * Create a panel to hold the controls for the ensemble displays.
     * @return panel
     */
    protected JComponent createEnsembleControls()
    {
        try
        {
            // panel
            //
            LinearLayoutWidget layout = LinearLayoutWidget.vert(0, null);


            // data set selector
            //
            ensembleSelector = new EnsembleColorWidget(strings[19]);
            ensembleSelector.getChangeListener().addListener(this);
            layout.addComponent(ensembleSelector, 0);



            // cycle count
            //
            cycleCountBox = new JComboBox<>();
            cycleCountBox.addItem(strings[28]);
            for ( int index = 1 ; index < 5 ; index++ )
                cycleCountBox.addItem(Integer.toString(index));
            cycleCountBox.setSelectedIndex(1);
            cycleCountBox.addItemListener(this);



            // order
            //
            orderBox = new JComboBox<>();
            orderBox.addItem(strings[18]);
            for ( int index = 1 ; index <= 4 ; index++ )
                orderBox.addItem(String.format(strings[7], index));
            orderBox.setSelectedIndex(1);
            orderBox.addItemListener(this);




            // ensemble configuration
            //
            GridLayoutWidget grid = new GridLayoutWidget(0, strings[53]);
            {
                grid.addSimple(1, new JLabel(strings[48]), cycleCountBox);
                grid.addSimple(2, new JLabel(strings[6]), orderBox);
            }
            layout.addComponent(grid, 0);



            // ensemble plot
            //
            shearPlot = new LocationWidget(strings[8], strings[44]);
            shearPlot.listener().addListener(this);
            shearPlot.setRange(-70.0, 100.0);
            layout.addComponent(shearPlot, 0);


            layout.addStretch(9);

            Tools_FontChanger.changeSizeOfFont(layout, -2, null, true, true);

            return layout;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return null;
        }
    }



    /**
     * When a combo box selection changes, apply the selections to the ensemble view.
     * @param event item change that occurred
     */
    @Override
    public void itemStateChanged(ItemEvent event)
    {
        try
        {
            int slice;
            int cycleCount;
            int order;

            cycleCount = cycleCountBox.getSelectedIndex();
            order = orderBox.getSelectedIndex();
            for ( slice = 0; slice < sliceCount; slice++ )
            {
                ensembleView.setOrder(slice, order);
                ensembleView.cycleCount = cycleCount;
            }
            ensembleView.rebuild();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }



    /**
     * Display prompts for the input files, the angles and the output file.
     * @return a reference to a JComponent that contains all widgets
     */
    protected JComponent createInputPanel()
    {
        int index;

        try
        {
            LinearLayoutWidget layout = LinearLayoutWidget.vert(0, null);


            // individual file boxes
            //
            traceFileChooser = new FileChooserWidget(false, true, 0, strings[10], this);
            layout.addComponent(traceFileChooser, 0);
            referenceFileChooser = new FileChooserWidget(false, true, 0, strings[32], this);
            layout.addComponent(referenceFileChooser, 0);
            offsetFileChooser = new FileChooserWidget(false, true, 0, strings[38], this);
            layout.addComponent(offsetFileChooser, 0);
            outputFileChooser = new FileChooserWidget(false, false, 0, strings[55], this);
            layout.addComponent(outputFileChooser, 0);



            // panel box showing file stats
            //
            GridLayoutWidget grid = layout.createGridLayoutWidget(0, strings[46], 0);
            {
                index = 0;
                grid.addSimple(index++, new JLabel(strings[43]), firstCountLabel);
                grid.addSimple(index++, new JLabel(strings[11]), secondCountLabel);
                grid.addSimple(index++, new JLabel(strings[4]), thirdCountLabel);
                grid.addSimple(index++, new JLabel(strings[47]), fourthCountLabel);
            }


            // file status
            //
            layout.addComponent(statusLabel, 0);
            statusLabel.setBorder(BorderFactory.createRaisedBevelBorder());



            // theta box
            //
            grid = layout.createGridLayoutWidget(0, strings[40], 0);
            {
                index = 0;
                grid.addSimple(index++, new JLabel(strings[12]), thetaField);
                grid.addSimple(index++, new JLabel(strings[56]), phiField);

                thetaField.addActionListener(this);
                phiField.addActionListener(this);
            }




            // progressBar
            //
            LinearLayoutWidget vertical = layout.createVertical(0, strings[15], 0);
            {
                {
                    LinearLayoutWidget row = vertical.createHorizontal(0, null, 0);
                    row.addComponent(new JLabel(strings[45]), 0);
                    row.addComponent(outputPathField, 10);
                    browseButton = row.createButton(strings[27], this, 0);
                    outputPathField.setText(strings[22]);
                }
                {
                    LinearLayoutWidget row = vertical.createHorizontal(0, null, 0);
                    row.addComponent(progressBar, 10);
                    runButton = row.createButton(strings[16], this, 0);
                }
            }
            layout.addStretch(9);


            Tools_FontChanger.changeSizeOfFont(layout, -2, null, true, true);

            return layout;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return null;
        }
    }



    /**
     * Getter method.
     * @return displayMode The mode used to show tabs
     */
    @Override
    public int getDisplayMode()
    {
        return displayMode;
    }



    /**
     * Setter method.
     * @param mode The mode used to show tabs.
     */
    @Override
    public void setDisplayMode(int mode)
    {
        displayMode = mode;
    }






    /**
     * Checks the input files, stores their names and updates the status labels.
     */
    protected void updateFileStatus()
    {
        try
        {
            statusLabel.setText("");


            model.firstChannel.ensemble.clearTraces(false);
            model.secondChannel.ensemble.clearTraces(false);
            model.thirdChannel.ensemble.clearTraces(false);
            ensembleView.setEnsemble(0, model.firstChannel.ensemble);
            ensembleView.setEnsemble(1, model.secondChannel.ensemble);
            ensembleView.setEnsemble(2, model.thirdChannel.ensemble);


            model.filesValid = false;
            model.traceFile.setFileName(traceFileChooser.getPath());
            model.referenceFile.setFileName(referenceFileChooser.getPath());
            model.offsetFile.setFileName(offsetFileChooser.getPath());
            model.outputFile.setOpenFileName(outputFileChooser.getPath());

            parameters.string_put(strings[49], traceFileChooser.getPath());
            parameters.string_put(strings[31], referenceFileChooser.getPath());
            parameters.string_put(strings[50], offsetFileChooser.getPath());
            parameters.string_put(strings[36], outputFileChooser.getPath());
            parameters.save(configPath);






            // file2
            //
            if ( model.referenceFile.isFileOK() == false )
            {
                secondCountLabel.setText(strings[0]);
                secondCountLabel.setForeground(Color.red);
            }
            else
            {
                secondCountLabel.setText(Integer.toString((int) model.referenceFile.traceCount()) + strings[39]);
                secondCountLabel.setForeground(Color.blue);
            }



            // file3
            //
            if ( model.offsetFile.isFileOK() == false )
            {
                thirdCountLabel.setText(strings[3]);
                thirdCountLabel.setForeground(Color.red);
            }
            else
            {
                thirdCountLabel.setText(Integer.toString((int) model.offsetFile.traceCount()) + strings[54]);
                thirdCountLabel.setForeground(Color.blue);
            }



            // file1
            //
            if ( model.traceFile.isFileOK() == false )
            {
                firstCountLabel.setText(strings[3]);
                firstCountLabel.setForeground(Color.red);
            }
            else
            {
                firstCountLabel.setText(Integer.toString((int) model.traceFile.traceCount()) + strings[54]);
                firstCountLabel.setForeground(Color.blue);
            }





            // analyze combination
            //
            model.filesValid = model.traceFile.isFileOK() && model.referenceFile.isFileOK() &&
                    model.offsetFile.isFileOK();


            // check #1
            //
            if ( model.filesValid == false )
            {
                statusLabel.setText(strings[34]);
                statusLabel.setForeground(Color.red);
                setControlsEnabled();
                ensembleView.autoScale();
                ensembleView.updatePlots();
                return;
            }



            // compare trace counts
            //
            model.filesValid = model.traceFile.traceCount() == model.referenceFile.traceCount() &&
                    model.traceFile.traceCount() == model.offsetFile.traceCount();


            // check #2
            //
            if ( model.filesValid == false )
            {
                statusLabel.setText(strings[57]);
                statusLabel.setForeground(Color.red);
                setControlsEnabled();
                ensembleView.autoScale();
                ensembleView.updatePlots();
                return;
            }



            // it all worked!
            //
            statusLabel.setText(strings[20]);
            statusLabel.setForeground(Color.blue);
            setControlsEnabled();


            traceSlider.setValue(1);
            traceSlider.setMinimum(1);
            traceSlider.setMaximum((int) model.offsetFile.traceCount());
            traceIndexField.setText("");
            runAnalysis();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }




    /**
     * Reads the settings, runs the model and updates the displays.
     */
    protected void runAnalysis()
    {
        try
        {
            ensembleView.clearEnsembles();

            int sliceLength = Tools_Widget.extractInteger(sampleCountField, 100, 10, 1000);
            int traceIndex = Tools_Widget.extractInteger(traceIndexField, 1, 1, 100000000);
            double theta = Tools_Widget.extractDouble(thetaField, 90.0, -360.0, 360.0);
            double phi = Tools_Widget.extractDouble(phiField, 90.0, -360.0, 360.0);
            parameters.double_put(strings[13], theta);
            parameters.double_put(strings[52], phi);
            parameters.save(configPath);
            model.thetaRadians = ( (double) Math.PI * theta) / 180.0;
            model.phiRadians = ( (double) Math.PI * phi) / 180.0;

            model.calculate(ensembleView, traceIndex, sliceLength);

            try
            {

                firstResultPanel.setTraces(model.firstChannel.ensemble.trace(0), model.secondChannel.ensemble.trace(0));
                secondResultPanel.setTraces(model.firstChannel.ensemble.trace(0), model.thirdChannel.ensemble.trace(0));
                thirdResultPanel.setTraces(model.secondChannel.ensemble.trace(0), model.thirdChannel.ensemble.trace(0));
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }


            // update the view
            //
            ensembleView.autoScale();
            ensembleView.updatePlots();
            ensembleView.refreshDisplay();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }




    /**
     * Used to enable/disable controls.
     */
    protected void setControlsEnabled()
    {
        try
        {
            traceSlider.setEnabled(model.filesValid);
            traceIndexField.setEnabled(model.filesValid);
            sampleCountField.setEnabled(model.filesValid);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }



    /**
     * When traceSlider changes, update traceIndexField and perform calculations.
     * @param event change event
     */
    @Override
    public void stateChanged(ChangeEvent event)
    {
        try
        {
            int traceIndex;

            // Ignore events from other sources or while the slider is being updated.
            //
            if ( event.getSource() != traceSlider ) return;
            if ( updatingSlider == true ) return;
            traceIndex = traceSlider.getValue();
            traceIndexField.setText(Integer.toString(traceIndex));

            runAnalysis();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }



    /**
     * Perform the file creation.
     */
    protected void applyOutputPath()
    {

        try
        {
            model.outputPath = outputPathField.getText();
            model.writeOutput(progressBar);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }



    /**
     * For button presses, and textfield entry, performs calculations.
     * @param event action performed
     */
    @Override
    public void actionPerformed(ActionEvent event)
    {
        String fileName;
        int traceIndex;

        try
        {

            if ( event.getSource() == runButton )
            {
                applyOutputPath();
                return;
            }


            if ( event.getSource() == browseButton )
            {
                fileName = Tools_Chooser.getFileName();
                if ( fileName != null ) outputPathField.setText(fileName);
            }


            if ( event.getSource() == traceIndexField )
            {
                traceIndex = Tools_Widget.extractInteger(traceIndexField, 1, 1, (int) model.offsetFile.traceCount() - 2);
                traceSlider.setValue(traceIndex);
                runAnalysis();
                return;
            }


            if ( event.getSource() == traceIndexField )
            {
                runAnalysis();
                return;
            }


            if ( event.getSource() == sampleCountField )
            {
                runAnalysis();
                return;
            }

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }



    /**
     * Used to respond to events returned by the sequence panels when different widgets need to be updated.
     * @param source Whatever sent the event.
     * @param arg    The argument.
     */
    @Override
    public void handleGenericObjectListener(Object source, Object arg)
    {
        boolean fileChanged;

        try
        {


            // a file selection changed
            //
            fileChanged = source == referenceFileChooser || source == offsetFileChooser || source == traceFileChooser ||
                    source == outputFileChooser;


            // update file selection values
            //
            if ( fileChanged == true )
            {
                updateFileStatus();
                return;
            }


            // sequence panel
            //
            if ( source == model.sequence )
            {
                if ( model.sequence.flags.changed == true )
                    runAnalysis();

                return;
            }


            if ( source == ensembleSelector )
            {
                runAnalysis();
                return;
            }

            if ( source == shearPlot )
            {
                ensembleView.setWindow(shearPlot.getPosition(), shearPlot.getMinimum(), shearPlot.getMaximum());

                try
                {

                    firstResultPanel.setLimits(shearPlot.getMinimum(), shearPlot.getMaximum());
                    secondResultPanel.setLimits(shearPlot.getMinimum(), shearPlot.getMaximum());
                    thirdResultPanel.setLimits(shearPlot.getMinimum(), shearPlot.getMaximum());
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }

                return;
            }

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }


    private static final String[] strings;
    static
    {
        String[] decoded = new String[59]; java.util.Arrays.fill(decoded, "");
        int decodedIndex = 0;

        // decode strings: two encoded blocks of length-prefixed segments
        //
        String encoded = "";
        int encodedLength = encoded.length();
        int keyChar = 14;
        int pos = -1;
        int kchar = 108;
        boolean secondBlock = false;

        while (encoded.length() > 0)
        {
            // get substring to decode
            //
            pos = pos + 1;
            String substring = encoded.substring(pos, pos + keyChar);


            // decode substring
            //
            char[] chrray = substring.toCharArray();
            for ( int keyValue = 0 ; keyValue < chrray.length ; keyValue++ )
            {
                int mask;
                switch (keyValue % 7)
                {
                case 0:
                    mask = 0x51;
                    break;
                case 1:
                    mask = 0x60;
                    break;
                case 2:
                    mask = 0x78;
                    break;
                case 3:
                    mask = 0x1A;
                    break;
                case 4:
                    mask = 0x6F;
                    break;
                case 5:
                    mask = 0x3E;
                    break;
                default:
                    mask = 0x4B;
                    break;
                }
                chrray[keyValue] = (char) (chrray[keyValue] ^ (kchar ^ mask));
            }
            decoded[decodedIndex++] = new String(chrray).intern();


            // see if at end of string
            //
            pos = pos + keyChar;
            if ( pos < encodedLength )
            {
                keyChar = encoded.charAt(pos);
                continue;
            }

            if ( secondBlock )
                break;

            encoded = "";
            encodedLength = encoded.length();
            keyChar = 24;
            pos = -1;
            kchar = 99;
            secondBlock = true;
        }
        strings = decoded;
    }
}
