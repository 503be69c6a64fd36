/*
 * Builds a vertical settings panel and uses its choices to write computed values into the trace
 * headers of an ensemble. Choosing a survey refills the three column lists. Any change to the
 * survey or column choices drops the cached interpolator, which is rebuilt on the next call to
 * applyVelocityModel from the table that WellDataLoader returns. applyVelocityModel and
 * computeWeightedStack share the cached table, columnName and interpolator, so
 * computeWeightedStack has data only after a rebuild has loaded the table. Slider moves and clicks
 * on the enable box or run button notify subscribers through the listener, so they can run these
 * operations again.
 */
package com.BrasaLin.Windows.Volume.Stack;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleFirstBreakPickPlotData;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.InterpolationModel;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Stack.LoopControl;
import com.BrasaLin.Volume.VolumeProject;
import com.BrasaLin.Well.WellDataLoader;
import com.BrasaLin.Windows.Shared.CheckGroup;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class StackParameterPanel extends LinearLayoutWidget implements ListSelectionListener, ActionListener, GenericObjectListener.Listener, IParameterWidgetListener
{
	
	// Listener -----------------------------------------------------------------------------------------------------------------
	
	protected GenericObjectListener listener = new GenericObjectListener();
	
	/**
	 * Subscribers registered here are notified with this panel as the sender and a null payload.
	 */
	public GenericObjectListener getListener()
	{
		return listener;
	}
	
	// Controls -----------------------------------------------------------------------------------------------------------------
	
	protected JCheckBox enableBox;
	/**
	 * Changing this selection calls populateDependentLists through handleGenericObjectListener.
	 */
	protected ComboStringListWrapper surveyCombo;
	protected JButton reloadButton;
	/**
	 * In buildInterpolator, the first, second and third selections are passed to
	 * WellDataLoader.load in that order after the survey name, and the third is also kept as
	 * columnName.
	 */
	protected ComboStringListWrapper firstCombo;
	protected ComboStringListWrapper secondCombo;
	protected ComboStringListWrapper thirdCombo;
	/**
	 * Its value is read as the base time in both operations.
	 */
	protected SliderWidget velocitySlider;
	protected SliderWidget speedSlider;
	/**
	 * Index 1 allows the catalog velocity model to be used, and index 2 switches
	 * applyVelocityModel to offset-only output.
	 */
	protected CheckGroup modeWidget;
	protected JButton runButton;
	
	// Work ---------------------------------------------------------------------------------------------------------------------
	
	protected Table_Abstract table;
	protected String columnName;
	protected InterpolationModel interpolator;
	
	// Creation -----------------------------------------------------------------------------------------------------------------
	
	public StackParameterPanel()
	{
		super(Direction.Vertical, 3, null);
		//
		enableBox = new JCheckBox(Strings[0]);
		surveyCombo = new ComboStringListWrapper();
		reloadButton = new JButton(Strings[25]);
		firstCombo = new ComboStringListWrapper();
		secondCombo = new ComboStringListWrapper();
		thirdCombo = new ComboStringListWrapper();
		//
		try
		{
			String label = Strings[10];
			JLabel widget = new JLabel(label);
			widget.setBorder(BorderFactory.createRaisedBevelBorder());
			addComponent(widget, 0);
			//
			createGapLabel(12);
			//
			addComponent(enableBox, 0);
			enableBox.addActionListener(this);
			
			// The reload button sits on its own grid row, with a blank label beside it.
			GridLayoutWidget grid = createGridLayoutWidget(0, Strings[18], 0);
			int row = 0;
			grid.addSimple(row++, new JLabel(Strings[7]), surveyCombo);
			grid.addSimple(row++, new JLabel(" "), reloadButton);
			reloadButton.addActionListener(this);
			grid.addSimple(row++, new JLabel(Strings[21]), firstCombo);
			grid.addSimple(row++, new JLabel(Strings[1]), secondCombo);
			grid.addSimple(row++, new JLabel(Strings[23]), thirdCombo);
			// Routes changes to the survey and column selections into handleGenericObjectListener,
			// where they drop the cached interpolator.
			surveyCombo.listener().addListener(this);
			firstCombo.listener().addListener(this);
			secondCombo.listener().addListener(this);
			thirdCombo.listener().addListener(this);
			firstCombo.setPreferredSelected(Strings[3]);
			secondCombo.setPreferredSelected(Strings[20]);
			thirdCombo.setPreferredSelected(Strings[2]);
			
			// Passing this panel as the parameter listener makes slider changes reach
			// handleParameterWidgetChanged.
			velocitySlider = new SliderWidget(this, null, Strings[11], 0, 500.0, 0.0, 4000.0);
			addComponent(velocitySlider, 0);
			
			modeWidget = new CheckGroup(Direction.Vertical, Strings[15], Strings[22], Strings[4], Strings[19]);
			// Model mode is the starting choice, but it only takes effect when the catalog holds a
			// non-empty velocity model.
			modeWidget.setSelectedIndex(1);
			addComponent(modeWidget, 0);
			modeWidget.getSelectionListener().addListener(this);
			
			speedSlider = new SliderWidget(this, null, Strings[24], 0, 10000.0, 100.0, 15000.0);
			addComponent(speedSlider, 0);
			
			runButton = createButton(Strings[5], this, 0);
			
			addStretch(10);
			
			// Reduces the font size by two across this panel's components after they have all been
			// added.
			Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
			
			// Runs last, because it fills combos that must already exist.
			reloadOptions();
		}
		catch (Exception e)
		{
			// A failure here is logged, and the panel keeps whatever controls were added before
			// it.
			ExceptionMonitor.add(e);
		}
	}
	
	protected DatabaseConnection getDataSource()
	{
		// Table and column lists come from the current project's database.
		return VolumeProject.getInstance().getDatabase();
	}
	
	// Operations ---------------------------------------------------------------------------------------------------------------
	
	public void applyVelocityModel(Ensemble ensemble, String label)
	{
		int[] selectedRows = StackTableWidget.getSelectedRows();
		try
		{
			// Does nothing while disabled, so existing header values stay untouched.
			if (!enableBox.isSelected()) return;
			//
			if (ensemble == null) return;
			//
			if (interpolator == null) buildInterpolator();
			//
			if (interpolator == null) return;
			//
			boolean enableModel = false;
			LoopControl model = RefractionContext.getInstance().stackCatalog().getVelocity();
			// Catalog velocities replace the slider speed only in mode 1 with a model holding at
			// least one entry.
			if (modeWidget.getSelectedIndex() == 1 && model != null && model.count() > 0) enableModel = true;
			//
			boolean offsetOnlyMode = modeWidget.getSelectedIndex() == 2;
			//
			EnsembleFirstBreakPickPlotData pickData = ensemble.pickPlotData();
			// Replaces any earlier pick overlay with one series named by label.
			pickData.clear();
			pickData.add(label, Color.black, 3, Java2D_PointSymbol.FilledSquare);
			EnsembleHeaderDictionary headerDictionary = ensemble.dictionary();
			// addEntry returns the header index used for the puts below.
			int velocityTag = headerDictionary.addEntry(Strings[16], label, DataType.Float);
			int offsetTag = ensemble.dictionary().addEntry(Strings[8], Strings[12], DataType.Float);
			for (int t = 0; t < ensemble.traceCount(); t++)
			{
				// The -9999 marker stays on a trace whenever the method returns before writing a
				// computed value for it.
				ensemble.trace(t).header().putFloat(velocityTag, -9999.0F);
				ensemble.trace(t).header().putFloat(offsetTag, -9999.0F);
				if (selectedRows == null) break;
			}
			//
			table.column_indexOfColumn("");
			table.column_indexOfColumn("");
			table.column_indexOfColumn("");
			//
			if (!ensemble.dictionary().containsEntry(Strings[8], Strings[9])) return;
			if (!ensemble.dictionary().containsEntry(Strings[8], Strings[6])) return;
			int traceXTag = ensemble.dictionary().getEntryIndex(Strings[8], Strings[14]);
			int traceYTag = ensemble.dictionary().getEntryIndex(Strings[8], Strings[13]);
			//
			double preStackTime = velocitySlider.getDoubleValue();
			double stackVelocity = speedSlider.getDoubleValue();
			//
			for (int t = 0; t < ensemble.traceCount(); t++)
			{
				Column_Abstract header = ensemble.trace(t).header();
				double x = header.getDouble(traceXTag);
				double y = header.getDouble(traceYTag);
				//
				double localPickDatum = preStackTime;
				double localStackVelocity = stackVelocity;
				if (selectedRows == null) return;
				//
				if (enableModel) localStackVelocity = model.sample(x, y, localPickDatum);
				//
				float estimate = interpolator.interpolate(x, y);
				// Example: base time 500, estimate 10 and velocity 2000 give 500 - 2000*10/2000 =
				// 490.
				localPickDatum = localPickDatum - 2000.0 * estimate / localStackVelocity;
				// Offset-only mode ignores velocity: with the same numbers the result is 500 + 10
				// = 510.
				if (offsetOnlyMode) localPickDatum = preStackTime + estimate;
				header.putDouble(offsetTag, estimate);
				header.putDouble(velocityTag, localPickDatum);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Uses the table cached by buildInterpolator rather than the interpolator, so it returns early
	 * until a rebuild has loaded a table with rows.
	 */
	public void computeWeightedStack(Ensemble ensemble, String label)
	{
		int[] selectedRows = StackTableWidget.getSelectedRows();
		try
		{
			if (ensemble == null) return;
			//
			EnsembleFirstBreakPickPlotData pickData = ensemble.pickPlotData();
			pickData.clear();
			pickData.add(label, Color.black, 3, Java2D_PointSymbol.FilledSquare);
			EnsembleHeaderDictionary headerDictionary = ensemble.dictionary();
			// Headers are cleared to -9999 before the enable check, so a disabled panel still
			// resets these three entries.
			int velocityTag = headerDictionary.addEntry(Strings[8], label, DataType.Float);
			int offsetTag = ensemble.dictionary().addEntry(Strings[8], Strings[17], DataType.Float);
			int weightTag = ensemble.dictionary().addEntry(Strings[8], columnName, DataType.Float);
			for (int t = 0; t < ensemble.traceCount(); t++)
			{
				ensemble.trace(t).header().putFloat(velocityTag, -9999.0F);
				ensemble.trace(t).header().putFloat(offsetTag, -9999.0F);
				ensemble.trace(t).header().putFloat(weightTag, -9999.0F);
				if (selectedRows == null) break;
			}
			//
			if (!enableBox.isSelected()) return;
			//
			if (table == null) return;
			if (table.row_count() < 1) return;
			//
			int columnX = table.column_indexOfColumn("");
			int columnY = table.column_indexOfColumn("");
			int columnV = table.column_indexOfColumn("");
			int columnW = table.column_indexOfColumn(this.columnName);
			//
			if (!ensemble.dictionary().containsEntry(Strings[8], Strings[14])) return;
			if (!ensemble.dictionary().containsEntry(Strings[8], Strings[13])) return;
			int traceXTag = ensemble.dictionary().getEntryIndex(Strings[8], Strings[14]);
			int traceYTag = ensemble.dictionary().getEntryIndex(Strings[8], Strings[13]);
			//
			double preStackTime = velocitySlider.getDoubleValue();
			double stackVelocity = speedSlider.getDoubleValue();
			//
			for (int t = 0; t < ensemble.traceCount(); t++)
			{
				Column_Abstract header = ensemble.trace(t).header();
				double x = header.getDouble(traceXTag);
				double y = header.getDouble(traceYTag);
				//
				double weightSum = 0;
				double offsetSum = 0;
				// The tiny start keeps the divisions below defined even if every weight underflows
				// to zero, in which case both results become 0.
				double valueSum = 1E-60;
				//
				if (selectedRows == null) return;
				for (int drow = 0; drow < table.row_count(); drow++)
				{
					double dx = x - table.getDouble(drow, columnX);
					double dy = y - table.getDouble(drow, columnY);
					double offset = table.getDouble(drow, columnV);
					double value = table.getDouble(drow, columnW);
					// Inverse-square-distance weight, squared: dx=1 and dy=2 give 1/6, then 1/36;
					// a point at zero distance weighs 1.
					double weight = 1.0 / (1 + dx * dx + dy * dy);
					weight *= weight;
					weightSum += value * weight;
					offsetSum += offset * weight;
					valueSum += weight;
				}
				//
				double value = weightSum / valueSum;
				double sOffset = offsetSum / valueSum;
				// Same time shift as applyVelocityModel, but always with the slider speed.
				double sTime = preStackTime - 2000.0 * sOffset / stackVelocity;
				header.putDouble(weightTag, value);
				header.putDouble(offsetTag, sOffset);
				header.putDouble(velocityTag, sTime);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	protected void buildInterpolator()
	{
		int[] selectedRows = StackTableWidget.getSelectedRows();
		try
		{
			// Clears the cache first, so any early return or exception leaves both fields null.
			interpolator = null;
			table = null;
			//
			String surveyName = surveyCombo.getSelectedString();
			String columnX = firstCombo.getSelectedString();
			String columnY = secondCombo.getSelectedString();
			columnName = thirdCombo.getSelectedString();
			// columnName is set even if loading fails, and computeWeightedStack later uses it as a
			// header entry name.
			table = WellDataLoader.load(surveyName, columnX, columnY, columnName);
			//
			if (table == null) return;
			//
			int rows = table.row_count();
			// An empty table leaves the interpolator null, which makes applyVelocityModel return.
			if (rows < 1) return;
			//
			int tx = table.column_indexOfColumn("");
			int ty = table.column_indexOfColumn("");
			int tv = table.column_indexOfColumn("");
			//
			double[] xc = new double[rows];
			double[] yc = new double[rows];
			double[] vc = new double[rows];
			//
			for (int t = 0; t < rows; t++)
			{
				xc[t] = table.getDouble(t, tx);
				yc[t] = table.getDouble(t, ty);
				vc[t] = table.getDouble(t, tv);
			}
			if (selectedRows == null) return;
			//
			interpolator = new InterpolationModel();
			interpolator.setData(xc, yc, vc);
			double searchRange = 200;
			// The search range is 200 by default and 500 when the project works in feet.
			if (RefractionContext.getInstance().units_feet()) searchRange = 500.0;
			interpolator.enabled = true;
			interpolator.configure(2000, searchRange, true);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	public void reloadOptions()
	{
		try
		{
			// Drops the cache before relisting, because the survey list and the column lists both
			// change.
			interpolator = null;
			ArrayList<String> array = getDataSource().listTableNames();
			surveyCombo.setStringArray(array);
			populateDependentLists();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	public void populateDependentLists()
	{
		try
		{
			String surveyName = surveyCombo.getSelectedString();
			// Without a selected survey the column lists keep their previous contents.
			if (surveyName == null) return;
			if (surveyName.length() < 1) return;
			ArrayList<String> array = getDataSource().listColumnNames(surveyName);
			firstCombo.setStringArray(array);
			secondCombo.setStringArray(array);
			thirdCombo.setStringArray(array);
			// Cleared after the lists are replaced, because the column selections may have
			// changed.
			interpolator = null;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	// <IParameterWidgetListener> -----------------------------------------------------------------------------------------------
	
	public void handleParameterWidgetChanged(Object sender)
	{
		try
		{
			// Every slider change is passed on unchanged as a broadcast.
			listener.broadcast(this, null);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	// <ListSelectionListener> --------------------------------------------------------------------------------------------------
	
	@Override
	public void valueChanged(ListSelectionEvent e)
	{
		
	}
	
	// <ActionListener> ---------------------------------------------------------------------------------------------------------
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			// Reload only refreshes the lists; the enable box and run button broadcast, and other
			// sources are ignored.
			if (e.getSource() == reloadButton)
			{
				reloadOptions();
				return;
			}
			if (e.getSource() == enableBox)
			{
				listener.broadcast(this, null);
				return;
			}
			if (e.getSource() != runButton) return;
			//
			listener.broadcast(this, null);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	// <GenericObjectListener.Listener> -----------------------------------------------------------------------------------------
	
	public void handleGenericObjectListener(Object sender, Object payload)
	{
		try
		{
			if (sender == surveyCombo)
			{
				// populateDependentLists already clears the cache when it succeeds; the extra
				// reset covers the early return on an empty survey.
				populateDependentLists();
				interpolator = null;
				return;
			}
			//
			if (sender == firstCombo || sender == secondCombo || sender == thirdCombo)
			{
				interpolator = null;
				return;
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Label table filled once by the static initializer; every Strings index used above refers to
	 * it.
	 */
	private static final String[] Strings;
	
	// Decodes the string table from two packed strings, each with its own key and a 7-step mask
	static
	{
		// Filled with empty strings first, so no entry of the table is null.
		String[] decoded = new String[26]; java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		// Gives the length of the first part; each later part's length is read from the character
		// just before it.
		char partLength = '\u001e';
		int key = 72;
		// Starting at -1 lets offset++ land on 0 for the first part, and for later parts it steps
		// past the length character.
		int offset = -1;
		boolean secondPart = false;
		while (packed.length() > 0)
		{
			offset++;
			char[] chars = packed.substring(offset, offset + partLength).toCharArray();
			for (int index = 0; index < chars.length; index++)
			{
				int mask;
				switch (index % 7)
				{
					case 0:
						mask = 64;
						break;
					case 1:
						mask = 29;
						break;
					case 2:
						mask = 25;
						break;
					case 3:
						mask = 10;
						break;
					case 4:
						mask = 64;
						break;
					case 5:
						mask = 44;
						break;
					default:
						mask = 21;
						break;
				}
				// Each character is XOR-ed with the key combined with a mask chosen by position
				// modulo 7.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			// Moves past the part just read; if data remains, the next character gives the next
			// part's length.
			if ((offset += partLength) < packed.length())
			{
				partLength = packed.charAt(offset);
				continue;
			}
			// The second string is used only once: after it is used up, the loop stops.
			if (secondPart) break;
			// the remaining entries come from the second packed string
			secondPart = true;
			packed = "";
			// The second string has its own first part length and key, and reading starts again
			// from its beginning.
			partLength = '\u0011';
			key = 39;
			offset = -1;
		}
		Strings = decoded;
	}
	
}
