package com.BrasaLin.Windows.LWRS;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.QC.QualityCheckAction;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Seismic.SeismicLine;
import com.BrasaLin.Stack.StackConfig;
import com.BrasaLin.Stack.ProfileGrid;
import com.BrasaLin.Stack.Layer;
import com.BrasaLin.Tools.IconType;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Ensemble.Sequence.ResourceStrings;
import com.BrasaLin.Windows.Java2D.Paintables.SectionImage;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickHandler;
import com.BrasaLin.Windows.Java2D.CanvasLayers;
import com.BrasaLin.Windows.Java2D.MapView;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Refraction.Picking.PickingSupport;
import com.BrasaLin.Windows.Shared.CardPanel;
import com.BrasaLin.Windows.Stack.FileHistory;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class VelocityAnalysisPane extends JSplitPane implements ItemListener, GenericObjectListener.Listener, Messenger.Listener, ActionListener, ChangeListener, ApplicationFrame {

    // data members
    protected EnsembleHolder ensembleHolder = new EnsembleHolder();
    protected FileHistory stackWidget;

    // control panel members
    protected CardPanel controlPanel = new CardPanel();
    protected ResourceStrings sequence;
    protected EnsembleWorker_Sequence worker;
    protected JTabbedPane tabs = new JTabbedPane();
    protected PickingSupport pickControl;
    protected GridLayoutWidget inputGrid;
    protected JTextField startVelocityField = new JTextField(STRINGS[15]);
    protected JTextField endVelocityField = new JTextField(STRINGS[0]);
    protected JTextField velocityCountField = new JTextField(STRINGS[16]);
    protected JTextField startTimeField = new JTextField("");
    protected JTextField endTimeField = new JTextField(STRINGS[21]);
    protected JTextField sampleField = new JTextField("");
    protected JTextField lowerVelocityField = new JTextField(STRINGS[26]);
    protected JTextField upperVelocityField = new JTextField(STRINGS[7]);
    protected JTextField windowField = new JTextField(STRINGS[36]);
    protected JButton runButton;

    // analysis panel members
    protected SemblancePanel semblancePanel;
    protected GatherTab gatherTab;
    protected ArrayList<ProfilePanel> profilePanels = new ArrayList<ProfilePanel>();

    // diagram panel members
    protected JButton recomputeButton;
    protected MapView diagramView;
    protected JLabel statusLabel = new JLabel("", SwingConstants.LEFT);
    protected ClickHandler pickHandler;

    private static RefractionContext[] contexts;
    private static final String[] STRINGS;

    // Decodes the packed, XOR-masked string table.
    static {
        String[] strings = new String[38]; java.util.Arrays.fill(strings, "");
        setContexts(null);
        int count = decodeStrings(strings, 0, "", '\u0005', 106);
        decodeStrings(strings, count, "", '\u0002', 121);
        STRINGS = strings;
    }

    // Each segment of the pool is preceded by its length, except the first one.
    private static int decodeStrings(String[] target, int count, String pool, char firstLength, int key) {
        int length = pool.length();
        int segmentLength = firstLength;
        int pos = 0;

        while (true) {
            char[] chars = pool.substring(pos, Math.min(pos + segmentLength, pool.length())).toCharArray();

            for (int index = 0; index < chars.length; ++index) {
                chars[index] = (char) (chars[index] ^ (key ^ maskFor(index % 7)));
            }

            target[count++] = new String(chars).intern();
            pos += segmentLength;

            if (pos >= length) {
                return count;
            }

            segmentLength = pool.charAt(pos);
            pos++;
        }
    }

    private static int maskFor(int position) {
        switch (position) {
            case 0:
                return 2;
            case 1:
                return 77;
            case 2:
                return 21;
            case 3:
                return 5;
            case 4:
                return 28;
            case 5:
                return 45;
            default:
                return 108;
        }
    }

    @Override
    public String getTitle() {
        return STRINGS[3];
    }

    @Override
    public String getTooltip() {
        return STRINGS[17];
    }

    @Override
    public String getIconName() {
        return STRINGS[17];
    }

    @Override
    public boolean isClosable() {
        return true;
    }

    public SeismicLine getSeismicData() {

        try {
            return stackWidget.getIndex();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public VelocityAnalysisPane() {
        super(JSplitPane.HORIZONTAL_SPLIT);

        try {
            setLeftComponent(createLeftPane());
            setRightComponent(createRightPane());
            Messenger.singleton().addListener(this);

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected JComponent createLeftPane() {

        try {
            stackWidget = new FileHistory(false, this, 0);
            controlPanel.addCard(IconType.Profile, stackWidget, STRINGS[10]);

            sequence = new ResourceStrings(STRINGS[6], EnsembleWorker_Sequence.SequenceType.Interactive);
            worker = sequence.getWorker();
            worker.addListener(this);

            controlPanel.addCard(IconType.Diagram, createDiagramPane(), STRINGS[14]);
            controlPanel.addCard(IconType.Sequence, sequence, STRINGS[9]);

            pickControl = new PickingSupport();
            controlPanel.addCard(IconType.PickControl, pickControl, STRINGS[28]);

            return controlPanel;

        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    protected JComponent createRightPane() {
        RefractionContext[] activeContexts = getContexts();

        try {
            tabs.addChangeListener(this);

            semblancePanel = new SemblancePanel(null);
            tabs.addTab(STRINGS[11], semblancePanel);

            LinearLayoutWidget diagramLayout = LinearLayoutWidget.vert(3, null);
            LinearLayoutWidget diagramRow = diagramLayout.createHorizontal(3, null, 0);
            recomputeButton = diagramRow.createButton(STRINGS[1], this, 0);
            diagramRow.addComponent(statusLabel, 10);

            diagramView = new MapView(false);
            diagramLayout.addComponent(diagramView, 10);
            tabs.addTab(STRINGS[37], diagramLayout);

            gatherTab = new GatherTab(ensembleHolder, null, worker);
            tabs.addTab(STRINGS[22], gatherTab);

            profilePanels = new ArrayList<ProfilePanel>();

            for (int i = 1; i <= 3; ++i) {
                ProfilePanel panel = new ProfilePanel(ensembleHolder, null, worker);
                profilePanels.add(panel);

                if (activeContexts != null) {
                    return tabs;
                }

                tabs.addTab(STRINGS[35] + Integer.toString(i), panel);
            }

            return tabs;

        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    protected JComponent createDiagramPane() {

        try {
            LinearLayoutWidget layout = LinearLayoutWidget.vert(4, null);
            layout.addComponent(createInputPane(), 0);

            JLabel note = new JLabel(STRINGS[29]);
            note.setBorder(BorderFactory.createRaisedBevelBorder());
            note.setBackground(Color.yellow);
            layout.addComponent(note, 0);

            runButton = layout.createButton(STRINGS[27], this, 0);

            layout.addStretch(10);
            return layout;

        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    protected JComponent createInputPane() {

        try {
            GridLayoutWidget layout = new GridLayoutWidget(0, STRINGS[12]);
            int row = 0;

            layout.addSimple(row++, new JLabel(STRINGS[34]), startVelocityField);
            layout.addSimple(row++, new JLabel(STRINGS[32]), endVelocityField);
            layout.addSimple(row++, new JLabel(STRINGS[20]), velocityCountField);
            layout.addSimple(row++, new JLabel(STRINGS[13]), startTimeField);
            layout.addSimple(row++, new JLabel(STRINGS[31]), endTimeField);
            layout.addSimple(row++, new JLabel(STRINGS[5]), sampleField);
            layout.addSimple(row++, new JLabel(STRINGS[24]), windowField);
            layout.addSimple(row++, new JLabel(STRINGS[23]), lowerVelocityField);
            layout.addSimple(row++, new JLabel(STRINGS[4]), upperVelocityField);

            return layout;

        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    protected void applyParameters(StackConfig config) {

        try {
            config.valid = false;

            double lowerVel = Tools_Widget.extractDouble(lowerVelocityField, 0.0, 0.0, 25000.0);
            double upperVel = Tools_Widget.extractDouble(upperVelocityField, 0.0, lowerVel + 100.0, 30000.0);
            config.setVelocityLimits(lowerVel, upperVel);

            double startVel = Tools_Widget.extractDouble(startVelocityField, 1000.0, 10.0, 25000.0);
            double endVel = Tools_Widget.extractDouble(endVelocityField, 7000.0, startVel + 100.0, 30000.0);
            int velCount = Tools_Widget.extractInteger(velocityCountField, 50, 20, 200);
            config.setVelocityRange(startVel, endVel);
            config.setVelocityCount(velCount);

            double startTime = Tools_Widget.extractDouble(startTimeField, 100.0, 0.0, 3000.0);
            double endTime = Tools_Widget.extractDouble(endTimeField, 2000.0, startTime + 100.0, 100000.0);
            double sampleInterval = Tools_Widget.extractDouble(sampleField, 8.0, 1.0, 32.0);
            config.setTimeRange(startTime, endTime);
            config.setSampleInterval(sampleInterval);

            double window = Tools_Widget.extractDouble(windowField, 25.0, 5.0, 200.0);
            config.setWindow(window);

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void stateChanged(ChangeEvent e) {

        try {
            System.out.println(STRINGS[18] + tabs.getSelectedIndex());

            switch (tabs.getSelectedIndex()) {
                case 1:
                    recompute();
                    break;
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        try {
            if (e.getSource() == runButton) {
                runQualityCheck();

            } else if (e.getSource() == recomputeButton) {
                recompute();
            }

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    public void recompute() {
        RefractionContext[] activeContexts = getContexts();

        try {
            statusLabel.setText(" ");
            statusLabel.setForeground(Color.red);

            SeismicLine seismicLine = getSeismicData();
            diagramView.setStatus(STRINGS[30]);
            PlotCanvas canvas = diagramView.getCanvas();

            canvas.resetView();
            canvas.clearPaintables();
            canvas.clearHandlers();

            if (pickHandler == null) {
                pickHandler = new ClickHandler(1);
                pickHandler.addListener(this);
            }

            do {
                if (seismicLine == null) {
                    statusLabel.setText(STRINGS[2]);
                    if (activeContexts == null) {
                        break;
                    }
                }

                if (!seismicLine.getSectionFile().isValid()) {
                    statusLabel.setText(STRINGS[19]);
                    if (activeContexts == null) {
                        break;
                    }
                }

                if (seismicLine.getGrid().getSize() < 1) {
                    statusLabel.setText(STRINGS[33]);
                    if (activeContexts == null) {
                        break;
                    }
                }

                SectionImage image = seismicLine.createGridImage();
                canvas.addPaintable(image, -9999);
                canvas.addPaintable(seismicLine.getGrid(), -9999);
                canvas.addHandler(pickHandler);

            } while (false);

            canvas.getLayers().setRenderMode(CanvasLayers.RenderMode.Inverted);
            canvas.refresh();

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    protected void selectClosestProfile() {
        RefractionContext[] activeContexts = getContexts();

        try {
            ProfileGrid grid = getSeismicData().getGrid();
            int target = (int) pickHandler.worldX;
            int bestIndex = 0, bestValue = 100000;

            for (int i = 0; i < grid.getCount(); ++i) {
                Layer layer = grid.getLayer(i);
                int value = Math.abs(layer.distance - target);

                if (activeContexts != null) {
                    return;
                }

                do {
                    if (layer.getCount() >= 1) {
                        break;
                    }

                    value += 10;

                } while (false);

                if (value < bestValue) {
                    bestValue = value;
                    bestIndex = i;
                }
            }

            semblancePanel.selectProfile(bestIndex);
            tabs.setSelectedIndex(0);

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void runQualityCheck() {

        try {
            QualityCheckAction action = new QualityCheckAction();
            action.seismicLine = getSeismicData();

            if (action.seismicLine == null) {
                JOptionPane.showMessageDialog(null, STRINGS[25], "", JOptionPane.ERROR_MESSAGE);
                return;
            }

            do {
                if (action.seismicLine.getPointCount() < 1) {
                    JOptionPane.showMessageDialog(null, STRINGS[8], "", JOptionPane.ERROR_MESSAGE);
                    break;
                }

                applyParameters(action.config);
                worker.getParametersFromWidgets();
                action.worker = worker;

                RefractionContext context = RefractionContext.getInstance();
                context.runAction(action);

            } while (false);

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void updatePanels() {
        RefractionContext[] activeContexts = getContexts();

        try {
            semblancePanel.setSeismicLine(getSeismicData());
            gatherTab.setSeismicLine(getSeismicData());

            for (ProfilePanel panel : profilePanels) {
                panel.setSeismicLine(getSeismicData());

                if (activeContexts != null) {
                    return;
                }
            }

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /////////////////////////////////////////////////////////////////////////////
    // Listener implementations

    @Override
    public void handleMessenger(Messenger.Message message, Object param1, Object param2) {

        try {
            if (message == Messenger.Message.ProfileSemblanceRecomputed) {
                updatePanels();
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent e) {

    }

    @Override
    public void handleGenericObjectListener(Object source, Object newObject) {

        try {
            if (source == pickHandler) {
                selectClosestProfile();

            } else if (source == stackWidget) {
                updatePanels();
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public static void setContexts(RefractionContext[] newContexts) {
        contexts = newContexts;
    }

    public static RefractionContext[] getContexts() {
        return contexts;
    }

    public static class EnsembleHolder {

        public Ensemble ensemble;
    }

}
