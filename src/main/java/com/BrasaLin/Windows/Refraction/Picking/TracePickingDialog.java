package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TraceTable.AttenuationTraceColumn;
import com.BrasaLin.Data.TraceTable.TraceTableProcessor;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.RefractionManager;
import com.BrasaLin.Windows.Shared.AxisRangePanel;
import com.BrasaLin.Windows.Shared.MultiFieldDialog;

import java.awt.BorderLayout;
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
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Dialog that fills a trace table column by scanning the table.
 *
 */
public class TracePickingDialog extends JDialog implements ActionListener, ITraceTableScannerMonitor
{
	protected JButton addColumnButton = new JButton(STRINGS[57]);
	protected JButton sampleButton;
	protected JButton runButton = new JButton(STRINGS[0]);
	protected JButton closeButton = new JButton(STRINGS[55]);
	protected JRadioButton allRadio = new JRadioButton(STRINGS[16]);
	protected JRadioButton limitedRadio = new JRadioButton(STRINGS[47]);
	protected ButtonGroup radioGroup = new ButtonGroup();
	protected JCheckBox zeroOriginCheck = new JCheckBox(STRINGS[39]);
	protected JCheckBox reverseCheck = new JCheckBox(STRINGS[11]);
	protected AxisRangePanel axisRangePanel = new AxisRangePanel();
	protected JCheckBox appendCheck = new JCheckBox(STRINGS[32]);
	protected JTextField offsetField = new JTextField("");
	protected JCheckBox limitCheck = new JCheckBox(STRINGS[5]);
	protected JComboBox<String> limitCombo = new JComboBox<String>();
	protected ComboStringListWrapper xColumnList = new ComboStringListWrapper();
	protected ComboStringListWrapper yColumnList = new ComboStringListWrapper();
	protected JProgressBar progressBar = new JProgressBar();
	public boolean completed;
	
	protected ArrayList<RangeRow> rangeRows;
	protected static TracePickingDialog instance;

    protected ArrayList<String> dbColumnNames;
    protected ArrayList<String> dbKeyNames;
    protected ArrayList<String> columnsWithNone;
    protected ArrayList<String> columnNames;

    MultiFieldDialog parameterDialog;
	
	public static TracePickingDialog getInstance()
	{
		try
		{
			if (instance == null)
				instance = new TracePickingDialog();
			return instance;
		}
		catch (Exception ex)
		{
            ex.printStackTrace();
		}
		return null;
	}

	protected ColumnNameDialog pickingTool;
	protected boolean needsRefresh;

	private static final String[] STRINGS;

	// Decodes the string table used by this class.
	static
	{
		String[] decoded = new String[58]; java.util.Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char partLength = '\u000b';
		int position = -1;
		outer:
		while (data.length() > 0)
		{
			int key = 49;
			position++;
			String part = data.substring(position, position + partLength);
			int stage = -1;
			while (true)
			{
				char[] chars = part.toCharArray();
				for (int index = 0; index < chars.length; index++)
				{
					int mask;
					switch (index % 7)
					{
						case 0:
							mask = 3;
							break;
						case 1:
							mask = 79;
							break;
						case 2:
							mask = 71;
							break;
						case 3:
							mask = 116;
							break;
						case 4:
							mask = 31;
							break;
						case 5:
							mask = 10;
							break;
						default:
							mask = 27;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
				}
				String value = new String(chars).intern();
				if (stage == 0)
				{
					decoded[count++] = value;
					if ((position += partLength) >= dataLength)
						break outer;
					partLength = data.charAt(position);
				}
				else
				{
					decoded[count++] = value;
					if ((position += partLength) < dataLength)
					{
						partLength = data.charAt(position);
						continue outer;
					}
					data = "";
					dataLength = "".length();
					partLength = '\b';
					position = -1;
				}
				key = 72;
				position++;
				part = data.substring(position, position + partLength);
				stage = 0;
			}
		}
		STRINGS = decoded;
		instance = null;
	}

	protected TracePickingDialog()
	{
		try
		{
			completed = false;

			rangeRows = new ArrayList<RangeRow>();
			columnNames = new ArrayList<String>();
			pickingTool = new ColumnNameDialog();
			
			needsRefresh = false;
			
			this.getContentPane().setLayout(new BorderLayout());
			
			LinearLayoutWidget mainCol = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			
			GridLayoutWidget grid = mainCol.createGridLayoutWidget(3, STRINGS[24], 0);
			grid.addSimple(0, new JLabel(STRINGS[17]), xColumnList); 
			grid.addSimple(1, new JLabel(STRINGS[48]), yColumnList); 
			
			xColumnList.setPreferredSelected(STRINGS[38]);
			yColumnList.setPreferredSelected(STRINGS[46]);

			LinearLayoutWidget vert = mainCol.createVertical(3, STRINGS[43], 0);
			radioGroup.add(limitedRadio);
			radioGroup.add(allRadio);
			limitedRadio.addActionListener(this);
			allRadio.addActionListener(this);
			vert.addComponent(limitedRadio, 0);
			vert.addComponent(allRadio, 0);
			limitedRadio.setSelected(true);

			vert = mainCol.createVertical(3, STRINGS[42], 0);
			vert.addComponent(appendCheck, 0);
			vert.addHorzPair(new JLabel(STRINGS[34]), 0, offsetField, 9);

			vert = mainCol.createVertical(3, STRINGS[1], 0);
			vert.addComponent(zeroOriginCheck, 0);
			reverseCheck.setSelected(true);
			vert.addComponent(reverseCheck, 0);

			limitCombo.addItem(STRINGS[50]);
			for (int i = 1; i < 10; i++)
				limitCombo.addItem(String.format(STRINGS[22], i));

			limitCombo.setSelectedIndex(0);
			limitCombo.setEnabled(limitCheck.isSelected());
			
			vert.addHorzPair(limitCheck, 0, limitCombo, 10);
			limitCheck.addActionListener(this);
			
			mainCol.addComponent(createRangePanel(), 0);
			mainCol.addComponent(axisRangePanel, 0);

			progressBar.setMaximum(1000);
			mainCol.addComponent(progressBar, 0);

			mainCol.addStretch(10);
			
			LinearLayoutWidget buttons = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);

			buttons.addComponent(runButton, 0);
			buttons.addComponent(closeButton, 0);
			
			runButton.addActionListener(this);
			closeButton.addActionListener(this);
			
			buttons.addStretch(10);
			buttons.addComponent(addColumnButton, 0);
			
			addColumnButton.addActionListener(this);
			
			this.getContentPane().add(mainCol, STRINGS[3]);
			this.getContentPane().add(buttons, STRINGS[53]);
			
			setModalityType(ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			pack();
			
			this.setSize(this.getSize().width+100, this.getSize().height);
			setTitle(STRINGS[6]);

			setLocationRelativeTo(null);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	public JComponent createRangePanel()
	{
		try
		{
			GridLayoutWidget grid = new GridLayoutWidget(0, STRINGS[12]);
			grid.addSimple(0, new JLabel(STRINGS[41]), new JLabel(STRINGS[25]), new JLabel(STRINGS[26]), new JLabel(STRINGS[56]));
			
			for (int i = 0; i < 4; i++)
			{
				RangeRow row = new RangeRow();
				rangeRows.add(row);
				grid.addSimple(i + 1, row.modeCombo, row.valueList, row.minField, row.maxField); 
			}
			return grid;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
		return null;
	}

	public void setPercentDone(double percent)
	{
		try
		{
			if (percent < 0.0)
				percent = 0.0;
			if (percent > 99.99)
				percent = 99.99;
			progressBar.setValue((int)(10.0 * percent));
			progressBar.paintImmediately(0, 0, 500, 30);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	public void setMessage(String message)
	{
	}

	protected void reloadColumns()
	{
		try
		{
            ITraceTable table = RefractionContext.getInstance().getTraceTableWrapper().traceTable();
            ArrayList<String> columns = null;
            if (limitedRadio.isSelected())
				columns = table.columns(STRINGS[51]);
            else
				columns = table.columns();

            xColumnList.setStringArray(columns);
            yColumnList.setStringArray(columns);

            dbColumnNames = RefractionContext.getInstance().getDatabase().listColumnNames(STRINGS[20]);
            dbKeyNames = RefractionContext.getInstance().getDatabase().listColumnNames(STRINGS[44]);
            this.columnsWithNone = table.columns();
            this.columnsWithNone.add(0, STRINGS[36]);
            for (RangeRow row : rangeRows)
			    row.updateValues();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	public void openWithColumn(String traceColumnName)
	{
		try
		{
            needsRefresh = false;
            completed = false;
            reloadColumns();

			try
			{
				if (traceColumnName != null && traceColumnName.length() >= 1)
					xColumnList.setPreferredSelected(traceColumnName);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			
			progressBar.setValue(0);
			axisRangePanel.reset();

			this.setVisible(true);
			this.requestFocus();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	protected boolean isReady()
	{
		return true;
	}
	
	protected void sampleTable()
	{
		try
		{
			int confirmation = JOptionPane.showConfirmDialog(this, STRINGS[31], STRINGS[8], JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null);
			if (confirmation != JOptionPane.YES_OPTION)
				return;
			
			if (this.parameterDialog == null)
				this.parameterDialog = new MultiFieldDialog(null, STRINGS[14], STRINGS[54], STRINGS[33], STRINGS[4]);

			this.parameterDialog.reopen();
			
			if (!this.parameterDialog.confirmed)
				return;
			
			double initial = this.parameterDialog.getBoundedDouble(0, 3000.0, 500.0, 10000.0);
			double step = this.parameterDialog.getBoundedDouble(1, 500.0, 100.0, 2000.0);
			double maxVel = this.parameterDialog.getBoundedDouble(2, initial + 100.0, initial + 50.0, 30000.0);
			
			double exponent = (maxVel - initial) / step;
			
			AttenuationTraceColumn calc = new AttenuationTraceColumn();
			calc.exponent = exponent;
			calc.velocity = initial;
			
			ITraceTable table = RefractionContext.getInstance().getTraceTableWrapper().traceTable();

			calc.scan(table, this);
			
			this.setCursor(Cursor.getDefaultCursor());
			progressBar.setValue(0);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	public void actionPerformed(ActionEvent e)
	{
		try
		{
            RefractionContext context = RefractionContext.getInstance();
            if (!(e.getSource() == allRadio || e.getSource() == limitedRadio))
            {
                if (e.getSource() == sampleButton)
                {
                    sampleTable();
                    return;
                }
                if (e.getSource() == addColumnButton)
                {
                    if (context.getTraceTableWrapper().traceTable().needToExpandTableMemory(DataType.Float))
                    {
                        JOptionPane.showMessageDialog(null, STRINGS[7], STRINGS[49], JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    pickingTool.showDialog();
                    if (pickingTool.accepted)
                    {
                        this.reloadColumns();
                        Messenger.broadcast(Messenger.Message.PickColumnAdded, null, null);
                    }
                    return;
                }
                if (e.getSource() == limitCheck)
                {
                    limitCombo.setEnabled(limitCheck.isSelected());
                    return;
                }
                if (e.getSource() == runButton)
                {
                    ITraceTable table = RefractionContext.getInstance().getTraceTableWrapper().traceTable();

                    String xColumnName = xColumnList.getSelectedString();
                    String yColumnName = yColumnList.getSelectedString();

                    boolean tableInMemory;

                    tableInMemory = yColumnName.equalsIgnoreCase(STRINGS[35]) || yColumnName.equalsIgnoreCase(STRINGS[23]) || yColumnName.equalsIgnoreCase(STRINGS[27]) || yColumnName.equalsIgnoreCase(STRINGS[30]) || yColumnName.equalsIgnoreCase(STRINGS[19]) || yColumnName.equalsIgnoreCase(STRINGS[45]);

                    if (tableInMemory)
                    {
                        JOptionPane.showMessageDialog(null, STRINGS[2], STRINGS[29], JOptionPane.ERROR_MESSAGE);
                        return;
                    }

                    int confirmation = JOptionPane.showConfirmDialog(this, STRINGS[9] + yColumnName + "", STRINGS[15], JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null);
                    if (confirmation != JOptionPane.YES_OPTION)
                        return;

                    this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                    int limitValue = limitCombo.getSelectedIndex();
                    float startValue = -1.0e30f;
                    if (zeroOriginCheck.isSelected())
                        startValue = 0f;
                    TraceTableProcessor calc = new TraceTableProcessor(table, xColumnName, yColumnName, limitCheck.isSelected(), limitValue, reverseCheck.isSelected(), -1.0f, startValue);
                    calc.append = appendCheck.isSelected();
                    calc.offset = (float)Tools_Widget.extractDouble(offsetField, 0.0, -20000.0, 20000.0);

					calc.startValue = axisRangePanel.getStartValue();
					calc.endValue = axisRangePanel.getEndValue();
					calc.stepValue = axisRangePanel.getStepValue();
					
					for (RangeRow row : rangeRows)
					{
                        double min = Tools_Widget.extractDouble(row.minField, 0.0, -1.0e20, 1.0e20);
                        double max = Tools_Widget.extractDouble(row.maxField, 0.0, -1.0e20, 1.0e20);
                        double extra = 1e-8;

						if (row.modeCombo.getSelectedIndex() == 1)
                            calc.addRange(STRINGS[28], row.valueList.getSelectedString(), min - extra, max + extra);
						if (row.modeCombo.getSelectedIndex() == 2)
                            calc.addRange(STRINGS[10], row.valueList.getSelectedString(), min - extra, max + extra);
						if (row.modeCombo.getSelectedIndex() == 3)
                            calc.addRange(STRINGS[40], row.valueList.getSelectedString(), min - extra, max + extra);
					}
					
					long before = System.currentTimeMillis();
					
					calc.scan(table, this);
					
					long delta = System.currentTimeMillis() - before;
					double sec = 0.001 * delta;
					double min = sec / 60.0;
					double rate = table.rowCount() / (0.00001 + min);
					double rate2 = 0.000001 * rate;
					System.out.println(STRINGS[52] + Double.toString(rate2) + STRINGS[37]);

					needsRefresh = yColumnName.equalsIgnoreCase(STRINGS[46]);
					
					this.setCursor(Cursor.getDefaultCursor());
					progressBar.setValue(0);
					
					JOptionPane.showMessageDialog(null, STRINGS[13] + xColumnName + STRINGS[21] + yColumnName, STRINGS[18], JOptionPane.ERROR_MESSAGE);
                    this.completed = true;
                    return;
                }
                if (e.getSource() == closeButton)
                {
                    if (needsRefresh)
                        RefractionManager.getInstance().refreshPickState();
                    needsRefresh = false;

                    this.dispose();
                    return;
                }
                return;
            }
            this.reloadColumns();
		}
		catch (Exception ex)
		{
			setCursor(Cursor.getDefaultCursor());
			ExceptionMonitor.add(ex);
		}
	}
	
	
	protected class RangeRow implements ItemListener
	{
		public JComboBox<String> modeCombo;
		public ComboStringListWrapper valueList;
		public JTextField minField;
		public JTextField maxField;

		private static final String[] STRINGS;

		// Decodes the string table used by this class.
		static
		{
			String[] decoded = new String[4]; java.util.Arrays.fill(decoded, "");
			int count = 0;
			String data = "";
			int dataLength = "".length();
			char partLength = '\n';
			int position = -1;
			outer:
			while (data.length() > 0)
			{
				int key = 118;
				position++;
				String part = data.substring(position, position + partLength);
				int stage = -1;
				while (true)
				{
					char[] chars = part.toCharArray();
					for (int index = 0; index < chars.length; index++)
					{
						int mask;
						switch (index % 7)
						{
							case 0:
								mask = 77;
								break;
							case 1:
								mask = 87;
								break;
							case 2:
								mask = 117;
								break;
							case 3:
								mask = 110;
								break;
							case 4:
								mask = 124;
								break;
							case 5:
								mask = 55;
								break;
							default:
								mask = 49;
								break;
						}
						chars[index] = (char) (chars[index] ^ (key ^ mask));
					}
					String value = new String(chars).intern();
					if (stage == 0)
					{
						decoded[count++] = value;
						if ((position += partLength) >= dataLength)
							break outer;
						partLength = data.charAt(position);
					}
					else
					{
						decoded[count++] = value;
						if ((position += partLength) < dataLength)
						{
							partLength = data.charAt(position);
							continue outer;
						}
						data = "";
						dataLength = "".length();
						partLength = '\u0005';
						position = -1;
					}
					key = 77;
					position++;
					part = data.substring(position, position + partLength);
					stage = 0;
				}
			}
			STRINGS = decoded;
		}

		public RangeRow()
		{
            modeCombo = new JComboBox<String>();
            valueList = new ComboStringListWrapper();
            minField = new JTextField("");
            maxField = new JTextField("");

			try
			{
                modeCombo.addItem(STRINGS[0]);
                modeCombo.addItem(STRINGS[2]);
                modeCombo.addItem(STRINGS[1]);
                modeCombo.addItem(STRINGS[3]);
                modeCombo.addItemListener(this);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}

		public void itemStateChanged(ItemEvent e)
		{
			try
			{
				this.updateValues();
			}
			catch (Exception ex)
			{
				ExceptionMonitor.add(ex);
			}
		}

		public void updateValues()
		{
			try
			{
                if (modeCombo.getSelectedIndex() == 0)
                    valueList.setStringArray(columnNames);
                if (modeCombo.getSelectedIndex() == 1)
                    valueList.setStringArray(columnsWithNone);
				if (modeCombo.getSelectedIndex() == 2)
                    valueList.setStringArray(dbColumnNames);
				if (modeCombo.getSelectedIndex() == 3)
                    valueList.setStringArray(dbKeyNames);
			}
			catch (Exception ex)
			{
				ExceptionMonitor.add(ex);
			}
		}
	}
}
