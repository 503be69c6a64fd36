/*
 * Builds a hit-count map over a survey grid from a trace table, inside a vertical Swing panel. The
 * user sets an offset range and a full-coverage flag, then presses the run button. runCompute
 * takes the grid from RefractionContext and scans the trace table with a HitCounter. The counter
 * adds one to the grid cell under each accepted trace's midpoint, while this panel, acting as scan
 * monitor, moves the progress bar. Listeners on the broadcaster are told after each run and each
 * toggle of the enable box, and getOutputGrid hands out the grid only while that box is ticked.
 */
package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

public class AnalysisPanel extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener, ITraceTableScannerMonitor
{
	protected GenericObjectListener broadcaster = new GenericObjectListener();
	protected JCheckBox enableCheckBox = new JCheckBox(labels[1]);
	protected JTextField lowerBoundField = new JTextField("");
	protected JTextField upperBoundField = new JTextField(labels[3]);
	protected JCheckBox fullCoverageCheckBox = new JCheckBox(labels[0]);
	protected JProgressBar progressBar = new JProgressBar();
	protected JButton runButton;
	/**
	 * Replaced on every run by the context's current grid, so it stays null until the first run.
	 */
	protected com.BrasaLin.Math.SurveyGrid grid;

	public GenericObjectListener getBroadcaster() 
	{ 
		return broadcaster; 
	}

	public AnalysisPanel() 
	{
		super(LinearLayoutWidget.Direction.Vertical, 0, null);
		
		try 
		{
			addComponent(enableCheckBox, 0);

			enableCheckBox.addActionListener(this);
			
			GridLayoutWidget gridWidget = createGridLayoutWidget(0, 0);

			gridWidget.addSimple(0, new JLabel(labels[2]), lowerBoundField);

			gridWidget.addSimple(1, new JLabel(labels[5]), upperBoundField);

			gridWidget.addSimple(2, new JLabel(" "), fullCoverageCheckBox);

			runButton = createButton(labels[4], this, 0);

			addComponent(progressBar, 0);

			// The range 0 to 1000 matches setPercentDone's scaling by 10, so a value of 42.5
			// becomes 425.
			progressBar.setMaximum(1000);

			progressBar.setMinimum(0);

			addStretch(10);

		} catch (Exception error) {
			
			ExceptionMonitor.add(error);

		}
	}
	
	public void setMessage(String message)
	{

	}

	@Override
	public void setPercentDone(double value)
	{
		try
		{
			if (progressBar != null) 
			{
				// runCompute scans synchronously from actionPerformed on the event thread, so the
				// bar must be painted at once or it would only redraw after the scan ends.
				progressBar.setValue((int)(10*value));	progressBar.paintImmediately(0,0,777,33);
			}

		} catch (Exception error) {

			ExceptionMonitor.add(error);
		}
	}

	@Override
	public void handleGenericObjectListener(Object source, Object info)
	{

	}

	public com.BrasaLin.Math.SurveyGrid getOutputGrid()
    {
    	try 
		{	
			// An unticked box hides the grid even after a run has filled it.
			if (!enableCheckBox.isSelected()) 
			{
				return null;
			
			} else {
				
				return grid;
			}
    		
    	} catch (Exception error) {

    		ExceptionMonitor.add(error);
    	}

    	return null;
    }

	/**
	 * Called by the scanner for each trace through process, reading the base class's offset,
	 * amplitude, midX and midY fields.
	 */
	protected class HitCounter extends com.BrasaLin.Data.TraceTable.TraceTableScanner
	{
		protected double minOffset;
		protected double maxOffset;
		protected com.BrasaLin.Math.SurveyGrid grid;
		protected boolean fullFoldOnly;
		
		public HitCounter(double newMinOffset, double newMaxOffset, boolean newFoldFlag, com.BrasaLin.Math.SurveyGrid newGrid)
		{
			try
			{
				minOffset = newMinOffset;

				maxOffset = newMaxOffset;

				grid = newGrid;

				fullFoldOnly = newFoldFlag;

			} catch (Exception error) {

				ExceptionMonitor.add(error);
			}
		}

		@Override
		public void process() throws Exception
		{
			try
			{
				// The offset range is half-open: with bounds 0 and 30000, offset 0 is counted and
				// 30000 is skipped.
				if (offset < minOffset) return;

				if (offset >= maxOffset) return;

				if (fullFoldOnly) 
				{
					// With the full-coverage flag set, traces whose amplitude is below 1.0 are
					// ignored.
					if (amplitude < 1.0) return;
				}

				// The index fields read next reflect this location, so this call must come first.
				grid.setWorldLocation(midX, midY);

				float values[][] = grid.getValues();

				int inlineIndex = grid.inlineIndex;

				int crosslineIndex = grid.crosslineIndex;

				// Midpoints that fall outside the grid are dropped instead of raising an index
				// error.
				if (inlineIndex<0) return;

				if (inlineIndex>=grid.numInline()) return;

				if (crosslineIndex<0) return;

				if (crosslineIndex>=grid.numCrossline()) return;

				values[inlineIndex][crosslineIndex] += 1.f;

			} catch (Exception error) {

				ExceptionMonitor.add(error);
			}
		}

		@Override
		public void finish() throws Exception
		{

		}
	}
	
	protected void runCompute()
	{
		try 
		{
			grid = RefractionContext.getInstance().getGrid();

			// Ticking the box here lets getOutputGrid return the grid this run fills.
			enableCheckBox.setSelected(true);
			
			double minimumOffset = Tools_Widget.extractDouble(lowerBoundField, 0.0, 0.0, 100000.0);

			// The upper bound's limits follow the lower bound, so a lower bound of 500 gives
			// limits of 501 and 100500.
			double maximumOffset = Tools_Widget.extractDouble(upperBoundField, 30000.0, minimumOffset+1, minimumOffset+100000);

			HitCounter counter = new HitCounter(minimumOffset, maximumOffset, fullCoverageCheckBox.isSelected(), grid);

			ITraceTable data = RefractionContext.getInstance().getTraceTableWrapper().traceTable();

			// Returns only when the scan is done, with this panel receiving progress through
			// setPercentDone.
			counter.scan(data, this);
			
			progressBar.setValue(0);
			
			// Sent after the reset so listeners see finished counts.
			broadcaster.broadcast(this, null);
			
		} catch (Exception error) {
			
			ExceptionMonitor.add(error);
		}
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			// Sources are told apart by identity, which is why the button reference is kept in a
			// field.
			if (event.getSource() == runButton) 
			{
				runCompute();
			
			} else if (event.getSource() == enableCheckBox) {

				broadcaster.broadcast(this, null);
			}
			
		} catch (Exception error) {
			
			ExceptionMonitor.add(error);
		}
	}
	
	/**
	 * Filled by the static block below, which runs before any instance field initializer reads an
	 * entry.
	 */
	private static final String[] labels;

	// Decodes the length-prefixed string table; the two sources use different keys.
	static
	{
		String[] strings = new String[6]; java.util.Arrays.fill(strings, "");
		int count = 0;
		String source = "";
		int length = "".length();
		char chunkLength = '\u0012';
		int position = -1;
		int key = 53;
		boolean secondSource = false;
		while (source.length() > 0)
		{
			position++;
			strings[count++] = decode(source.substring(position, position + chunkLength), key);
			position += chunkLength;
			if (position < length)
			{
				chunkLength = source.charAt(position);
				continue;
			}
			if (secondSource)
			{
				break;
			}
			source = "";
			length = "".length();
			chunkLength = '\u0010';
			position = -1;
			key = 59;
			secondSource = true;
		}
		labels = strings;
	}

	/**
	 * Each character is XORed with the key combined with a mask chosen by its position in a cycle
	 * of seven, and the result is interned.
	 */
	private static String decode(String chunk, int key)
	{
		char[] chars = chunk.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			int mask;
			switch (i % 7)
			{
				case 0:
					mask = 68;
					break;
				case 1:
					mask = 5;
					break;
				case 2:
					mask = 93;
					break;
				case 3:
					mask = 109;
					break;
				case 4:
					mask = 5;
					break;
				case 5:
					mask = 60;
					break;
				default:
					mask = 114;
					break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}
}
