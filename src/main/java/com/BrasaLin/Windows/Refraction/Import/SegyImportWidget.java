package com.BrasaLin.Windows.Refraction.Import;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Geometry.TableParser;
import com.SoldeBex.Plugins.PluginManager;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.HeaderTableModel;
import com.BrasaLin.Data.TableAbstractModel;
import com.BrasaLin.Windows.Java2D.CanvasLayers;
import com.BrasaLin.Windows.Java2D.MapView;
import com.BrasaLin.Windows.Java2D.Paintables.DataSeriesPaintable;
import com.BrasaLin.Windows.Shared.AbstractTablePanel;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

public class SegyImportWidget extends LinearLayoutWidget implements WizardPage, ActionListener, GenericObjectListener.Listener, ItemListener, FocusListener {

    protected JRadioButton shortLineButton = new JRadioButton("");
    protected JRadioButton longLineButton = new JRadioButton("");
    protected ButtonGroup lineLengthGroup = new ButtonGroup();
    protected com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyImportParameters parameters;
    protected LinearLayoutWidget panel;
    protected com.SoldeBex.Plugins.IPlugin activePlugin;
    protected JButton runButton;
    protected JProgressBar progressBar = new JProgressBar();
    protected JLabel statusLabel = new JLabel("", JLabel.CENTER);
    protected JTextField pathField = new JTextField(STRINGS[10]);
    protected JTable traceTable = new JTable();
    protected JTable receiverTable = new JTable();
    protected JTable shotConflictTable = new JTable();
    protected JTable receiverConflictTable = new JTable();
    protected AbstractTablePanel headerPanel = new AbstractTablePanel();
    protected MapView mapView;
    protected Table_Abstract traceHeaders;
    protected TableParser traceParser;
    protected Table_Abstract receiverHeaders;
    protected TableParser receiverParser;

    protected long bytesRead = 0;
    protected long totalBytes = 0;

    private static final String[] STRINGS;

    // Decodes the packed string table used throughout this widget.
    static {
        String[] decoded = new String[31]; java.util.Arrays.fill(decoded, "");
        int index = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\n';
        int offset = -1;
        outer: while (true) {
            int key = 80;
            offset++;
            String chunk = packed.substring(offset, Math.min(offset + chunkLength, packed.length()));
            int pass = -1;
            while (true) {
                int currentPass = pass;
                int passCopy = pass;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                char[] buffer = chars;
                int currentKey = key;
                int position = 0;
                while (true) {
                    int countCopy = charCount;
                    char[] bufferCopy = buffer;
                    int keyCopy = currentKey;
                    charCount = countCopy;
                    if (countCopy <= position) {
                        String value = new String(buffer).intern();
                        int countAtEnd = charCount;
                        switch (currentPass) {
                            case 0:
                                decoded[index++] = value;
                                if ((offset += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(offset);
                                    break;
                                }
                                STRINGS = decoded;
                                break outer;
                            default:
                                decoded[index++] = value;
                                if ((offset += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(offset);
                                    continue outer;
                                }
                                packed = "";
                                packedLength = "".length();
                                chunkLength = '\u0006';
                                offset = -1;
                                break;
                        }
                        key = 39;
                        offset++;
                        chunk = packed.substring(offset, Math.min(offset + chunkLength, packed.length()));
                        pass = 0;
                        break;
                    }
                    char[] target = buffer;
                    int xorKey = currentKey;
                    int charIndex = position;
                    char original = target[charIndex];
                    int mask;
                    switch (position % 7) {
                        case 0:
                            mask = 86;
                            break;
                        case 1:
                            mask = 7;
                            break;
                        case 2:
                            mask = 30;
                            break;
                        case 3:
                            mask = 104;
                            break;
                        case 4:
                            mask = 62;
                            break;
                        case 5:
                            mask = 6;
                            break;
                        default:
                            mask = 27;
                            break;
                    }
                    target[charIndex] = (char) (original ^ (xorKey ^ mask));
                    position++;
                }
            }
        }
    }

    public SegyImportWidget(com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyImportParameters parameters) {
        super(Direction.Vertical, 3, null);
        try {
            this.parameters = parameters;

            JLabel firstNote = new JLabel(STRINGS[6]);
            JLabel secondNote = new JLabel(STRINGS[23]);
            JLabel thirdNote = new JLabel(STRINGS[4]);
            firstNote.setForeground(Color.blue);
            secondNote.setForeground(Color.blue);
            thirdNote.setForeground(Color.blue);
            addComponent(firstNote, 0);
            addComponent(secondNote, 0);
            addComponent(thirdNote, 0);
            addComponent(shortLineButton, 0);
            addComponent(longLineButton, 0);
            lineLengthGroup.add(shortLineButton);
            lineLengthGroup.add(longLineButton);
            shortLineButton.setSelected(true);
            shortLineButton.addItemListener(this);
            longLineButton.addItemListener(this);


            addComponent(buildPanel(), 0);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void actionPerformed(ActionEvent e) {
        try {
            if (e.getSource() == runButton) {
                runImport();
            } else {
                handleGenericObjectListener(null, null);
            }
        } catch (Exception ee) {
            ExceptionMonitor.add(ee);
        }
    }

    public void handleGenericObjectListener(Object source, Object parameters) {
    }

    @Override
    public void saveSettings() {
        try {
            if (shortLineButton.isSelected()) {
                SharedApplicationData.singleton().setLineNumberLength(3);
            } else {
                SharedApplicationData.singleton().setLineNumberLength(4);
            }

            if (headerPanel.getTable().isEditing()) {
                headerPanel.getTable().getCellEditor().stopCellEditing();
            }
            applyHeaderEdits();
        } catch (Exception ee) {
            ExceptionMonitor.add(ee);
        }
    }


    @Override
    public void refreshPage() {
        try {
            this.isPageValid();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public boolean isPageValid() {
        return true;
    }

    @Override
    public void updateVisibility() {
    }

    @Override
    public GenericObjectListener getListener() {
        return null;
    }

    @Override
    public void itemStateChanged(ItemEvent itemEvent) {
        try {
            if (shortLineButton.isSelected()) {
                SharedApplicationData.singleton().setLineNumberLength(3);
            } else {
                SharedApplicationData.singleton().setLineNumberLength(4);
            }
            if (traceHeaders == null) {
                return;
            }
            if (receiverHeaders != null) {
                this.applyLineNumbers();
            }
        } catch (Exception ee) {
            ExceptionMonitor.add(ee);
        }
    }


    protected JComponent buildPanel() {
        LinearLayoutWidget result = null;
        try {
            result = LinearLayoutWidget.vert(0, null);
            LinearLayoutWidget buttonRow = result.createHorizontal(3, null, 0);
            runButton = buttonRow.createButton(STRINGS[3], this, 0);
            buttonRow.addComponent(progressBar, 4);
            buttonRow.addComponent(statusLabel, 12);
            progressBar.setMaximum(1000);
            progressBar.setMinimum(0);

            JTabbedPane tabPane = new JTabbedPane();
            tabPane.addTab(STRINGS[22], new JScrollPane(traceTable));
            traceTable.setGridColor(Color.BLACK);
            traceTable.setShowGrid(true);
            tabPane.addTab(STRINGS[24], new JScrollPane(receiverTable));
            receiverTable.setGridColor(Color.BLACK);
            receiverTable.setShowGrid(true);
            tabPane.addTab(STRINGS[14], new JScrollPane(shotConflictTable));
            shotConflictTable.setGridColor(Color.BLACK);
            shotConflictTable.setShowGrid(true);
            tabPane.addTab(STRINGS[16], new JScrollPane(receiverConflictTable));
            receiverConflictTable.setGridColor(Color.BLACK);
            receiverConflictTable.setShowGrid(true);
            mapView = new MapView(false);
            mapView.setAxesVisible(true, true);
            tabPane.addTab(STRINGS[12], mapView);
            tabPane.addTab(STRINGS[5], new JScrollPane(headerPanel));
            headerPanel.getTable().setGridColor(Color.BLACK);
            headerPanel.getTable().setShowGrid(true);

            result.addComponent(tabPane, 10);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
        return result;
    }

    protected void runImport() {
        try {
            traceTable.setModel(new DefaultTableModel());
            receiverTable.setModel(new DefaultTableModel());
            shotConflictTable.setModel(new DefaultTableModel());
            receiverConflictTable.setModel(new DefaultTableModel());

            headerPanel.getTable().setModel(new DefaultTableModel());
            progressBar.setValue(0);
            traceHeaders = new Table_Memory();
            traceHeaders.setName(STRINGS[7]);
            traceParser = new TableParser(traceHeaders);
            receiverHeaders = new Table_Memory();
            receiverHeaders.setName(STRINGS[2]);
            receiverParser = new TableParser(receiverHeaders);
            ArrayList<String> keywordsWorking = new ArrayList<String>();
            totalBytes = 0;
            bytesRead = 0;

            statusLabel.setForeground(Color.RED);
            for (String keyword : parameters.keywords) {
                if (PluginManager.singleton().currentPlugin().quickCheckFile(keyword)) {
                    keywordsWorking.add(keyword);
                }
            }

            for (String keyword : keywordsWorking) {
                long check = (receiverParser.totalConflicts() + traceParser.totalConflicts());
                if (check < 100000) {
                    readDataset(keyword);
                }
            }
            progressBar.setValue(0);
            if ((traceParser.totalConflicts() + receiverParser.totalConflicts()) < 1) {
                statusLabel.setForeground(Color.BLUE);
                statusLabel.setText(String.format(STRINGS[19], traceHeaders.row_count(), receiverHeaders.row_count(), (int) bytesRead));
            } else {
                statusLabel.setForeground(Color.RED);
                statusLabel.setText(STRINGS[8]);
            }
            Table_Memory dict = PluginManager.singleton().currentPlugin().getHeaderTable();

            TableAbstractModel traceModel = new TableAbstractModel(traceHeaders);
            traceTable.setModel(traceModel);
            TableAbstractModel receiverModel = new TableAbstractModel(receiverHeaders);
            receiverTable.setModel(receiverModel);
            TableAbstractModel conflictModel = new TableAbstractModel(traceParser.createSimpleTable());
            shotConflictTable.setModel(conflictModel);
            conflictModel = new TableAbstractModel(receiverParser.createSimpleTable());
            receiverConflictTable.setModel(conflictModel);

            JComboBox combo = new JComboBox();
            combo.addItem(STRINGS[9]);
            combo.addItem(STRINGS[1]);
            combo.addItem(STRINGS[28]);

            HeaderTableModel rfModel = new HeaderTableModel(dict);
            headerPanel.getTable().setModel(rfModel);

            List<String> allowedValues = new ArrayList<String>();
            allowedValues.add(STRINGS[9]);
            allowedValues.add(STRINGS[1]);
            allowedValues.add(STRINGS[20]);
            HeaderTableModel.CellEditor editor = rfModel.createCellEditor(allowedValues);
            HeaderTableModel.CellRenderer renderer = rfModel.createCellRenderer();
            headerPanel.getTable().getColumnModel().getColumn(1).setCellEditor(editor);
            headerPanel.getTable().getColumnModel().getColumn(1).setCellRenderer(renderer);
            rfModel.setColumnEditable(1, true);
            rfModel.setColumnEditable(2, true);
            for (int i = 0; i < rfModel.getRowCount(); i++) {
                String val1 = (String) rfModel.getValueAt(i, 2);
                if (val1.length() > 1) {
                    rfModel.setRowEnabled(i, false);
                }
            }
            rfModel.setColumnEditable(0, false);
            headerPanel.setColumnWidth(0, 300);
            headerPanel.setColumnWidth(1, 300);
            headerPanel.setColumnWidth(2, 300);
            PluginManager.singleton().currentPlugin().resetTrackers();
            this.buildMap();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void readDataset(String path) {
        try {
            PluginManager.singleton().currentPlugin().openDataset(path);
            if (!PluginManager.singleton().currentPlugin().populateDictionary(parameters.ignoreHeaders)) {
                PluginManager.singleton().currentPlugin().closeDataset(path);
                return;
            }

            Ensemble traceData = new Ensemble(PluginManager.singleton().currentPlugin().getDictionary().createExactCopy());

            long check = 0;
            check = (receiverParser.totalConflicts() + traceParser.totalConflicts());
            while ((bytesRead < 10000) && (check < 100000)) {
                long eRead = PluginManager.singleton().currentPlugin().readEnsemble(traceData);
                Tools_Ensemble.setHeaderValue(traceData, STRINGS[20], STRINGS[29], 0, 1, 0);
                Tools_Ensemble.setHeaderLong(traceData, STRINGS[20], STRINGS[15], 0, 1L, 1L);
                traceParser.handleEnsemble(traceData);
                receiverParser.handleEnsemble(traceData);
                check = (receiverParser.totalConflicts() + traceParser.totalConflicts());
                bytesRead += eRead;
                double check2 = ((double) bytesRead) * 1000;
                check2 /= ((double) totalBytes);
                progressBar.setValue((int) check2);
                progressBar.paintImmediately(0, 0, 1000, 40);
            }
            PluginManager.singleton().currentPlugin().closeDataset(path);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    protected void buildMap() {
        try {
            mapView.getCanvas().clearPaintables();

            mapView.setTitle(STRINGS[13]);
            DataSeriesPaintable dSeries = new DataSeriesPaintable();
            dSeries.setTable(receiverHeaders);
            dSeries.setTitle(STRINGS[11]);
            dSeries.visible = true;
            dSeries.symbolSize = 3;
            dSeries.symbol = Java2D_PointSymbol.Plus;
            dSeries.setXColumn(STRINGS[30]);
            dSeries.setYColumn(STRINGS[21]);

            mapView.getCanvas().addPaintable(dSeries, -9999);
            dSeries = new DataSeriesPaintable();
            dSeries.setTable(traceHeaders);
            dSeries.setTitle(STRINGS[11]);
            dSeries.visible = true;
            dSeries.symbolSize = 3;
            dSeries.symbol = Java2D_PointSymbol.X;
            dSeries.setXColumn(STRINGS[17]);
            dSeries.setYColumn(STRINGS[25]);

            mapView.getCanvas().addPaintable(dSeries, -9999);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

        try {
            mapView.getCanvas().getLayers().setRenderMode(CanvasLayers.RenderMode.Basemap);
            mapView.getCanvas().refresh();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void applyLineNumbers() {
        try {
            int sll = SharedApplicationData.singleton().lineNumberLength();
            if (PluginManager.singleton().currentPlugin().getIndexShotLine() >= 0) {
                int iIndex1 = traceHeaders.column_indexOfColumn(STRINGS[26]);
                int iIndex2 = traceHeaders.column_indexOfColumn(STRINGS[27]);

                for (int iRow = 0; iRow < traceHeaders.row_count(); iRow++) {
                    int theData = traceHeaders.getInt(iRow, iIndex1);
                    String valueString = Integer.toString(theData);
                    valueString = valueString.substring(0, sll);
                    int value = Integer.parseInt(valueString);
                    try {
                        traceHeaders.putInt(iRow, iIndex2, value);
                    } catch (Exception e) {
                        throw e;
                    }
                }
            }
            if (PluginManager.singleton().currentPlugin().getIndexReceiverLine() >= 0) {
                int iIndex1 = receiverHeaders.column_indexOfColumn(STRINGS[18]);
                int iIndex2 = receiverHeaders.column_indexOfColumn(STRINGS[0]);

                for (int iRow = 0; iRow < receiverHeaders.row_count(); iRow++) {
                    int theData = receiverHeaders.getInt(iRow, iIndex1);
                    String valueString = Integer.toString(theData);
                    valueString = valueString.substring(0, sll);
                    int value = Integer.parseInt(valueString);
                    try {
                        receiverHeaders.putInt(iRow, iIndex2, value);
                    } catch (Exception e) {
                        throw e;
                    }
                }
            }
            traceTable.setModel(new TableAbstractModel(traceHeaders));
            receiverTable.setModel(new TableAbstractModel(receiverHeaders));
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void applyHeaderEdits() {
        try {
            TableModel model1 = headerPanel.getTable().getModel();
            if (model1 instanceof HeaderTableModel) {
                HeaderTableModel model = (HeaderTableModel) model1;
                Table_Abstract table = model.getTable();
                for (int row = 0; row < table.row_count(); row++) {
                    String type = table.getString(row, 1);
                    if (type.equalsIgnoreCase(STRINGS[9])
                            || type.equalsIgnoreCase(STRINGS[1])
                            || type.equalsIgnoreCase(STRINGS[20])) {
                        String value = table.getString(row, 2);
                        String name = table.getString(row, 0);
                        if (value.length() > 1) {
                            if (!PluginManager.singleton().currentPlugin().getDictionary().containsEntry(type, value)) {
                                PluginManager.singleton().currentPlugin().addAdditionalHeader(type, name, value);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void focusGained(FocusEvent focusEvent) {
    }

    @Override
    public void focusLost(FocusEvent focusEvent) {
        try {
            if (focusEvent.getSource() == headerPanel) {
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
}
