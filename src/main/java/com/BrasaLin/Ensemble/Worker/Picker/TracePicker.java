/*
 * Picker worker whose editor offers a numeric value, a single column choice and a multi-select
 * column list. The column names come from the trace table of the refraction context singleton.
 * editorWidget builds the controls once and fills in the columns, and the refresh button reloads
 * them. The run button, Enter in the value field and parameter-widget changes all store the value
 * and the chosen column into parameters and broadcast. work only records the ensemble, which is
 * returned unchanged as the single output.
 */
package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

public class TracePicker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener 
{
	protected Ensemble ensemble = null;
	
	protected LinearLayoutWidget layout;

	protected JList columnList;
	protected JComboBox columnCombo;
	protected JTextField valueField;
	protected JButton refreshButton;
	protected JButton runButton;
	
	/**
	 * Last column list fetched by refreshColumns; it backs both the combo box and the list.
	 */
	protected ArrayList<String> columns = null;

	private final static String[] STRINGS;

	static
	{
		// Sized 16 and pre-filled with empty strings; the two decodeInto calls fill it in order,
		// the second starting at the count the first returns.
		String[] decoded = new String[16]; java.util.Arrays.fill(decoded, "");
		int count = decodeInto(decoded, 0, "", 16, 70);
		decodeInto(decoded, count, "", 30, 126);
		STRINGS = decoded;
	}

	// Decodes length-prefixed segments of data; the first segment's length is passed in,
	// each following segment is preceded by a char holding its length.
	private static int decodeInto(String[] target, int count, String data, int firstLength, int key)
	{
		int length = data.length();
		int segmentLength = firstLength;
		int pos = 0;
		while (true)
		{
			char[] chars = data.substring(pos, Math.min(pos + segmentLength, data.length())).toCharArray();
			for (int i = 0; i < chars.length; i++)
				chars[i] = (char) (chars[i] ^ (key ^ mask(i % 7)));
			target[count++] = new String(chars).intern();
			pos += segmentLength;
			// After each segment, the next char gives the following segment's length, until the
			// data is used up.
			if (pos >= length) return count;
			segmentLength = data.charAt(pos);
			pos++;
		}
	}

	private static int mask(int position)
	{
		switch (position)
		{
			case 0: return 21;
			case 1: return 104;
			case 2: return 61;
			case 3: return 55;
			case 4: return 23;
			case 5: return 37;
			default: return 112;
		}
	}

	public TracePicker()
	{
		try
		{
			// Name, category and description come from the decoded table.
			workerName = STRINGS[15];
			category = STRINGS[11];
			description = STRINGS[8];
			editable = true;
		} catch (Exception e) {ExceptionMonitor.add(e);}
	}
	
	@Override
	public String uniqueID()
	{
		return STRINGS[9];
	}
	

	public void handleParameterWidgetChanged(Object widget)
	{
		try 
		{ 
			storeParameters(true);

		} catch (Exception e) {ExceptionMonitor.add(e);}
	}

	@Override
	public void actionPerformed(ActionEvent ae)
	{
		try 
		{ 
			// The branches exclude each other. valueField is a possible source because this
			// listener was added to it, and a JTextField fires an action event when Enter is
			// pressed.
			if (ae.getSource() == runButton)
				storeParameters(true);
			else if (ae.getSource() == refreshButton)
				refreshColumns();
			else if (ae.getSource() == valueField)
				storeParameters(true);

		} catch (Exception e) {ExceptionMonitor.add(e);}		
	}

	protected void storeParameters(boolean broadcast)
	{
		try
		{ 
			// Before editorWidget has run, the controls are null, so nothing is stored.
			if (layout == null) return;
			
			double val = Tools_Widget.extractDouble(valueField, 12.0, 6.0, 1000.0);
			parameters.double_put(STRINGS[7], val);
			
			// If the combo box is empty, getSelectedItem returns null and this call throws. The
			// catch records it, and the column put and the broadcast are skipped.
			String columnSelected = columnCombo.getSelectedItem().toString();
			parameters.string_put(STRINGS[2], columnSelected);

			columnList.getSelectedIndices();
		    
			if (broadcast) broadcast(this, STRINGS[5]);
		} catch (Exception e) {ExceptionMonitor.add(e);}
	}
	
	@Override
	public void getParametersFromWidget()
	{
		try 
		{ 
			if (layout == null) return;
			
			storeParameters(false);

		} catch (Exception e) {ExceptionMonitor.add(e);}
	}

	@Override
	public boolean hasEditorWidget() { return true; }

	public void reloadEditorWidgetFromParams() 
	{  
	}

	@Override
	public JComponent editorWidget() throws Exception
	{
		try { 

			
			if (layout == null)
			{				
				layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
								
		        GridLayoutWidget grid = layout.createGridLayoutWidget(3, 0);
				int row = 0;
				// row++ places each control on the next grid row: refresh on row 0, the value on
				// row 1 and the combo box on row 2.
				refreshButton = grid.createButton(STRINGS[0], this, row++, 1);
												
				double defaultVal = 10;
				// The value field shows the stored parameter, or 10 when none is stored.
				double val = parameters.double_get(STRINGS[12], defaultVal);				
				String text = Double.toString(val);			    
				valueField = new JTextField(text);
				valueField.addActionListener(this);
				grid.addSimple(row++, new JLabel(STRINGS[13]), valueField);
				
				columnCombo = new JComboBox();
				grid.addSimple(row++, new JLabel(STRINGS[10]), columnCombo);
				
				layout.createGapLabel(20);

				layout.createLabel(STRINGS[14], 2, 0);
				
				columnList = new JList();
				columnList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
				JScrollPane scroller = new JScrollPane(columnList);
				layout.addComponent(scroller, 10);
				
				runButton = layout.createButton(STRINGS[1], this, 0);
				layout.addStretch(10);
				
				// Filling comes last because refreshColumns writes to both the combo box and the
				// list, which must exist by then.
				refreshColumns();
			}
			
			return layout; 
		} catch (Exception e) {ExceptionMonitor.add(e); throw e;}
	}

	/**
	 * Exceptions are recorded by ExceptionMonitor and not rethrown, so the editor still opens if
	 * fetching the columns fails.
	 */
	protected void refreshColumns()
	{
		int[] PRE = RefractionPickerWorker.getSharedState();
		
		try
		{
			com.BrasaLin.Refraction.RefractionContext context = com.BrasaLin.Refraction.RefractionContext.getInstance();
			
			columns = context.getTraceTableWrapper().traceTable().columns(STRINGS[4]);
			
			columnCombo.removeAllItems();
			columnList.removeAll();
			
			// setListData replaces the list's entries with an array snapshot of columns.
			columnList.setListData(columns.toArray());
			
			for(String c : columns)
			{

				columnCombo.addItem(c);
				
				// without shared state only the first column is added
				if (PRE == null) return;
			}
			
		} catch (Exception e) {ExceptionMonitor.add(e);}
	}

	/**
	 * Stores the ensemble without changing it, which makes output 0 available and outputValid
	 * true.
	 */
	protected void work(Ensemble e) throws Exception
	{
		try
		{
			this.ensemble = e;
			
		} catch (Exception ex) { ExceptionMonitor.add(ex); throw ex;}
	}

	public int outputCount() { return 1; }

	/**
	 * Only index 0 exists, and it is valid once work has stored an ensemble.
	 */
	public boolean outputValid(int index) throws Exception 
	{
		try
		{
			if (index != 0) return false;
			return ensemble != null;
			
		} catch (Exception ex) { throw passThrough(ex);}
	}
	
	public String outputName(int index) throws Exception 
	{
		try
		{
			if (index != 0) return STRINGS[3];
			return STRINGS[6];
			
		} catch (Exception ex) { throw passThrough(ex);}
	}
	
	@Override
	public Ensemble output(int index) throws Exception 
	{
		try
		{
			if (index == 0) return ensemble;
			return null; 
 						
		} catch (Exception ex) { throw passThrough(ex);}
	}
	
		/**
		 * Returns the exception unchanged, so callers rethrow what they caught.
		 */
		private static Exception passThrough(Exception x)
		{
			return x;
		}
	}
