package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TraceTable.TraceTableFunction;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.AxisRangePanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class TraceFilterDialog extends JDialog implements ActionListener, ItemListener, ITraceTableScannerMonitor
{
    private static final String[] STRINGS;

    static
    {
        // Decodes the encoded string table used by this dialog.
        String[] decoded = new String[38]; java.util.Arrays.fill(decoded, "");
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0006';
        int position = -1;
        outer:
        while (true)
        {
            int key = 65;
            position++;
            String chunk = data.substring(position, Math.min(position + chunkLength, data.length()));
            int stage = -1;
            while (true)
            {
                char[] chars = chunk.toCharArray();
                for (int index = 0; index < chars.length; index++)
                {
                    int mask;
                    switch (index % 7)
                    {
                        case 0:
                            mask = 107;
                            break;
                        case 1:
                            mask = 39;
                            break;
                        case 2:
                            mask = 94;
                            break;
                        case 3:
                            mask = 48;
                            break;
                        case 4:
                            mask = 104;
                            break;
                        case 5:
                            mask = 95;
                            break;
                        default:
                            mask = 95;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                }
                String value = new String(chars).intern();
                switch (stage)
                {
                    case 0:
                        decoded[count++] = value;
                        if ((position += chunkLength) < dataLength)
                        {
                            chunkLength = data.charAt(position);
                            break;
                        }
                        STRINGS = decoded;
                        break outer;
                    default:
                        decoded[count++] = value;
                        if ((position += chunkLength) < dataLength)
                        {
                            chunkLength = data.charAt(position);
                            continue outer;
                        }
                        data = "";
                        dataLength = "".length();
                        chunkLength = '\n';
                        position = -1;
                        break;
                }
                key = 44;
                position++;
                chunk = data.substring(position, Math.min(position + chunkLength, data.length()));
                stage = 0;
            }
        }
    }

    protected ArrayList<FilterRow> rows = new ArrayList<FilterRow>();
    protected JButton runButton = new JButton(STRINGS[20]);
    protected JButton cancelButton = new JButton(STRINGS[33]);
    protected JRadioButton fullColumnsRadio = new JRadioButton(STRINGS[1]);
    protected JRadioButton selectedColumnsRadio = new JRadioButton(STRINGS[9]);
    protected ButtonGroup radioGroup = new ButtonGroup();
    protected ComboStringListWrapper columnList = new ComboStringListWrapper();
    protected AxisRangePanel optionsPanel = new AxisRangePanel();
    protected JCheckBox optionCheckBox = new JCheckBox(STRINGS[6]);
    protected JTextField minValueField = new JTextField("");
    protected JTextField maxValueField = new JTextField(STRINGS[25]);
    protected JProgressBar progressBar = new JProgressBar();
    public boolean completed = false;
    protected boolean simpleMode;

    protected DatabaseConnection getConnection()
    {
        try
        {
            return RefractionContext.getInstance().getDatabase();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    protected void refreshColumnLists()
    {
        try
        {
            ArrayList<String> secondSourceColumns = getConnection().listColumnNames(STRINGS[22]);
            ArrayList<String> firstSourceColumns = getConnection().listColumnNames(STRINGS[18]);
            ArrayList<String> modes = new ArrayList<>();
            modes.add(STRINGS[28]);


            for (FilterRow row : rows)
            {
                if (row.operatorCombo.getSelectedIndex() == 0)
                {
                    row.columnCombo.setStringArray(firstSourceColumns);
                }
                else if (row.operatorCombo.getSelectedIndex() == 1)
                {
                    row.columnCombo.setStringArray(secondSourceColumns);
                }
                else
                {
                    row.columnCombo.setStringArray(modes);
                }
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    protected class FilterRow
    {
        private static final String[] ROW_STRINGS;

        static
        {
            // Decodes the encoded string table used by the filter rows.
            String[] decoded = new String[8]; java.util.Arrays.fill(decoded, "");
            int count = 0;
            String data = "";
            int dataLength = "".length();
            char chunkLength = '\u0005';
            int position = -1;
            outer:
            while (true)
            {
                int key = 15;
                position++;
                String chunk = data.substring(position, Math.min(position + chunkLength, data.length()));
                int stage = -1;
                while (true)
                {
                    char[] chars = chunk.toCharArray();
                    for (int index = 0; index < chars.length; index++)
                    {
                        int mask;
                        switch (index % 7)
                        {
                            case 0:
                                mask = 89;
                                break;
                            case 1:
                                mask = 126;
                                break;
                            case 2:
                                mask = 88;
                                break;
                            case 3:
                                mask = 53;
                                break;
                            case 4:
                                mask = 27;
                                break;
                            case 5:
                                mask = 119;
                                break;
                            default:
                                mask = 88;
                                break;
                        }
                        chars[index] = (char) (chars[index] ^ (key ^ mask));
                    }
                    String value = new String(chars).intern();
                    switch (stage)
                    {
                        case 0:
                            decoded[count++] = value;
                            if ((position += chunkLength) < dataLength)
                            {
                                chunkLength = data.charAt(position);
                                break;
                            }
                            ROW_STRINGS = decoded;
                            break outer;
                        default:
                            decoded[count++] = value;
                            if ((position += chunkLength) < dataLength)
                            {
                                chunkLength = data.charAt(position);
                                continue outer;
                            }
                            data = "";
                            dataLength = "".length();
                            chunkLength = '\u0004';
                            position = -1;
                            break;
                    }
                    key = 95;
                    position++;
                    chunk = data.substring(position, Math.min(position + chunkLength, data.length()));
                    stage = 0;
                }
            }
        }

        public JCheckBox enabledCheckBox = new JCheckBox(ROW_STRINGS[7]);
        public JComboBox<String> operatorCombo = new JComboBox<>();
        public ComboStringListWrapper columnCombo = new ComboStringListWrapper();
        public JTextField lowerField = new JTextField("");
        public JTextField upperField = new JTextField(ROW_STRINGS[6]);

        public FilterRow()
        {
            operatorCombo.addItem(ROW_STRINGS[3]);
            operatorCombo.addItem(ROW_STRINGS[4]);
            operatorCombo.addItem(ROW_STRINGS[1]);
            operatorCombo.setSelectedIndex(0);
        }

        public double getLower()
        {
            return Tools_Widget.extractDouble(lowerField, 0.0, -1.0e30, 1.0e30);
        }

        public double getUpper()
        {
            return Tools_Widget.extractDouble(upperField, 0.0, -1.0e30, 1.0e30);
        }

        public String getColumnName()
        {
            try
            {
                return columnCombo.getSelectedString();
            }
            catch (Exception e)
            {
                ExceptionMonitor.add(e);
            }
            return null;
        }

        public String getOperator()
        {
            if (operatorCombo.getSelectedIndex() == 0)
            {
                return ROW_STRINGS[2];
            }
            else if (operatorCombo.getSelectedIndex() == 1)
            {
                return ROW_STRINGS[5];
            }
            return ROW_STRINGS[0];
        }
    }

    @Override
    public void itemStateChanged(ItemEvent itemEvent)
    {
        try
        {
            refreshColumnLists();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    protected void loadColumnNames()
    {
        try
        {
            ITraceTable traceTable = RefractionContext.getInstance().getTraceTableWrapper().traceTable();

            ArrayList<String> cols = null;
            if (selectedColumnsRadio.isSelected())
            {
                cols = traceTable.columns(STRINGS[5]);
            }
            else
            {
                cols = traceTable.columns();
            }
            columnList.setStringArray(cols);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    public void setMessage(String message)
    {

    }

    @Override
    public void setPercentDone(double percent)
    {
        try
        {
            percent = Math.max(percent, 0);
            percent = Math.min(percent, 99.99);
            progressBar.setValue((int) (percent * 10));
            progressBar.paintImmediately(0, 0, 500, 30);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    public void showDialog()
    {
        try
        {


            completed = false;
            loadColumnNames();
            optionsPanel.reset();
            refreshColumnLists();
            progressBar.setValue(0);
            setVisible(true);
            requestFocus();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    protected boolean canRun()
    {
        return true;
    }

    public TraceFilterDialog(boolean simpleMode)
    {
        try
        {
            this.simpleMode = simpleMode;
            this.getContentPane().setLayout(new BorderLayout());
            LinearLayoutWidget fillLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3,null);

            GridLayoutWidget gfieldLayout = fillLayout.createGridLayoutWidget(3,STRINGS[7], 0);
            gfieldLayout.addSimple(0, new JLabel(STRINGS[30]), columnList);
            columnList.setPreferredSelected(STRINGS[2]);

            if(!simpleMode)
            {
                LinearLayoutWidget radioPanel = fillLayout.createVertical(3,STRINGS[31], 0);
                radioGroup.add(selectedColumnsRadio);
                radioGroup.add(this.fullColumnsRadio);
                selectedColumnsRadio.addActionListener(this);
                this.fullColumnsRadio.addActionListener(this);
                radioPanel.addComponent(selectedColumnsRadio, 0);
                radioPanel.addComponent(this.fullColumnsRadio, 0);
                selectedColumnsRadio.setSelected(true);
            }

            if(simpleMode)
            {
                gfieldLayout = fillLayout.createGridLayoutWidget(3,STRINGS[23], 0);
                gfieldLayout.addSimple(0, new JLabel(STRINGS[14]), this.minValueField);
                gfieldLayout.addSimple(1, new JLabel(STRINGS[26]), this.maxValueField);
            }

            if(!simpleMode)
            {
                LinearLayoutWidget horzLayout = fillLayout.createVertical(3,STRINGS[13], 0);
                horzLayout.addComponent(optionCheckBox, 0);
                fillLayout.addComponent(optionsPanel, 0);


                GridLayoutWidget searchLayout = fillLayout.createGridLayoutWidget(2, STRINGS[10], 0);
                JLabel label = new JLabel(STRINGS[3]);
                label.setForeground(Color.blue);

                int currentRow = 0;
                searchLayout.addComponent(label, currentRow, 0, 1.0, 1.0, 1, 5);


                currentRow++;
                searchLayout.addComponent(new JLabel(STRINGS[21]), currentRow, 0, 1.0, 1.0);
                searchLayout.addComponent(new JLabel(STRINGS[4]), currentRow, 1, 1.0, 1.0);
                searchLayout.addComponent(new JLabel(STRINGS[11]), currentRow, 2, 1.0, 21.0);
                searchLayout.addComponent(new JLabel(STRINGS[27]), currentRow, 3, 1.0, 1.0);
                searchLayout.addComponent(new JLabel(STRINGS[19]), currentRow, 4, 1.0, 1.0);

                currentRow++;
                for (int row = 0; row < 4; row++)
                {
                    FilterRow filterRow = new FilterRow();
                    searchLayout.addComponent(filterRow.enabledCheckBox, currentRow, 0, 1.0, 1.0);
                    searchLayout.addComponent(filterRow.operatorCombo, currentRow, 1, 1.0, 1.0);
                    searchLayout.addComponent(filterRow.columnCombo, currentRow, 2, 1.0, 21.0);
                    searchLayout.addComponent(filterRow.lowerField, currentRow, 3, 1.0, 1.0);
                    searchLayout.addComponent(filterRow.upperField, currentRow, 4, 1.0, 1.0);
                    filterRow.operatorCombo.addItemListener(this);
                    rows.add(filterRow);
                    currentRow++;
                }
            }



            progressBar.setMaximum(1000);
            fillLayout.addComponent(progressBar, 0);
            fillLayout.addStretch(10);



            LinearLayoutWidget buttonPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3,null);
            buttonPanel.addComponent(runButton, 0);
            buttonPanel.addComponent(cancelButton, 0);
            runButton.addActionListener(this);
            cancelButton.addActionListener(this);
            buttonPanel.addStretch(10);

            getContentPane().add(fillLayout, STRINGS[37]);
            getContentPane().add(buttonPanel, STRINGS[15]);

            setModalityType(ModalityType.APPLICATION_MODAL);
            this.setDefaultCloseOperation(HIDE_ON_CLOSE);

            pack();
            setSize(this.getSize().width + 300, this.getSize().height);
            setTitle(STRINGS[35]);

            setLocationRelativeTo(null);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent)
    {
        try
        {
            if (actionEvent.getSource() == fullColumnsRadio || actionEvent.getSource() == selectedColumnsRadio)
            {
                loadColumnNames();
            }
            else if (actionEvent.getSource() == runButton)
            {
                ITraceTable traceTable = RefractionContext.getInstance().getTraceTableWrapper().traceTable();

                String functionName = columnList.getSelectedString();
                boolean isVoid = false;
                if(functionName.equalsIgnoreCase(STRINGS[34]))
                {
                    isVoid = true;
                }
                else if(functionName.equalsIgnoreCase(STRINGS[36]))
                {
                    isVoid = true;
                }
                else if(functionName.equalsIgnoreCase(STRINGS[17]))
                {
                    isVoid = true;
                }
                else if(functionName.equalsIgnoreCase(STRINGS[32]))
                {
                    isVoid = true;
                }
                else if(functionName.equalsIgnoreCase(STRINGS[0]))
                {
                    isVoid = true;
                }
                else if(functionName.equalsIgnoreCase(STRINGS[29]))
                {
                    isVoid = true;
                }

                if(isVoid )
                {

                    JOptionPane.showMessageDialog(null, STRINGS[16], STRINGS[24], JOptionPane.ERROR_MESSAGE);
                    return;
                }
                int result = JOptionPane.showConfirmDialog(TraceFilterDialog.this , STRINGS[8] + functionName + "", STRINGS[12], JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
                if (result != JOptionPane.OK_OPTION)
                {
                    return;
                }
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                TraceTableFunction trailerFunction = new TraceTableFunction();
                trailerFunction.nullValue = -9999.0F;
                trailerFunction.columnIndex = traceTable.column_indexOfColumn(functionName);
                trailerFunction.simpleMode = this.simpleMode;
                trailerFunction.lowerValue = Tools_Widget.extractDouble(minValueField, 0, 0, 40000);
                trailerFunction.upperValue = Tools_Widget.extractDouble(maxValueField, 20000, 0, 40000);
                trailerFunction.firstValue = optionsPanel.getStartValue();
                trailerFunction.secondValue = optionsPanel.getEndValue();
                trailerFunction.thirdValue = optionsPanel.getStepValue();
                trailerFunction.optionSelected = optionCheckBox.isSelected();

                for (FilterRow row : rows)
                {
                    if (row.enabledCheckBox.isSelected())
                    {
                        trailerFunction.addRange(row.getOperator(), row.getColumnName(), row.getLower(), row.getUpper());
                    }
                }
                trailerFunction.scan(traceTable, this);
                setCursor(Cursor.getDefaultCursor());
                progressBar.setValue(0);
                completed = true;
            }
            else if(actionEvent.getSource() == cancelButton)
            {
                this.dispose();
            }
        }
        catch (Exception e)
        {
            setCursor(Cursor.getDefaultCursor());
            ExceptionMonitor.add(e);
        }
    }
}
