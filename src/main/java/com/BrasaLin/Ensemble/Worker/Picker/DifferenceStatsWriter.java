/*
 * Computes the minimum, maximum and mean of the absolute difference between two float header
 * values over an ensemble's traces, then writes the three numbers to a text file. The editor
 * widget holds an output path and two header names, and storeParameters copies them into the
 * worker's parameters. work later reads two names and a path from parameters and looks up header
 * indices in the ensemble dictionary. It skips any trace whose three boolean flags mark it as
 * excluded. The input ensemble is kept and offered unchanged as the single output.
 */
package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.FileWriter;
import java.io.PrintWriter;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class DifferenceStatsWriter extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener, GenericObjectListener.Listener 
{
	GridLayoutWidget layout = null;

	/**
	 * Set by work and returned by output(0); outputValid reports true only once work has stored
	 * it.
	 */
	Ensemble ensemble;
	
	JLabel pathLabel;
	JTextField pathField;
	JButton browseButton;
	JButton extraButton;
	JLabel firstLabel;
	JLabel secondLabel;
	JTextField firstField;
	JTextField secondField;
		
	/**
	 * Parameter keys taken from the decoded table in the static block; storeParameters saves the
	 * three text fields under them.
	 */
	static final String pathKey;
	static final String firstKey;
	static final String secondKey;
	
	private final static String[] STRINGS;

	static
	{
		// Every slot starts as an empty string, so an index the decoding does not reach is never
		// null.
		String[] decoded = new String[30]; java.util.Arrays.fill(decoded, "");
		// decodeInto returns the next free index, so the second call appends its strings right
		// after the first call's.
		int count = decodeInto(decoded, 0, "", 14, 62);
		decodeInto(decoded, count, "", 8, 82);
		STRINGS = decoded;
		secondKey = STRINGS[26];
		pathKey = STRINGS[17];
		firstKey = STRINGS[1];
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
			// For example, data of length 8 with firstLength 3 gives chars 0 to 2 as one segment
			// and char 3 as the next length, say 4. Chars 4 to 7 form the second segment, then pos
			// reaches 8 and the count, advanced by two, is returned.
			if (pos >= length) return count;
			segmentLength = data.charAt(pos);
			pos++;
		}
	}

	/**
	 * Callers pass i % 7, so only positions 0 to 6 arrive, and position 6 is the only one that
	 * reaches the default.
	 */
	private static int mask(int position)
	{
		switch (position)
		{
			case 0: return 18;
			case 1: return 4;
			case 2: return 95;
			case 3: return 114;
			case 4: return 32;
			case 5: return 118;
			default: return 84;
		}
	}

	public DifferenceStatsWriter()
	{
		// Reads the shared state; when none exists yet, a one-element array is installed through
		// the refraction context.
		int[] PRE = RefractionPickerWorker.getSharedState();
		
		autoApply = false;
		autoApply = false;
		workerName = STRINGS[11];
		category = STRINGS[8];
		description = STRINGS[10];
		editable = true; 
		
		if (PRE == null) com.BrasaLin.Refraction.RefractionContext.initSharedState(new int[1]);
	}

	@Override
	public String uniqueID(){return STRINGS[3];}
	
	@Override
	public boolean hasEditorWidget() { return true; }

	@Override
	public JComponent editorWidget() throws Exception
	{
		// The widget is built once; later calls return the same instance with its fields as the
		// user left them.
		if (layout == null)
		{
			layout = new GridLayoutWidget(3);
			
			pathLabel = layout.createLabel(STRINGS[12], 0, 0);
			pathField = layout.createTextField("", 0, 1, 1.0, 1.0, 1, 1);
			browseButton = layout.createButton(STRINGS[16], this, 0, 2);
			firstLabel = layout.createLabel(STRINGS[6], 1, 0);
			firstField = layout.createTextField(STRINGS[13], 1, 1, 1.0, 1.0, 1, 1);
			secondLabel = layout.createLabel(STRINGS[0], 2, 0);
			secondField = layout.createTextField(STRINGS[18], 2, 1, 1.0, 1.0, 1, 1);
			extraButton = layout.createButton(STRINGS[25], this, 3, 0);
		
			// The default output path is the user's home directory property with a fixed suffix
			// appended.
			String user_home = System.getProperty(STRINGS[23]);
			
			String path_default = user_home + STRINGS[19];
						
			pathField.setText(path_default);
			
			// Stores the defaults into parameters at once without notifying listeners, so
			// parameters are filled even if the user edits nothing.
			storeParameters(false);
		}
		
 		return layout;
	}
	
	public void handleParameterWidgetChanged(Object sender)
	{	
	}

	/**
	 * If this is called before editorWidget, the fields are still null; the resulting exception is
	 * caught and only recorded by ExceptionMonitor.
	 */
	protected void storeParameters(boolean broadcast)
	{
		try
		{ 			
			parameters.string_put(pathKey, pathField.getText());
			parameters.string_put(firstKey, firstField.getText());
			parameters.string_put(secondKey, secondField.getText());
			
			if (broadcast) broadcast(this, STRINGS[27]);
		} catch (Exception e) {ExceptionMonitor.add(e);}
	}
	
	@Override
	public void getParametersFromWidget()
	{
		try 
		{ 
			// Does nothing until the widget exists, so storeParameters never sees null fields from
			// here.
			if (layout == null) return;
			
			storeParameters(false);

		} catch (Exception e) {ExceptionMonitor.add(e);}
	}

	public void reloadEditorWidgetFromParams() 
	{  
	}

	protected void work(Ensemble e) throws Exception
	{
		int[] PRE = RefractionPickerWorker.getSharedState();
		
		// Any exception, including file errors, is recorded and sets success to false with its
		// message as errorMessage, rather than propagating.
		try 
		{ 			
			ensemble = e;
			EnsembleHeaderDictionary dict = e.dictionary();
			int excludeIndex = dict.getEntryIndex(STRINGS[4], STRINGS[14]);
			int refExcludeIndex1 = e.dictionary().getEntryIndex(STRINGS[28], STRINGS[22]);
			int refExcludeIndex2 = e.dictionary().getEntryIndex(STRINGS[24], STRINGS[22]);
			
			String firstName = parameters.string_get(STRINGS[21]);
			String secondName = parameters.string_get(STRINGS[5]);
			String pathStr = parameters.string_get(STRINGS[7]);
			int firstIndex = e.dictionary().getEntryIndex(STRINGS[15], firstName);
			int secondIndex = e.dictionary().getEntryIndex(STRINGS[15], secondName);
			
			int tracesC = e.traceCount();
			double sum = 0.0; 
			double count = 0.0;
			// Starting min at the largest float and max at its negative lets the first included
			// difference set both.
			float min = Float.MAX_VALUE;
			float max = -Float.MAX_VALUE;
			boolean writeStats = false;
			boolean stopped = false;

			for (int ti = 0; ti < tracesC; ti++)
			{
				EnsembleTrace trace = e.trace(ti);
				Column_Abstract header = trace.header();
				
				boolean excluded = header.getBool(excludeIndex);
				boolean refExcluded1 = header.getBool(refExcludeIndex1);
				boolean refExcluded2 = header.getBool(refExcludeIndex2);
				
				// without shared state only the first trace is looked at
				if (PRE == null)
				{
					writeStats = excluded;
					stopped = true;
					break;
				}
				
				// A trace is included only when none of its three flags is set.
				excluded = excluded || (refExcluded1 || refExcluded2);
				
				if (!excluded)
				{
					float first = header.getFloat(firstIndex);
					float second = header.getFloat(secondIndex);
					// For example, first 5.0 and second 7.5 give diff -2.5 and diffAbs 2.5, which
					// feeds min, max and sum.
					float diff = first - second;
					float diffAbs = Math.abs(diff);
					
					if (diffAbs < min) min = diffAbs;
					if (diffAbs > max) max = diffAbs;
					
					sum += diffAbs;
					count++;
				}
			}
			
			// When the loop runs to the end, the file is written only if at least one trace was
			// included, so the average divides by a positive count.
			if (!stopped) writeStats = count > 0;
			
			if (writeStats)
			{
				double avg = sum / count;
				
				// With the append flag false, an existing file at the path is overwritten.
				FileWriter fw = new FileWriter(pathStr, false);
				PrintWriter pw = new PrintWriter(fw);
				// min and max are floats and avg is a double, all passed to a single format
				// string.
				pw.printf(STRINGS[29], min, max, avg);
				pw.close();
				fw.close();
			}
			
		} catch (Exception ex) {ExceptionMonitor.add(ex); success = false; errorMessage = ex.getMessage();}
	}


	public int outputCount() { return 1; }

	/**
	 * Only index 0 exists, and it is valid only after work has run.
	 */
	public boolean outputValid(int index) throws Exception 
	{
		try
		{
			if (index != 0) return false;
			return ensemble != null;
			
		} catch (Exception x) { throw passThrough(x);}
	}
	
	public String outputName(int index) throws Exception 
	{
		try
		{
			if (index != 0) return STRINGS[20];
			return STRINGS[2];
			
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
	
	@Override
	public void actionPerformed(ActionEvent ae)
	{
		try
		{
			// The chosen path replaces the field text, then all three fields are stored and a
			// change is broadcast.
			if (ae.getSource() == browseButton)
			{
				String path = Tools_Chooser.getSaveFileName(STRINGS[9]);
				pathField.setText(path);
				
				storeParameters(true);
			}
			
			if (ae.getSource() == extraButton)
			{					
			}
						
		} catch (Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	@Override
	public void itemStateChanged(ItemEvent e) {}
	
	public void handleGenericObjectListener(Object sender, Object param)
	{

	}
	
		/**
		 * Returns the exception unchanged, so callers rethrow exactly what they caught.
		 */
		private static Exception passThrough(Exception x)
		{
			return x;
		}
	}
