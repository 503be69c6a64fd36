package com.BrasaLin.Windows.Refraction.FWI;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.SurveyGrid;
import com.BrasaLin.Refraction.DatabaseNameChecker;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.FWI.FwiModel;
import com.BrasaLin.Refraction.Tomography.TomographyModel;
import com.BrasaLin.Refraction.Tomography.TomographySection;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Java2D.CanvasLayers;
import com.BrasaLin.Windows.Java2D.ChartCanvas;
import com.BrasaLin.Windows.Java2D.MapView;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PickHandler;
import com.BrasaLin.Windows.Refraction.Tomography.TomographyDialog;
import com.BrasaLin.Windows.Shared.CommandBar;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class FwiPanel extends JSplitPane  implements ActionListener, GenericObjectListener.Listener, ItemListener, Messenger.Listener, CommandBar.CommandListener, ApplicationFrame {
    protected ParameterPanel shotPanel = new ParameterPanel(true);
    protected ParameterPanel receiverPanel = new ParameterPanel(false);
    protected ChartCanvas resultPanel;
    protected PickHandler tomoModel = new PickHandler();
    protected JButton tomographyButton;
    protected ComboStringListWrapper subdirectoryList = new ComboStringListWrapper();
    protected boolean loading = true;
    protected JLabel spacingLabel = new JLabel("", 4);
    protected JLabel intervalLabel = new JLabel("", 4);
    protected JLabel countLabel = new JLabel("", 4);
    protected JLabel widthLabel = new JLabel("", 4);
    protected JLabel heightLabel = new JLabel("", 4);
    protected JLabel sizeLabel = new JLabel("", 4);
    protected JTextField firstField = new JTextField(strings[13]);
    protected JTextField secondField = new JTextField(strings[24]);
    protected JTextField thirdField = new JTextField(strings[46]);
    protected JTextField fourthField = new JTextField(strings[30]);
    protected JButton loadButton;
    protected JTextField threadCountField = new JTextField("");
    protected JButton parallelButton;
    protected ComboStringListWrapper columnList;
    protected JTextField lowerBoundField = new JTextField(strings[44]);
    protected JTextField upperBoundField = new JTextField(strings[69]);
    protected JCheckBox enableCheckBox = new JCheckBox(strings[94]);
    protected DefaultListModel<String> listModel = new DefaultListModel();
    protected JList<String> itemList = new JList();
    protected JButton clearButton;
    protected JTextField frequencyField = new JTextField(strings[3]);
    protected JButton addButton;
    protected JCheckBox flagCheckBox = new JCheckBox(strings[27]);
    protected JButton applyButton;
    protected ButtonGroup modeGroup = new ButtonGroup();
    protected JRadioButton autoRadio = new JRadioButton(strings[41]);
    protected JRadioButton manualRadio = new JRadioButton(strings[35]);
    protected JLabel statusLabel = new JLabel(" ");
    protected JTextField columnNameField = new JTextField(strings[10]);
    protected JTextField manualValueField = new JTextField(strings[14]);
    protected JTextField autoValueField = new JTextField(strings[70]);
    protected JTextField shiftField = new JTextField(strings[48]);
    protected JTextField windowField = new JTextField(strings[5]);
    protected JCheckBox saveCheckBox = new JCheckBox(strings[63]);
    protected JCheckBox scaleCheckBox = new JCheckBox(strings[52]);
    protected JTextField scaleField = new JTextField("");
    protected JCheckBox gainCheckBox = new JCheckBox(strings[31]);
    protected JTextField gainField = new JTextField(strings[90]);
    protected TomographyDialog tomographyView;
    protected String outputName;
    private static int mode;
    private static final String[] strings;

    static {
        String[] table = new String[96]; java.util.Arrays.fill(table, "");
        int count = 0;
        setMode(0);
        // the table is packed in two segments of length-prefixed, xor-masked chunks
        String data = "";
        int chunkLength = 'W';
        int key = 30;
        int pos = 0;
        boolean lastSegment = false;
        while (data.length() > 0) {
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 107;
                        break;
                    case 1:
                        mask = 62;
                        break;
                    case 2:
                        mask = 120;
                        break;
                    case 3:
                        mask = 35;
                        break;
                    case 4:
                        mask = 14;
                        break;
                    case 5:
                        mask = 94;
                        break;
                    default:
                        mask = 37;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            table[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < data.length()) {
                chunkLength = data.charAt(pos);
                pos++;
            } else if (lastSegment) {
                break;
            } else {
                lastSegment = true;
                data = "";
                chunkLength = '\u001a';
                key = 17;
                pos = 0;
            }
        }
        strings = table;
    }

    public FwiPanel() {
        super(1);
        try {
            this.setLeftComponent(this.createLeftPanel());
            JComponent resultPanel = this.createResultTabs();
            this.setRightComponent(resultPanel);
            Messenger.singleton().addListener(this);
            this.loadDirectories();
            this.openSelected();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    @Override
    public String getTitle() {
        return strings[60];
    }

    @Override
    public String getTooltip() {
        return strings[88];
    }

    @Override
    public String getIconName() {
        return strings[65];
    }

    @Override
    public boolean isClosable() {
        return true;
    }

    protected ComboStringListWrapper createColumnList() {
        try {
            ComboStringListWrapper widget = new ComboStringListWrapper(strings[56]);
            ITraceTable traces = RefractionContext.getInstance().getTraceTableWrapper().traceTable();
            ArrayList<String> array = traces.columns(strings[43]);
            widget.setStringArray(array);
            widget.listener().addListener(this);
            return widget;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
           return null;
        }
    }

    protected JComponent createResultTabs() {
        try {
            JTabbedPane result = new JTabbedPane();
            result.addTab(strings[86], this.receiverPanel);
            this.resultPanel = new ChartCanvas(2);
            result.addTab(strings[25], this.resultPanel);
            return result;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    protected JComponent createLeftPanel() {
        try {
            JTabbedPane tabs = new JTabbedPane();
            tabs.addTab(strings[38], this.createFilePanel());
            tabs.addTab(strings[57], this.createSetupPanel());
            tabs.addTab(strings[89], this.createParameterPanel());
            tabs.addTab(strings[67], this.createOptionsPanel());
            tabs.addTab(strings[58], this.createListPanel());
            return tabs;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    protected JComponent createListPanel() {
        try {
            LinearLayoutWidget layout = LinearLayoutWidget.vert(0, null);
            this.clearButton = layout.createButton(strings[64], this, 0);
            layout.addComponent(new JScrollPane(this.itemList), 10);
            return layout;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    protected void clearList() {
        try {
            this.listModel.clear();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    protected JComponent createParameterPanel() {
        try {
            LinearLayoutWidget layout = LinearLayoutWidget.vert(0, null);
            this.modeGroup.add(this.autoRadio);
            this.modeGroup.add(this.manualRadio);
            this.autoRadio.setSelected(true);
            this.autoRadio.addActionListener(this);
            this.manualRadio.addActionListener(this);
            GridLayoutWidget grid = layout.createGridLayoutWidget(3, strings[4], 0);
            int index = 0;
            grid.addSimple(index++, this.autoRadio, this.autoValueField);
            grid.addSimple(index++, this.manualRadio, this.manualValueField);
            this.autoValueField.setEnabled(this.autoRadio.isSelected());
            this.manualValueField.setEnabled(this.manualRadio.isSelected());
            grid = layout.createGridLayoutWidget(0, strings[66], 0);
            index = 0;
            grid.addSimple(index++, new JLabel(strings[34]), this.shiftField);
            grid.addSimple(index++, new JLabel(strings[8]), this.windowField);
            String info = strings[0];
            LinearLayoutWidget box = layout.createVertical(0, strings[7], 0);
            box.addComponent(new JLabel(info, 0), 0);
            box.addComponent(this.scaleCheckBox, 0);
            this.scaleCheckBox.setSelected(true);
            box.addHorzPair(new JLabel(strings[81]), 0, this.scaleField, 10);
            info = strings[19];
            box = layout.createVertical(0, strings[93], 0);
            box.addComponent(new JLabel(info, 0), 0);
            box.addComponent(this.gainCheckBox, 0);
            this.gainCheckBox.setSelected(false);
            box.addHorzPair(new JLabel(strings[72]), 0, this.gainField, 10);
            layout.addHorzPair(new JLabel(strings[68]), 0, this.columnNameField, 10);
            layout.addComponent(this.saveCheckBox, 0);
            this.applyButton = layout.createButton(strings[84], this, 0);
            layout.addComponent(this.statusLabel, 0);
            layout.addStretch(10);
            return layout;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    protected JComponent createSetupPanel() {
        try {
            LinearLayoutWidget layout = LinearLayoutWidget.vert(0, null);
            this.loadButton = new JButton(strings[1]);
            this.loadButton.addActionListener(this);
            this.parallelButton = new JButton(strings[73]);
            this.parallelButton.addActionListener(this);
            this.columnList = this.createColumnList();
            GridLayoutWidget grid = layout.createGridLayoutWidget(3, strings[85], 0);
            int index = 0;
            grid.addSimple(index++, new JLabel(" "), this.enableCheckBox);
            grid.addSimple(index++, new JLabel(strings[50]), this.lowerBoundField);
            grid.addSimple(index++, new JLabel(strings[83]), this.upperBoundField);
            grid = layout.createGridLayoutWidget(3, strings[51], 0);
            index = 0;
            grid.addSimple(index++, new JLabel(strings[39]), this.firstField);
            grid.addSimple(index++, new JLabel(strings[12]), this.secondField);
            grid.addSimple(index++, new JLabel(strings[23]), this.thirdField);
            grid.addSimple(index++, new JLabel(strings[45]), this.fourthField);
            grid.addSimple(index++, new JLabel(strings[61]), this.columnList);
            grid.addSimple(index++, new JLabel(" "), this.loadButton);
            grid.addSimple(index++, new JLabel(strings[18]), this.threadCountField);
            grid.addSimple(index++, new JLabel(" "), this.parallelButton);
            int cores = Runtime.getRuntime().availableProcessors();
            if (cores <= 2) {
                this.parallelButton.setEnabled(false);
                this.threadCountField.setEnabled(false);
                JLabel note = new JLabel(strings[29]);
                note.setForeground(Color.red);
                grid.addComponent(note, index, 0, 1.0, 1.0, 1, 2);
            }

            layout.addStretch(10);
            return layout;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    protected JComponent createOptionsPanel() {
        try {
            LinearLayoutWidget layout = LinearLayoutWidget.vert(3, null);
            LinearLayoutWidget box = layout.createVertical(0, strings[32], 0);
            JLabel label = new JLabel(strings[37], 0);
            label.setForeground(Color.red);
            box.addComponent(label, 0);
            box.addHorzPair(new JLabel(strings[21]), 0, this.frequencyField, 10);
            box.addComponent(this.flagCheckBox, 0);
            this.flagCheckBox.setSelected(true);
            this.addButton = box.createButton(strings[71], this, 0);
            Tools_FontChanger.changeSizeOfFont(layout, -2, null, true);
            layout.addStretch(10);
            return layout;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    protected JComponent createFilePanel() {
        try {
            LinearLayoutWidget layout = LinearLayoutWidget.vert(0, null);
            LinearLayoutWidget subdirGroup = layout.createHorizontal(0, strings[59], 0);
            subdirGroup.addComponent(this.subdirectoryList, 10);
            this.subdirectoryList.listener().addListener(this);
            this.tomographyButton = subdirGroup.createButton(strings[15], this, 0);
            GridLayoutWidget grid = layout.createGridLayoutWidget(0, strings[80], 0);
            int index = 0;
            grid.addSimple(index++, new JLabel(strings[76]), this.spacingLabel);
            grid.addSimple(index++, new JLabel(strings[95]), this.intervalLabel);
            grid.addSimple(index++, new JLabel(strings[53]), this.countLabel);
            grid.addSimple(index++, new JLabel(strings[26]), this.widthLabel);
            grid.addSimple(index++, new JLabel(strings[82]), this.heightLabel);
            grid.addSimple(index++, new JLabel(strings[79]), this.sizeLabel);
            JLabel sourcesLabel = new JLabel(strings[9], 0);
            sourcesLabel.setForeground(Color.blue);
            sourcesLabel.setBorder(BorderFactory.createRaisedBevelBorder());
            layout.addComponent(sourcesLabel, 0);
            layout.addComponent(this.shotPanel, 11);
            this.shotPanel.plotPanel.getCanvas().clearHandlers();
            this.shotPanel.plotPanel.getCanvas().addHandler(this.tomoModel);
            this.tomoModel.addListener(this);
            return layout;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    protected void loadDirectories() {
        int token = modeToken();
        try {
            this.loading = true;
            String root = RefractionContext.getInstance().fwiDirectory();
            ArrayList<String> all = Tools_FileSystem.subdirectories(root, false);
            ArrayList<String> filtered = new ArrayList<>();

            for (String name : all) {
                if (token == 0) {
                    return;
                }
                if (!name.equalsIgnoreCase(strings[87])) {
                    filtered.add(name);
                }
            }

            this.subdirectoryList.setStringArray(filtered);
            this.loading = false;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    protected void updateInfo() {
        try {
            FwiModel panel = RefractionContext.getInstance().fwiModel();
            this.shotPanel.refreshValues();
            this.receiverPanel.refreshValues();
            this.clearList();
            if (panel == null) {
                this.spacingLabel.setText("");
                this.intervalLabel.setText("");
                this.countLabel.setText("");
                this.widthLabel.setText("");
                this.heightLabel.setText("");
                this.sizeLabel.setText("");
            } else {
                this.spacingLabel.setText(Double.toString(panel.spacing()));
                this.intervalLabel.setText(Double.toString(panel.interval()));
                this.countLabel.setText(Integer.toString(panel.nx()));
                this.widthLabel.setText(Integer.toString(panel.ny()));
                this.heightLabel.setText(Integer.toString(panel.nz()));
                double elements = (double)panel.nx() * (double)panel.ny() * (double)panel.nz();
                double bytes = elements * 8.0;
                double mb = bytes * 1.0E-6;
                int iMb = 1 + (int)mb;
                this.sizeLabel.setText(Integer.toString(iMb));
                this.shotPanel.refreshOverlay();
                this.receiverPanel.refreshOverlay();
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    protected void openSelected() {
        try {
            String path = this.subdirectoryList.getSelectedString();
            if (path == null) {
                return;
            }

            if (path.length() < 1) {
                return;
            }

            FwiModel panel = new FwiModel(path);
            RefractionContext.getInstance().setFwiModel(panel);
            this.updateInfo();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    protected void runTomography() {
        try {
            if (this.tomographyView == null) {
                this.tomographyView = new TomographyDialog(TomographyDialog.Mode.FWI3D, TomographyDialog.Interpolation.Linear);
            }

            this.tomographyView.showDialog();
            if (this.tomographyView.accepted) {
                this.loadDirectories();
                FwiModel panel = RefractionContext.getInstance().fwiModel();

                if (panel != null) {
                    this.loading = true;
                    this.subdirectoryList.setPreferredSelected(panel.name());
                    this.loading = false;
                }

                this.updateInfo();
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    protected void addSource() {
        try {
            RefractionContext c = RefractionContext.getInstance();
            FwiModel fwi = c.fwiModel();
            if (fwi == null) {
                JOptionPane.showMessageDialog(null, strings[40], strings[77], 0);
                return;
            }

            int checked = RefractionContext.session().selection().count();
            if (checked < 1) {
                JOptionPane.showMessageDialog(null, strings[78], strings[2], 0);
                return;
            }

            double freq = Tools_Widget.extractDouble(this.frequencyField, 100.0, 1.0, 1000.0);
            boolean enable = this.flagCheckBox.isSelected();
            fwi.addSource((float)freq, enable);
            this.clearList();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    protected void applyToTables() {
        try {
            RefractionContext c = RefractionContext.getInstance();
            FwiModel panel = c.fwiModel();
            if (panel != null) {
                this.computeColumn(panel.shotCorrections, c.shotTable(), strings[55], false);
                this.computeColumn(panel.receiverCorrections, c.receiverTable(), strings[47], true);
                if (this.saveCheckBox.isSelected()) {
                    DatabaseNameChecker.saveColumn(this.outputName);
                }

                this.clearList();
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    protected void computeColumn(HashMap_Integers<FwiModel.StationCorrection> adjustMap, Table_Abstract table, String idName, boolean walkaway) {
        int cur_mode = FwiPanel.getMode();
        try {
            RefractionContext c = RefractionContext.getInstance();
            FwiModel panel = c.fwiModel();
            if (panel == null) {
                return;
            }

            this.outputName = this.columnNameField.getText();
            this.outputName = Tools_Strings.removeCrap(this.outputName, true);
            if (this.outputName.length() < 2) {
                return;
            }

            this.outputName = strings[62] + this.outputName;
            boolean useGain = this.gainCheckBox.isSelected();
            double gain = Tools_Widget.extractDouble(this.gainField, 1.0, -10.0, 10.0);
            double scale = Tools_Widget.extractDouble(this.scaleField, 1.0, -10.0, 10.0);
            boolean useScale = this.scaleCheckBox.isSelected();
            boolean auto = this.autoRadio.isSelected();
            double manual = 100.0;
            double theshift = Tools_Widget.extractDouble(this.autoValueField, 0.0, -30000.0, 30000.0);
            if (!auto) {
                manual = Tools_Widget.extractDouble(this.manualValueField, 100.0, 1.0, 30000.0);
            }

            double shift = Tools_Widget.extractDouble(this.shiftField, 0.0, -30000.0, 30000.0);
            double window = Tools_Widget.extractDouble(this.windowField, 1000.0, 100.0, 3.0E4);
            int out = table.column_append(this.outputName, DataType.Double);
            int id = table.column_indexOfColumn(idName);
            int colA = table.column_indexOfColumn(strings[36]);
            int colB = table.column_indexOfColumn(strings[92]);
            int colC = table.column_indexOfColumn(strings[6]);
            int colD = table.column_indexOfColumn(strings[33]);
            int colE = -9999;
            if (table.column_exists(strings[91])) {
                colE = table.column_indexOfColumn(strings[17]);
            }

            int row = 0;
            boolean writeHistory;

            while(true) {
                if (row < table.row_count()) {
                    double x = table.getDouble(row, colB);
                    double y = table.getDouble(row, colC);
                    double z = table.getDouble(row, colD);
                    double dd = 0.0;
                    // a non-zero mode leaves the loop before the column is announced
                    if (cur_mode != 0) {
                        writeHistory = colE != 0;
                        break;
                    }

                    if (colE >= 0) {
                        dd = table.getDouble(row, colE);
                    }

                    int sourceId = table.getInt(row, id);
                    double use_shift = theshift;
                    if (!auto) {
                        use_shift = z - manual;
                    }

                    panel.compute(x, y, z - dd, use_shift, shift, window);
                    double predicted = panel.predicted;
                    double value;
                    if (useGain) {
                        value = gain * table.getDouble(row, colA);
                        predicted += value;
                    }

                    if (useScale && adjustMap.containsKey(sourceId)) {
                        FwiModel.StationCorrection obj = (FwiModel.StationCorrection)adjustMap.get(sourceId);
                        value = scale * obj.delay;
                        predicted += value;
                    }

                    table.putDouble(row, out, predicted);
                    ++row;
                    if (cur_mode == 0) {
                        continue;
                    }
                }

                c.tableEvents().columnAdded(table, this.outputName);
                writeHistory = walkaway;
                break;
            }

            if (writeHistory) {
                try {
                    panel.history().addWithTime(strings[54]);
                    panel.history().add(strings[28] + this.outputName);
                    if (useScale) {
                        panel.history().add(strings[74] + Double.toString(scale));
                    }

                    if (this.saveCheckBox.isSelected()) {
                        panel.history().add(strings[11]);
                    }

                    if (auto) {
                        panel.history().add(strings[22] + Double.toString(theshift));
                    }

                    if (!auto || cur_mode != 0) {
                        panel.history().add(strings[42] + Double.toString(manual));
                    }

                    panel.history().add(strings[20] + Double.toString(shift));
                    panel.history().add(strings[49] + Double.toString(window));
                    panel.history().save();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        try {
            RefractionContext.current();
            if (ev.getSource() == this.clearButton) {
                this.clearList();
            } else if (ev.getSource() == this.addButton) {
                this.addSource();
            } else if (ev.getSource() == this.applyButton) {
                this.applyToTables();
            } else if (ev.getSource() == this.manualRadio) {
                this.autoValueField.setEnabled(this.autoRadio.isSelected());
                this.manualValueField.setEnabled(this.manualRadio.isSelected());
            } else if (ev.getSource() == this.autoRadio) {
                this.autoValueField.setEnabled(this.autoRadio.isSelected());
                this.manualValueField.setEnabled(this.manualRadio.isSelected());
            } else if (ev.getSource() == this.tomographyButton){
                this.runTomography();
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    @Override
    public void onCommand(CommandBar widget, String value) {
    }

    @Override
    public void itemStateChanged(ItemEvent ev) {
    }

    public void handleMessenger(Messenger.Message message, Object sender, Object args) {
    }

    protected void refreshTomography() {
        try {
            this.resultPanel.clear();
            RefractionContext c = RefractionContext.getInstance();
            TomographyModel model = c.getTomography();
            if (model == null) {
                return;
            }

            double minX = tomoModel.x1;
            double minY = tomoModel.y1;
            double maxX = tomoModel.x2;
            double maxY = tomoModel.y2;
            model.locate(minX, minY, true, true);
            double gridMin = model.value;
            model.locate(maxX, maxY, true, true);
            double gridMax = model.value;
            TomographySection gridModel = model.createSection();
            model.fillSection(gridModel, minX, minY, maxX, maxY);
            gridModel.setLower((float)gridMin);
            gridModel.setUpper((float)gridMax, 1000.0F);
            this.resultPanel.getPlot(0).addPaintable(gridModel, 1000);
            this.resultPanel.getPlot(1).addPaintable(gridModel, 1002);
            this.resultPanel.setTitle(0, strings[75]);
            this.resultPanel.setTitle(1, strings[16]);
            this.resultPanel.setRenderMode(CanvasLayers.RenderMode.Normal);
            this.resultPanel.refresh();
            this.shotPanel.plotPanel.getCanvas().repaint();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    public void handleGenericObjectListener(Object sender, Object args) {
        try {
            if (sender == this.tomoModel) {
                this.refreshTomography();
            }

            if (sender != this.subdirectoryList) {
                return;
            }

            if (this.loading) {
                return;
            }

            this.openSelected();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    public static void setMode(int value) {
        mode = value;
    }

    public static int getMode() {
        return mode;
    }

    /** Returns a non-zero token while the mode is zero, and zero otherwise. */
    public static int modeToken() {
        if (getMode() == 0) {
            return 109;
        }
        return 0;
    }

    protected class ParameterPanel extends LinearLayoutWidget implements ActionListener, ItemListener {
        public MapView plotPanel;
        public JComboBox<String> modeCombo = new JComboBox();
        public JComboBox<String> valueCombo = new JComboBox();
        public JTextField valueField = new JTextField("");
        public JCheckBox overlayCheckBox;
        public JCheckBox basemapCheckBox;
        public JButton updateButton;
        public boolean updating;
        private static final String[] strings;

        public ParameterPanel(boolean flag) {
            super(LinearLayoutWidget.Direction.Vertical, 0, null);
            this.overlayCheckBox = new JCheckBox(FwiPanel.ParameterPanel.strings[8]);
            this.basemapCheckBox = new JCheckBox(FwiPanel.ParameterPanel.strings[9]);
            this.updating = false;

            try {
                LinearLayoutWidget line = this.createHorizontal(0, null, 0);
                line.addComponent(this.modeCombo, 0);
                line.addComponent(new JLabel(FwiPanel.ParameterPanel.strings[1]), 0);
                line.addComponent(this.valueCombo, 2);
                line.addComponent(new JLabel(FwiPanel.ParameterPanel.strings[6]), 0);
                line.addComponent(this.valueField, 2);
                this.modeCombo.addItem(FwiPanel.ParameterPanel.strings[3]);
                this.modeCombo.addItem(FwiPanel.ParameterPanel.strings[7]);
                this.modeCombo.addItem(FwiPanel.ParameterPanel.strings[0]);
                this.modeCombo.addItem(FwiPanel.ParameterPanel.strings[2]);
                this.modeCombo.setSelectedIndex(0);
                this.modeCombo.addItemListener(this);
                this.valueCombo.addItemListener(this);
                this.valueField.addActionListener(this);
                this.valueField.setEnabled(this.modeCombo.getSelectedIndex() == 3);
                this.valueCombo.setEnabled(this.modeCombo.getSelectedIndex() == 1 || this.modeCombo.getSelectedIndex() == 2);
                LinearLayoutWidget buttons = this.createHorizontal(0, null, 0);
                buttons.addComponent(this.basemapCheckBox, 0);
                this.basemapCheckBox.addActionListener(this);
                buttons.addComponent(this.overlayCheckBox, 0);
                this.overlayCheckBox.addActionListener(this);
                this.updateButton = buttons.createButton(FwiPanel.ParameterPanel.strings[4], this, 0);
                buttons.addStretch(10);
                Tools_FontChanger.changeSizeOfFont(line, -2, null, true);
                Tools_FontChanger.changeSizeOfFont(buttons, -2, null, true);
                this.plotPanel = new MapView(true);
                this.plotPanel.setPanEnabled(true, true);
                this.plotPanel.setZoomEnabled(true, true);
                this.addComponent(this.plotPanel, 10);
            } catch (Exception e) {
                ExceptionMonitor.add(e);
            }

        }

        public void refreshValues() {
            int cur_mode = FwiPanel.getMode();
            try {
                FwiModel panel = RefractionContext.getInstance().fwiModel();
                this.valueCombo.removeAllItems();
                if (panel == null) {
                    return;
                }

                for(int z = 0; z < panel.nz(); ++z) {
                    double value = panel.origin() + (double)z * panel.interval();
                    this.valueCombo.addItem(Double.toString(value));
                    if (cur_mode != 0) {
                        return;
                    }
                }

                this.valueCombo.setSelectedIndex(0);
            } catch (Exception e) {
                ExceptionMonitor.add(e);
            }

        }

        public void refreshOverlay() {
            try {
                FwiModel panel = RefractionContext.getInstance().fwiModel();
                PlotCanvas plotCanvas = this.plotPanel.getCanvas();
                plotCanvas.clearPaintables();
                if (panel == null) {
                    plotCanvas.refresh();
                    return;
                }

                SurveyGrid selection = null;
                if (this.modeCombo.getSelectedIndex() == 0) {
                    selection = panel.overviewGrid();
                }

                int index;
                if (this.modeCombo.getSelectedIndex() == 1) {
                    index = this.valueCombo.getSelectedIndex();
                    selection = panel.modelSlice(index);
                }

                if (this.modeCombo.getSelectedIndex() == 2) {
                    index = this.valueCombo.getSelectedIndex();
                    selection = panel.gradientSlice(index);
                }

                if (this.modeCombo.getSelectedIndex() == 3) {
                    float time = (float)Tools_Widget.extractDouble(this.valueField, 0.0, 0.0, 100000.0);
                    selection = panel.timeSlice(time);
                }

                if (selection != null) {
                    selection.highlighted = true;
                    plotCanvas.addPaintable(selection, 0);
                }

                if (this.overlayCheckBox.isSelected()) {
                    try {
                        plotCanvas.addPaintable(DatabaseNameChecker.loadLayer(strings[10]), 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (this.basemapCheckBox.isSelected()) {
                    try {
                        plotCanvas.addPaintable(DatabaseNameChecker.loadLayer(strings[5]), 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                plotCanvas.getLayers().setRenderMode(CanvasLayers.RenderMode.Basemap);
                plotCanvas.refresh();
            } catch (Exception e) {
                ExceptionMonitor.add(e);
            }

        }

        @Override
        public void itemStateChanged(ItemEvent ev) {
            try {
                if (this.updating) {
                    return;
                }

                this.valueField.setEnabled(this.modeCombo.getSelectedIndex() == 3);
                this.valueCombo.setEnabled(this.modeCombo.getSelectedIndex() == 1 || this.modeCombo.getSelectedIndex() == 2);
                if (ev.getSource() == this.modeCombo) {
                    this.refreshOverlay();
                }

                if (ev.getSource() == this.valueCombo) {
                    this.refreshOverlay();
                }
            } catch (Exception e) {
                ExceptionMonitor.add(e);
            }

        }

        @Override
        public void actionPerformed(ActionEvent ev) {
            try {
                this.refreshOverlay();
            } catch (Exception e) {
                ExceptionMonitor.add(e);
            }

        }

        static {
            String[] table = new String[11]; java.util.Arrays.fill(table, "");
            int count = 0;
            // the table is packed in two segments of length-prefixed, xor-masked chunks
            String data = "";
            int chunkLength = '\u001f';
            int key = 51;
            int pos = 0;
            boolean lastSegment = false;
            while (data.length() > 0) {
                char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
                for (int index = 0; index < chars.length; index++) {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 90;
                            break;
                        case 1:
                            mask = 69;
                            break;
                        case 2:
                            mask = 97;
                            break;
                        case 3:
                            mask = 86;
                            break;
                        case 4:
                            mask = 108;
                            break;
                        case 5:
                            mask = 45;
                            break;
                        default:
                            mask = 15;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                }
                table[count++] = new String(chars).intern();
                pos += chunkLength;
                if (pos < data.length()) {
                    chunkLength = data.charAt(pos);
                    pos++;
                } else if (lastSegment) {
                    break;
                } else {
                    lastSegment = true;
                    data = "";
                    chunkLength = '\u000e';
                    key = 42;
                    pos = 0;
                }
            }
            strings = table;
        }
    }
}
