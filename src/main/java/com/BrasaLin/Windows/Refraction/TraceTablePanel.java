package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTable_Wrapper;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.Export.TraceTableTextExporter;
import com.BrasaLin.Action.Import.TraceTableCsvImport;
import com.BrasaLin.Action.JDBC.TraceTableColumnUpdateAction;
import com.BrasaLin.Data.TraceTable.TraceTableModel;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.JDBC.SqlEditDialog;
import com.BrasaLin.Windows.Shared.AbstractTablePanel;
import com.BrasaLin.Windows.Shared.CommandBar;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.table.DefaultTableModel;

public class TraceTablePanel extends LinearLayoutWidget implements ActionListener, CommandBar.CommandListener, Messenger.Listener, ApplicationFrame {
    protected AbstractTablePanel tablePane;
    protected JButton viewButton;
    protected JButton reloadButton;
    protected JButton connectButton;
    protected JButton geometryButton;
    protected JTextField rowField = new JTextField("");
    protected JProgressBar progressBar = new JProgressBar();
    protected JCheckBox autoCheckBox;
    protected CommandBar commandBar;
    protected String exportCommand;
    protected String importCommand;
    protected String reconnectCommand;
    protected String loadCommand;
    protected Timer refreshTimer;
    protected FillColumnDialog viewFrame;
    private static final String[] strings;

    static {
        String[] decoded = new String[26]; java.util.Arrays.fill(decoded, "");
        int count = unpack("", '\u0003', 94, decoded, 0);
        unpack("", '\u0006', 31, decoded, count);
        strings = decoded;
    }

    // Splits a length-prefixed block into its parts and XOR-decodes each part
    private static int unpack(String block, int firstLength, int key, String[] target, int count) {
        int partLength = firstLength;
        int position = 0;
        while (true) {
            char[] chars = block.substring(position, Math.min(position + partLength, block.length())).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 124;
                        break;
                    case 1:
                        mask = 78;
                        break;
                    case 2:
                        mask = 77;
                        break;
                    case 3:
                        mask = 55;
                        break;
                    case 4:
                        mask = 58;
                        break;
                    case 5:
                        mask = 115;
                        break;
                    default:
                        mask = 27;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            target[count++] = new String(chars).intern();
            position += partLength;
            if (position >= block.length()) {
                return count;
            }
            partLength = block.charAt(position);
            position++;
        }
    }

    @Override
    public String getTitle()  {return strings[25];}
    @Override
    public String getIconName() {return strings[10];}
    @Override
    public String getTooltip() {return strings[19];}
    @Override
    public boolean isClosable() {return true;}

    public TraceTablePanel() {
        super(Direction.Vertical, 3, null);

        autoCheckBox = new JCheckBox(strings[12]);
        exportCommand = strings[16];
        importCommand = strings[6];
        reconnectCommand = strings[13];
        loadCommand = strings[3];
        refreshTimer = new Timer(3600000, this); //once an hour

        try {
            LinearLayoutWidget toolBarLayout = createLinearLayoutWidget(Direction.Horizontal, 3, null, 0);
            reloadButton = toolBarLayout.createButton(strings[7], this, 0);
            connectButton = toolBarLayout.createButton(strings[1], this, 0);
            connectButton.setToolTipText(strings[17]);
            geometryButton = toolBarLayout.createButton(strings[8], this, 0);
            viewButton = toolBarLayout.createButton(strings[15], this, 0);
            toolBarLayout.createLabel(strings[22], 4, 0);
            toolBarLayout.addComponent(rowField, 2);
            rowField.addActionListener(this);
            toolBarLayout.addStretch(10);

            commandBar = new CommandBar(null, strings[11], this);
            commandBar.addCommand(reconnectCommand);
            commandBar.addCommand(loadCommand);
            commandBar.addCommand(exportCommand);
            commandBar.addCommand(importCommand);
            toolBarLayout.addComponent(commandBar, 0);

            autoCheckBox.setSelected(false);
            toolBarLayout.addComponent(autoCheckBox, 0);

            tablePane = new AbstractTablePanel();
            addComponent(tablePane, 10);

            reloadTable();
            Messenger.singleton().addListener(this);
            refreshTimer.start();
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }

    public void handleMessenger(Messenger.Message message, Object arg1, Object arg2) {
        try {
            if (message==Messenger.Message.PickColumnAdded || message==Messenger.Message.TraceTableReloaded) {
                reloadTable();
            }
            else if (message==Messenger.Message.PicksChanged) {
                if (tablePane.getTable().getModel() == null) {
                    reloadTable();
                }
                else {
                    if (tablePane.getTable().getModel() instanceof TraceTableModel) {
                        TraceTableModel model = (TraceTableModel)tablePane.getTable().getModel();
                        model.fireTableDataChanged();
                    }
                }
            }
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }

    @Override
    public void onCommand(CommandBar commandBar, String comtmmand) {
        try {
            RefractionContext.getInstance();
            if (comtmmand.equalsIgnoreCase(reconnectCommand)) {
                RefractionContext.getInstance().reconnect();
                JOptionPane.showMessageDialog(this, strings[20]);
            }

            if (comtmmand.equalsIgnoreCase(loadCommand)) {
                if (RefractionContext.getInstance().hasUnsavedChanges()) {
                    JOptionPane.showMessageDialog(this, strings[14]);
                } else {
                    JOptionPane.showMessageDialog(this, strings[9], strings[21], JOptionPane.ERROR_MESSAGE);
                }

                reloadTable();
            }

            if (comtmmand.equalsIgnoreCase(exportCommand)) {
                TraceTableTextExporter action = new TraceTableTextExporter();
                action.parameters.string_put(strings[18], strings[5]);
                RefractionContext.getInstance().runAction(action);
            }

            if (comtmmand.equalsIgnoreCase(importCommand)) {
                TraceTableCsvImport action = new TraceTableCsvImport();
                action.parameters.string_put(strings[2], strings[24]);
                RefractionContext.getInstance().runAction(action);
            }
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }

    protected void scrollToRow() {
        try {
            RefractionContext.getInstance();
            int row = Tools_Widget.extractInteger(rowField, 0, 0, 1000000000);
            JTable table = tablePane.getTable();
            Rectangle rect = table.getCellRect(row, 0, true);
            table.scrollRectToVisible(rect);
        } catch (Exception ex) {}
    }

    protected void reloadTable() {
        try {
            tablePane.getTable().setModel(new DefaultTableModel()); //in case error
            RefractionContext context = RefractionContext.getInstance();
            ITraceTable_Wrapper wrapper = context.getTraceTableWrapper();
            ITraceTable traceTable = wrapper.traceTable();
            TraceTableModel traceTableModel = new TraceTableModel(traceTable);
            tablePane.getTable().setModel(traceTableModel);
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }

    protected void showGeometry() {
        try {
            SharedApplicationData.singleton().getComponentManager().showComponent(GeometryPanel.class.getName(), strings[8], strings[8], false);
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        try {
            if (event.getSource() == refreshTimer) {
                if (autoCheckBox.isSelected()) {
                    RefractionContext.getInstance().reconnect();
                }
            }
            else if (event.getSource() == rowField) {
                scrollToRow();
            }
            else if (event.getSource() == geometryButton) {
                showGeometry();
            }
            else if (event.getSource() == viewButton) {
                if (viewFrame == null) {
                    viewFrame = new FillColumnDialog();
                }
                viewFrame.open();
                reloadTable();
            }
            else if (event.getSource() == connectButton) {
                SqlEditDialog dialog = new SqlEditDialog(strings[4], null, strings[23], null);
                if (dialog.accepted) {
                    String outputChannel = dialog.resultText;
                    TraceTableColumnUpdateAction action = new TraceTableColumnUpdateAction();
                    action.parameters.string_put(strings[0], outputChannel);
                    RefractionContext.getInstance().runAction(action);
                }
            }
            else if (event.getSource() == reloadButton) {
                reloadTable();
            }
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }

}
