/*
 * Builds a Swing split window for refraction work: a left column with selection-mode radios,
 * binning and model controls above a clickable map, and a right side with a tabbed trace view
 * (plus velocity and time tabs sharing the same RefractionDataset) beside a profile view. Map
 * clicks, key presses, locator changes and drags on the trace view arrive through
 * handleGenericObjectListener, which updates the model selection, fills the shared Ensemble and
 * calls redrawTraces or redrawMap. Button, check box and radio events go through actionPerformed.
 * Long scans run on the calling thread and report through setPercentDone into whichever bar
 * activeProgress points at. The RefractionContext singleton supplies the trace table, grids, shot
 * table and model paintable to every step.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import com.BrasaLin.Data.TraceTable.TraceGenerator;
import com.BrasaLin.Data.TraceTable.TraceTableBuilder;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.GridLayout2;
import com.BrasaLin.Refraction.DatabaseNameChecker;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.RefractionDataset;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.TomographyModel;
import com.BrasaLin.Windows.Java2D.CanvasLayers;
import com.BrasaLin.Windows.Java2D.LocationWidget;
import com.BrasaLin.Windows.Java2D.MapView;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.Paintables.DataSeriesPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.DisplayOptions;
import com.BrasaLin.Windows.Java2D.Paintables.GatherPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.LinePaintable;
import com.BrasaLin.Windows.Java2D.Paintables.TracePaintable;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.DragHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ModelInputs;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
        Split panel for refraction display: a map view with model controls,
        a tabbed trace view with velocity and time tabs, and a profile view.
 */
public class RefractionPanel2 extends JSplitPane implements GenericObjectListener.Listener, IParameterWidgetListener, ActionListener,
        ITraceTableScannerMonitor {
    /**
     * Map view with the base layers and the model.
     */
    protected MapView mapPlot;

    /**
     * View of the current traces.
     */
    protected MapView tracePlot = new MapView(false);

    /**
     * Range control for the trace view.
     */
    protected LocationWidget firstPointLocator;

    /**
     * Range control for the trace view.
     */
    protected LocationWidget secondPointLocator;

    /**
     * Button below the map view.
     */
    protected JButton applyButton;

    /**
     * Tabbed pane with the trace, velocity and time views.
     */
    protected JTabbedPane tabs = new JTabbedPane();

    /**
     * Model shown in the profile view.
     */
    protected TomographyModel interactiveModel = new TomographyModel();

    /**
     * Controls for modelling.
     */
    protected LinearLayoutWidget modelOptionsLayout;

    /**
     * Binning controls.
     */
    protected GridLayoutWidget gridLayout;

    /**
     * Model velocity.
     */
    protected JTextField velocityField = new JTextField(strings[19]);

    /**
     * Model frequency.
     */
    protected JTextField frequencyField = new JTextField(strings[4]);

    /**
     * Computes the model.
     */
    protected JButton computeButton;

    /**
     * Reset button.
     */
    protected JButton resetButton;

    /**
     * Modelling progress.
     */
    protected JProgressBar modelProgress = new JProgressBar();

    /**
     * Selection mode option.
     */
    protected JRadioButton interactiveRadio = new JRadioButton(strings[45]);

    /**
     * Selection mode option.
     */
    protected JRadioButton traceRadio = new JRadioButton(strings[51]);

    /**
     * Selection mode option.
     */
    protected JRadioButton mapRadio = new JRadioButton(strings[0]);

    /**
     * Groups the selection mode options.
     */
    protected ButtonGroup radioGroup = new ButtonGroup();

    /**
     * Model display option.
     */
    protected JCheckBox extendedCheck = new JCheckBox(strings[3]);

    /**
     * Maximum offset.
     */
    protected JTextField maxOffsetField = new JTextField(strings[41]);

    /**
     * Build traces.
     */
    protected JButton buildButton;

    /**
     * Trace table column.
     */
    protected ComboStringListWrapper columnCombo;

    /**
     * Trace build progress.
     */
    protected JProgressBar traceProgress = new JProgressBar();

    /**
     * Binning option.
     */
    protected JComboBox<String> binCombo = new JComboBox<>();

    /**
     * Column displayed with the traces.
     */
    protected ComboStringListWrapper selectionCombo;

    /**
     * Map background.
     */
    protected DataSeriesPaintable backgroundLayer;

    /**
     * Map overlays.
     */
    protected DataSeriesPaintable overlayLayer;

    /**
     * Click handler.
     */
    protected ClickHandler clickEvents;

    /**
     * Key handler.
     */
    protected DragHandler keyEvents;

    /**
     * Column displayed with the traces.
     */
    protected String selectedColumn = "";

    /**
     * Progress bar updated by setPercentDone, or null.
     */
    protected JProgressBar activeProgress = null;

    /**
     * Contains all of the traces to display in the trace plot.
     */
    protected Ensemble ensemble = new Ensemble();

    /**
     * Paints the ensemble.
     */
    protected TracePaintable traceLayer = new TracePaintable();

    /**
     * Reference lines in the trace view.
     */
    protected LinePaintable referenceLine = new LinePaintable();

    /**
     * Model input handler on the trace view.
     */
    protected ModelInputs modelInputs = new ModelInputs();

    /**
     * Refraction model.
     */
    protected RefractionDataset model = new RefractionDataset();

    /**
     * Selected location.
     */
    protected double selectedX;

    /**
     * Selected location.
     */
    protected double selectedY;

    /**
     * Range control for the profile view.
     */
    protected LocationWidget upperLocator;

    /**
     * Range control for the profile view.
     */
    protected LocationWidget lowerLocator;

    /**
     * Displays the profile view.
     */
    protected MapView profilePlot = new MapView(false);

    /**
     * Holds the 53 labels, column names, layer names and String.format patterns used by the class,
     * filled once by the static block and read by fixed index, so moving an entry changes what
     * every user of that index shows or reads.
     */
    private static final String[] strings;

    static {
        // Every slot starts as an empty string, so an index the loop never reaches still yields a
        // non-null value.
        String[] decoded = new String[53]; java.util.Arrays.fill(decoded, "");
        int count = 0;
        String data = "";
        int length = "".length();
        // Gives the length of the first chunk only; each later length is read from the character
        // just after the previous chunk.
        char chunkLength = '\u0010';
        int position = -1;
        int key = 42;
        boolean lastPart = false;
        // Each entry is a length-prefixed chunk XOR-ed with a key and a 7-step mask
        while (data.length() > 0) {
            // Position starts at -1, so this pre-increment lands on 0 for the first chunk; after a
            // chunk it sits on the length character, which the increment then skips.
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                // The mask cycles by index within the chunk: for i = 9, i % 7 is 2, so mask 75 is
                // used.
                switch (i % 7) {
                    case 0:
                        mask = 47;
                        break;
                    case 1:
                        mask = 5;
                        break;
                    case 2:
                        mask = 75;
                        break;
                    case 3:
                        mask = 80;
                        break;
                    case 4:
                        mask = 37;
                        break;
                    case 5:
                        mask = 83;
                        break;
                    default:
                        mask = 78;
                        break;
                }
                // Key and mask are combined first, so each character is XOR-ed with one value;
                // with key 42 and i % 7 == 0 that value is 42 ^ 47 = 5.
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            // Interning lets equal entries share one String instance.
            decoded[count++] = new String(chars).intern();
            // While data remains, the character at the new position is the next chunk length and
            // the loop goes on with it.
            if ((position += chunkLength) < length) {
                chunkLength = data.charAt(position);
                continue;
            }
            // The second source has been consumed, so the loop ends; the flag stops it from
            // switching a third time.
            if (lastPart) {
                break;
            }
            // Switches to the second source with its own first length (24), its own key (55) and a
            // fresh position.
            data = "";
            length = "".length();
            chunkLength = '\u0018';
            position = -1;
            key = 55;
            lastPart = true;
        }
        // The final field is assigned only after the whole table is built, before any instance
        // reads it.
        strings = decoded;
    }

    /**
     * Default constructor.
     */
    public RefractionPanel2() {
        // The map column goes on the left and the trace and profile area on the right.
        super(HORIZONTAL_SPLIT);
        mapPlot = new MapView(false);
        try {
            // The model must be initialized before the panels are built, because the velocity and
            // time tabs receive this same model object.
            RefractionContext context = RefractionContext.getInstance();
            model.initialize(context.getParameters());
            // Default value column for the trace view until selectionCombo reports another choice.
            selectedColumn = strings[49];
            setRightComponent(createMainPanel());
            setLeftComponent(createSplitPane());
            // Base layers are loaded before the first redrawMap so they appear in the first
            // drawing; redrawMap also needs clickEvents, which createSplitPane creates.
            loadBaseLayers();
            redrawMap();
        } catch (Exception e) {
            // A failure is reported and the panel keeps whatever components were built up to that
            // point.
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Creates the split pane with the trace tabs and the profile view.
     */
    protected JComponent createMainPanel() {
        try {
            JSplitPane splitPane = new JSplitPane(HORIZONTAL_SPLIT);
            // Tabs on the left, profile view on the right.
            splitPane.setLeftComponent(createTabbedControls());
            splitPane.setRightComponent(createTraceControls());
            splitPane.setOneTouchExpandable(true);
            return splitPane;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        // Null is returned after a failure is reported, and the caller then installs a null
        // component.
        return null;
    }

    /**
     * Creates the profile view with its range controls.
     */
    protected JComponent createTraceControls() {
        try {
            LinearLayoutWidget layout = LinearLayoutWidget.vert(0, null);
            LinearLayoutWidget lay2 = layout.createHorizontal(0, null, 0);
            lowerLocator = new LocationWidget(strings[1], strings[36]);
            // Changes to this locator set the secondary value range of the profile canvas in
            // handleGenericObjectListener.
            lowerLocator.listener().addListener(this);
            lay2.addComponent(lowerLocator, 2);
            upperLocator = new LocationWidget(strings[44], strings[6]);
            // Changes to this locator set the primary value range of the profile canvas.
            upperLocator.listener().addListener(this);
            lay2.addComponent(upperLocator, 2);
            profilePlot.setToolbarVisible(false);
            layout.addComponent(profilePlot, 10);
            return layout;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        return null;
    }

    /**
     * Creates the tabbed controls.
     */
    protected JComponent createTabbedControls() {
        try {
            LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            LinearLayoutWidget layout2 = layout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
            firstPointLocator = new LocationWidget(strings[32], strings[31]);
            // Locator changes trigger redrawTraces, which reads both locators' minimum, maximum
            // and automatic flag for the trace canvas ranges.
            firstPointLocator.listener().addListener(this);
            secondPointLocator = new LocationWidget(strings[9], strings[39]);
            secondPointLocator.listener().addListener(this);
            layout2.addComponent(firstPointLocator, 0);
            layout2.addComponent(secondPointLocator, 0);
            LinearLayoutWidget layout3 = layout2.createVertical(0, strings[22], 0);
            layout3.addComponent(extendedCheck, 0);
            layout3.addHorzPair(new JLabel(strings[43]), 0, maxOffsetField, 10);
            layout3.addStretch(10);
            // Both widgets feed model.maxOffset and model.extended in actionPerformed, after which
            // only the trace canvas is refreshed.
            extendedCheck.addActionListener(this);
            maxOffsetField.addActionListener(this);
            layout3 = layout2.createVertical(0, strings[46], 0);
            buildButton = layout3.createButton(strings[29], this, 0);
            columnCombo = createColumnCombo();
            layout3.addHorzPair(new JLabel(strings[28]), 0, columnCombo, 10);
            layout3.addComponent(traceProgress, 0);
            // A range of 0 to 1000 matches setPercentDone, which multiplies a 0 to 100 percentage
            // by ten.
            traceProgress.setMaximum(1000);
            traceProgress.setMinimum(0);
            layout3.addStretch(10);
            layout2.addStretch(10);
            Tools_FontChanger.changeSizeOfFont(layout2, -2, null, true);
            tracePlot.setAxesVisible(true, true);
            tracePlot.setToolbarVisible(false);
            // Drags and releases on the trace view come back to handleGenericObjectListener; the
            // handler itself is attached to the trace canvas in redrawTraces.
            modelInputs.addListener(this);
            modelInputs.enabled = true;
            layout.addComponent(tracePlot, 10);
            tabs.addTab(strings[23], layout);
            // Both profile tabs are given the same model instance used by this panel.
            tabs.addTab(strings[20], new ProfilePanel(model, ProfilePanel.Mode.Velocity));
            tabs.addTab(strings[17], new ProfilePanel(model, ProfilePanel.Mode.Time));
            return tabs;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        return null;
    }

    /**
     * Creates a split pane containing the model menu and the map view.
     */
    protected JComponent createSplitPane() {
        try {
            JSplitPane splitPane = new JSplitPane(VERTICAL_SPLIT);
            // Minimum and preferred sizes keep the left column at least 300 by 300 pixels.
            splitPane.setMinimumSize(new Dimension(300, 300));
            splitPane.setPreferredSize(new Dimension(300, 300));
            splitPane.setTopComponent(createModelControls());
            splitPane.setBottomComponent(createMapPanel());
            return splitPane;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        return null;
    }

    /**
     * Creates the map panel.
     */
    protected JComponent createMapPanel() {
        try {
            LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            layout.createLabel(strings[7], 2, 0);
            layout.createLabel(strings[15], 2, 0);
            mapPlot.setAxesVisible(false, false);
            mapPlot.setToolbarVisible(false);
            layout.addComponent(mapPlot, 10);
            LinearLayoutWidget layoutform = layout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
            applyButton = layoutform.createButton(strings[35], this, 0);
            layoutform.addStretch(10);
            // Clicks on the map reach handleMapClick through handleGenericObjectListener.
            clickEvents = new ClickHandler(1);
            clickEvents.addListener(this);
            // Key presses reported by this handler are used only for the R key, which selects at
            // the reported position.
            keyEvents = new DragHandler();
            keyEvents.addListener(this);
            return layout;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        return null;
    }

    /**
     * Creates an empty panel.
     */
    protected JComponent createEmptyPanel() {
        try {
            LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            return layout;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        return null;
    }

    /**
     * Creates the model controls panel.
     */
    protected JComponent createModelControls() {
        try {
            LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            LinearLayoutWidget form = layout.createVertical(3, strings[27], 0);
            form.addComponent(interactiveRadio, 0);
            form.addComponent(traceRadio, 0);
            form.addComponent(mapRadio, 0);
            // The saved model is loaded first so hasCells reflects it when the radios are set up.
            getModelPaintable().load();
            // Interactive mode is only offered in 3D and only when the loaded model has cells; in
            // 2D it starts disabled.
            boolean hasModel = RefractionContext.getInstance().is3D() ? getModelPaintable().hasCells() : false;
            interactiveRadio.setEnabled(hasModel);
            interactiveRadio.setSelected(hasModel);
            mapRadio.setSelected(!hasModel);
            if (RefractionContext.getInstance().is3D()) {
                // In 2D these controls are never created, so computeButton and resetButton stay
                // null and their branches in actionPerformed are never taken.
                modelOptionsLayout = layout.createVertical(0, strings[40], 0);
                GridLayoutWidget longLayout = modelOptionsLayout.createGridLayoutWidget(3, 0);
                longLayout.addSimple(0, new JLabel(strings[21]), velocityField);
                longLayout.addSimple(1, new JLabel(strings[37]), frequencyField);
                computeButton = modelOptionsLayout.createButton(strings[42], this, 0);
                resetButton = modelOptionsLayout.createButton(strings[33], this, 0);
                modelOptionsLayout.addComponent(modelProgress, 0);
                modelProgress.setMaximum(1000);
                modelProgress.setMinimum(0);
            }
            interactiveRadio.addActionListener(this);
            traceRadio.addActionListener(this);
            mapRadio.addActionListener(this);
            // The group makes the three modes exclusive; resetModel and computeModel rely on it
            // when they select one radio.
            radioGroup.add(interactiveRadio);
            radioGroup.add(traceRadio);
            radioGroup.add(mapRadio);
            gridLayout = RefractionContext.getInstance().is3D() ? layout.createGridLayoutWidget(0, strings[10], 0) : layout.createGridLayoutWidget(0, 0);
            // The first entry sits at index 0, ahead of the ten generated entries.
            binCombo.addItem(strings[25]);
            if (RefractionContext.getInstance().is3D()) {
                for (int k = 1; k < 11; ++k) {
                    // Sizes run over odd numbers: k = 1 gives 3 and k = 10 gives 21.
                    int nrecs = 2 * k + 1;
                    // The 3D pattern receives the size twice, the 2D pattern once.
                    String line = String.format(strings[52], nrecs, nrecs);
                    binCombo.addItem(line);
                }
            } else {
                for (int k = 1; k < 11; ++k) {
                    int nrecs = 2 * k + 1;
                    String line = String.format(strings[34], nrecs);
                    binCombo.addItem(line);
                }
            }
            // Index 2 is the second generated entry, size 5; handleMapClick passes the selected
            // index, not the size, to the bin gathering calls.
            binCombo.setSelectedIndex(2);
            selectionCombo = createColumnCombo();
            gridLayout.addSimple(0, new JLabel(strings[13]), binCombo);
            gridLayout.addSimple(1, new JLabel(strings[26]), selectionCombo);
            // Binning controls are disabled while interactive mode is selected, because clicks
            // then gather from the model paintable instead of from bins.
            Tools_Widget.setEnabled(gridLayout, !interactiveRadio.isSelected(), true);
            layout.addStretch(10);
            Tools_FontChanger.changeSizeOfFont(layout, -2, null, true);
            return layout;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        return null;
    }

    /**
     * Creates a combo listing the trace table columns.
     */
    protected ComboStringListWrapper createColumnCombo() {
        try {
            // Used for both columnCombo and selectionCombo; each gets the trace table column list
            // read at creation time.
            ComboStringListWrapper combo = new ComboStringListWrapper(strings[11]);
            ITraceTable traceTable = RefractionContext.getInstance().getTraceTableWrapper().traceTable();
            ArrayList<String> columnNames = traceTable.columns(strings[18]);
            combo.setStringArray(columnNames);
            // Only selectionCombo changes are acted on in handleGenericObjectListener; columnCombo
            // is read directly by buildTraces.
            combo.listener().addListener(this);
            return combo;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        return null;
    }

    /**
     * Gets the shared model paintable.
     */
    protected GatherPaintable getModelPaintable() {
        try {
            // After a failure null is returned; redrawMap checks for it, and the other callers end
            // up in their own catch blocks.
            return RefractionContext.getInstance().getGatherPaintable();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        return null;
    }

    /**
     * Adds the specified layer to the model.
     */
    public void addLayer(String file) {
        try {
            model.addLayer(file);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Removes the specified layer from the model.
     */
    public void removeLayer(String file) {
        try {
            model.removeLayer(file);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Reloads the model from the current settings.
     */
    public void reloadModel() {
        try {
            RefractionContext context = RefractionContext.getInstance();
            model.reload(context.getParameters());
            RefractionContext.initialize(context.getSettings());
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Returns the connection to the database.
     */
    protected DatabaseConnection getDatabase() {
        try {
            return RefractionContext.getInstance().getDatabase();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        return null;
    }

    /**
     * Resets the model.
     */
    protected void resetModel() {
        try {
            // After the radio is disabled and deselected, isInteractive is false, so the binning
            // controls are enabled again.
            getModelPaintable().clearCells();
            interactiveRadio.setEnabled(false);
            interactiveRadio.setSelected(false);
            boolean isInteractive = interactiveRadio.isSelected();
            Tools_Widget.setEnabled(gridLayout, !isInteractive, true);
            // Selecting the map radio keeps one mode selected now that interactive mode is off;
            // redrawMap then draws no model layer.
            mapRadio.setSelected(true);
            redrawMap();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Sets the progress bar status.
     *
     * @param percentDone Percent done, in the range [0,100], inclusive.
     */
    @Override
    public void setPercentDone(double percentDone) {
        try {
            if (activeProgress != null) {
                // Each update is also printed to standard output.
                System.out.println(strings[14] + percentDone);
                // Scales the percentage to the 0 to 1000 bar range: 37.5 percent becomes 375.
                activeProgress.setValue(((int) (10 * percentDone)));
                // The scans that call this run on the thread that handled the button event, so the
                // bar is painted at once instead of waiting for a repaint that could not be
                // processed until the scan ends.
                activeProgress.paintImmediately(0, 0, 777, 33);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Not used.
     */
    public void setMessage(String message) {
    }

    /**
     * Builds trace table values for the selected column from the model.
     */
    protected void buildTraces() {
        try {
            int count = model.count(true);
            // With a model count below one an error dialog is shown and nothing is built.
            if (count < 1) {
                JOptionPane.showMessageDialog(null, strings[5], "", JOptionPane.ERROR_MESSAGE);
                return;
            }
            String entry = columnCombo.getSelectedString();
            String message = strings[30] + entry + strings[8];
            int returnValue = JOptionPane.showConfirmDialog(null, message, "", JOptionPane.YES_NO_OPTION);
            // Zero is YES_OPTION; answering no or closing the dialog cancels the build.
            if (returnValue != 0) {
                return;
            }
            // Routes the scan's progress reports to the trace progress bar.
            activeProgress = traceProgress;
            // Reads the field with the same three constants as actionPerformed and redrawTraces,
            // so all three reads agree.
            float maxOffset = (float) Tools_Widget.extractDouble(maxOffsetField, 40f, 5f, 2000f);
            TraceTableBuilder builder = new TraceTableBuilder(entry, maxOffset, model);
            ITraceTable traceTable = RefractionContext.getInstance().getTraceTableWrapper().traceTable();
            // The builder works through the trace table and calls back into setPercentDone on this
            // panel.
            builder.scan(traceTable, this);
            activeProgress = null;
            // The bar is reset to zero once the scan has returned.
            traceProgress.setValue(0);
            JOptionPane.showMessageDialog(null, strings[38], "", JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Computes the model.
     */
    protected void computeModel() {
        try {
            // Clears the old cells, turns interactive mode off and redraws the map without the
            // model before the new one is computed.
            resetModel();
            getModelPaintable().clearCells();
            interactiveRadio.setEnabled(false);
            interactiveRadio.setSelected(false);
            GatherPaintable gather = getModelPaintable();
            double velocity = Tools_Widget.extractDouble(velocityField, 5000.0, 1.0, 20000.0);
            double frequency = Tools_Widget.extractDouble(frequencyField, 300.0, 1.0, 10000.0);
            // Cell size is velocity divided by frequency on both axes: 2000 and 100 give 20 by 20
            // cells.
            gather.buildGrid(velocity / frequency, velocity / frequency);
            activeProgress = modelProgress;
            TraceGenerator generator = new TraceGenerator(gather);
            ITraceTable traceTable = RefractionContext.getInstance().getTraceTableWrapper().traceTable();
            // Progress from the generator goes to modelProgress through setPercentDone.
            generator.scan(traceTable, RefractionPanel2.this);
            // Cells are normalized before saving, so the stored model holds the normalized values.
            gather.normalize();
            gather.save();
            activeProgress = null;
            // Interactive mode is offered and selected only if the generation produced cells.
            interactiveRadio.setEnabled(gather.hasCells());
            interactiveRadio.setSelected(gather.hasCells());
            boolean isInteractive = interactiveRadio.isSelected();
            Tools_Widget.setEnabled(gridLayout, !isInteractive, true);
            redrawMap();
            modelProgress.setValue(0);
            // Traces from the earlier selection are cleared and the trace view is redrawn.
            ensemble.clearTraces(false);
            redrawTraces();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Handles action events.
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        try {
            if (event.getSource() == extendedCheck || event.getSource() == maxOffsetField) {
                // Only the model settings change here, so a canvas refresh is enough and no full
                // redraw is done.
                model.maxOffset = Tools_Widget.extractDouble(maxOffsetField, 40f, 5f, 2000f);
                model.extended = extendedCheck.isSelected();
                tracePlot.getCanvas().refresh();
            } else if (event.getSource() == buildButton) {
                buildTraces();
            } else if (event.getSource() == computeButton) {
                computeModel();
            } else if (event.getSource() == resetButton) {
                resetModel();
            } else if (event.getSource() == interactiveRadio) {
                boolean isInteractive = interactiveRadio.isSelected();
                Tools_Widget.setEnabled(gridLayout, !isInteractive, true);
                redrawMap();
                if (interactiveRadio.isSelected()) {
                    // Entering interactive mode drops the current selection and its traces, since
                    // the next click will gather from the model paintable.
                    model.resetSelection();
                    ensemble.clearTraces(false);
                    redrawTraces();
                }
            } else if (event.getSource() == mapRadio || event.getSource() == traceRadio) {
                // Map and trace modes both use the binning controls, so they are enabled for
                // either.
                Tools_Widget.setEnabled(gridLayout, true, true);
                redrawMap();
            } else if (event.getSource() == applyButton) {
                // Apply clears the selection, then redraws traces and the map from the cleared
                // state.
                model.resetSelection();
                redrawTraces();
                redrawMap();
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Not used.
     */
    public void handleParameterWidgetChanged(Object source) {
    }

    /**
     * Rebuilds the interactive model from the inputs and shows it in the profile view.
     */
    protected void refreshInteractiveModel() {
        try {
            interactiveModel.reset();
            // The model is built as an open polyline.
            interactiveModel.closed = false;
            for (int k = 0; k < modelInputs.count; ++k) {
                interactiveModel.addPoint(modelInputs.xs[k], modelInputs.ys[k]);
            }
            // The moving point is appended after the fixed points, so with three fixed inputs the
            // model gets four points and its last segment follows the drag.
            interactiveModel.addPoint(modelInputs.lastX, modelInputs.lastY);
            interactiveModel.build();
            PlotCanvas canvas = profilePlot.getCanvas();
            profilePlot.setTitle(strings[48]);
            profilePlot.setSubtitle(strings[12]);
            DisplayOptions controls = new DisplayOptions();
            controls.showHorizontal = true;
            controls.showVertical = true;
            // Paintables are cleared first so each rebuild replaces the previous drawing instead
            // of stacking on it.
            canvas.clearPaintables();
            canvas.addPaintable(interactiveModel, 2000);
            canvas.addPaintable(controls, 2000);
            // Same inverted render mode as the trace view.
            canvas.getLayers().setRenderMode(CanvasLayers.RenderMode.Inverted);
            canvas.refresh();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Handles generic object listener callbacks.
     */
    public void handleGenericObjectListener(Object source, Object extra) {
        try {
            // While dragging only the profile preview is rebuilt; the model and trace view are
            // left alone until the drag ends.
            if (source == modelInputs && modelInputs.dragging) {
                refreshInteractiveModel();
                return;
            } else if (source == modelInputs) {
                if (!modelInputs.dragging) {
                    // On release the input points are applied to the model, it is recomputed and
                    // the traces are redrawn with the new result.
                    model.setPoints(modelInputs.pointCount, modelInputs.positions, modelInputs.values);
                    model.recompute();
                    redrawTraces();
                }
                return;
            } else if (source == lowerLocator) {
                // The lower locator drives the secondary range and the upper locator the primary
                // range of the profile canvas.
                profilePlot.getCanvas().getLayers().setSecondaryRange(lowerLocator.getMinimum(), lowerLocator.getMaximum(), lowerLocator.isAutomatic());
                profilePlot.getCanvas().refresh();
                return;
            } else if (source == upperLocator) {
                profilePlot.getCanvas().getLayers().setPrimaryRange(upperLocator.getMinimum(), upperLocator.getMaximum(), upperLocator.isAutomatic());
                profilePlot.getCanvas().refresh();
                return;
            } else if (source == selectionCombo) {
                // redrawTraces uses this column as the value column of the trace layer.
                selectedColumn = selectionCombo.getSelectedString();
                redrawTraces();
            } else if (source == keyEvents) {
                // Only the R key acts: it selects at the reported position and redraws the map.
                if (keyEvents.keyCode == KeyEvent.VK_R) {
                    model.selectAt(keyEvents.x, keyEvents.y);
                    redrawMap();
                    mapPlot.getCanvas().repaint();
                    // When nothing was selected, the trace view is emptied.
                    if (model.selection == null) {
                        ensemble.clearTraces(false);
                        redrawTraces();
                    }
                }
            } else if (source == clickEvents) {
                handleMapClick();
            } else if (source == firstPointLocator || source == secondPointLocator) {
                // redrawTraces reapplies both locators' ranges to the trace canvas.
                redrawTraces();
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Gathers the traces for the clicked map location.
     */
    public void handleMapClick() {
        try {
            ensemble.clearTraces(false);
            selectedX = clickEvents.worldX;
            selectedY = clickEvents.worldY;
            // In map mode the model selects near the click and its selection coordinates replace
            // the clicked world position, so the shot search starts from the selected point.
            if (mapRadio.isSelected()) {
                model.select(clickEvents.x, clickEvents.y, selectedX, selectedY);
                model.recompute();
                selectedX = model.selection.x;
                selectedY = model.selection.y;
                ensemble.clearTraces(true);
                RefractionContext.getInstance().shotTable().selectNearestSpatialPoint(selectedX, selectedY);
                // The nearest shot point found by the search gives the shot index whose traces
                // fill the ensemble.
                int shotIndex = RefractionContext.getInstance().shotTable().nearestValue;
                RefractionContext.getInstance().ensemble_Shot(ensemble, shotIndex, false);
            } else if (RefractionContext.getInstance().is3D()) {
                if (interactiveRadio.isSelected()) {
                    // Interactive mode gathers the traces nearest the click from the model
                    // paintable and selects the model at the nearest location and shot and
                    // receiver indexes it reports.
                    getModelPaintable().gatherNearest(ensemble, clickEvents.x, clickEvents.y);
                    model.select(getModelPaintable().nearestX, getModelPaintable().nearestY, getModelPaintable().nearestShotIndex,
                            getModelPaintable().nearestReceiverIndex);
                    model.recompute();
                } else {
                    model.select(clickEvents.x, clickEvents.y, selectedX, selectedY);
                    model.recompute();
                    Grid3D_Conversion grid = RefractionContext.getInstance().getGridConversion();
                    // The world position is converted to inline and crossline numbers for the 3D
                    // bin lookup.
                    grid.setWorldLocation(clickEvents.worldX, clickEvents.worldY);
                    // The bin combo index, not the size shown in it, selects the bin gathering
                    // option.
                    int binIndex = binCombo.getSelectedIndex();
                    RefractionContext.getInstance().ensemble_Bin3D(ensemble, grid.inlineAt, grid.crosslineAt, binIndex, false);
                }
            } else {
                model.select(clickEvents.x, clickEvents.y, selectedX, selectedY);
                model.recompute();
                GridLayout2 grid = RefractionContext.getInstance().getGrid2D();
                // In 2D the grid maps the world position to a single bin index.
                int offsetIndex = grid.binIndex(clickEvents.worldX, clickEvents.worldY);
                int binIndex = binCombo.getSelectedIndex();
                RefractionContext.getInstance().ensemble_Bin2D(ensemble, offsetIndex, binIndex, false);
            }
            redrawTraces();
            PlotCanvas canvas = mapPlot.getCanvas();
            // The map cache is cleared so the repaint draws the changed model selection.
            canvas.clearCache();
            canvas.repaint();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Loads the map background and overlays.
     */
    protected void loadBaseLayers() {
        try {
            // If the first load fails the second is not attempted and both stay as they were;
            // redrawMap skips null layers.
            backgroundLayer = DatabaseNameChecker.loadLayer(strings[50]);
            overlayLayer = DatabaseNameChecker.loadLayer(strings[16]);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Redraws the trace ensemble.
     */
    protected void redrawTraces() {
        try {
            PlotCanvas canvas = tracePlot.getCanvas();
            canvas.clearPaintables();
            // The view is reset before the empty check so an empty ensemble leaves a blank, reset
            // canvas.
            canvas.resetView();
            // With no traces the method returns before adding modelInputs, so model input on the
            // trace view starts only once traces exist.
            if (ensemble.traceCount() < 1) {
                canvas.refresh();
                return;
            }
            traceLayer.setEnsemble(ensemble);
            traceLayer.setAxisColumns(strings[24], strings[2]);
            traceLayer.setValueColumn(strings[47], selectedColumn);
            traceLayer.symbolSize = 5;
            traceLayer.symbolColor = Color.BLACK;
            // Traces are drawn as unfilled black plus symbols of size 5 with no offset.
            traceLayer.symbol = Java2D_PointSymbol.Plus;
            traceLayer.filled = false;
            traceLayer.offset = 0.0;
            canvas.addPaintable(traceLayer, -9999);
            referenceLine.firstVisible = true;
            // Two reference lines are drawn: the first from -200 to 0 and the second from -100 to
            // 0.
            referenceLine.firstStart = -200.0;
            referenceLine.firstEnd = 0.0;
            referenceLine.secondVisible = true;
            referenceLine.secondStart = -100.0;
            referenceLine.secondEnd = 0.0;
            canvas.addPaintable(referenceLine, -9999);
            // Model settings are read from the widgets again so the model paintable matches the
            // current controls.
            model.maxOffset = Tools_Widget.extractDouble(maxOffsetField, 40f, 5f, 2000f);
            model.extended = extendedCheck.isSelected();
            // The model is drawn as its Branch layer here, while the map shows its Map layer.
            canvas.addPaintable(model, RefractionDataset.LayerType.Branch.ordinal());
            // The first point locator drives the primary range and the second the secondary range.
            canvas.getLayers().setPrimaryRange(firstPointLocator.getMinimum(), firstPointLocator.getMaximum(), firstPointLocator.isAutomatic());
            canvas.getLayers().setSecondaryRange(secondPointLocator.getMinimum(), secondPointLocator.getMaximum(), secondPointLocator.isAutomatic());
            canvas.getLayers().setRenderMode(CanvasLayers.RenderMode.Inverted);
            canvas.refresh();
            canvas.resetView();
            // The view is reset and fitted to the data after the refresh.
            canvas.fitToData();
            canvas.addHandler(modelInputs);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Redraws the map.
     */
    protected void redrawMap() {
        try {
            PlotCanvas canvas = mapPlot.getCanvas();
            canvas.clearPaintables();
            canvas.resetView();
            // Layers that failed to load are skipped.
            if (backgroundLayer != null) {
                canvas.addPaintable(backgroundLayer, -9999);
            }
            if (overlayLayer != null) {
                canvas.addPaintable(overlayLayer, -9999);
            }
            // The model paintable is drawn only in interactive mode and only when it has cells.
            if (interactiveRadio != null && getModelPaintable() != null && interactiveRadio.isSelected()) {
                if (getModelPaintable().hasCells()) {
                    canvas.addPaintable(getModelPaintable(), -9999);
                }
            }
            canvas.addPaintable(model, RefractionDataset.LayerType.Map.ordinal());
            // The map uses basemap rendering, unlike the inverted mode of the trace and profile
            // views.
            canvas.getLayers().setRenderMode(CanvasLayers.RenderMode.Basemap);
            canvas.refresh();
            canvas.resetView();
            canvas.fitToData();
            // Click and key handlers are added after the paintables each time the map is redrawn.
            canvas.addHandler(clickEvents);
            canvas.addHandler(keyEvents);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Applies the stored points to the model when it has points but no result yet.
     */
    protected void ensureModel() {
        try {
            // Without stored points there is nothing to apply.
            if (!model.hasPoints) {
                return;
            }
            // Points are applied only when the current selection has no result yet, so an existing
            // result is not recomputed.
            if (model.selection.result == null) {
                model.setPoints(model.positions.length, model.positions, model.values);
                model.recompute();
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

}
