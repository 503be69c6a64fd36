package com.BrasaLin.Windows.Refraction.Tomography.VNS;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Windows.Refraction.Tomography.TomographySettings;
import com.BrasaLin.Action.Tomography.VNS.TomographySegyExporter;
import com.BrasaLin.Math.SurveyGrid;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Refraction.RefractionPanel2;
import com.BrasaLin.Windows.Refraction.FWI.FwiPanel;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class TomographyMenu implements ActionListener
{
	protected JMenu menu;
	protected JMenuItem viewItem;
	protected JMenuItem settingsItem;
	protected JMenuItem staticsItem;
	protected JMenuItem fwiItem;
	protected JMenuItem explorerItem;
	protected JMenuItem segyItem;


	public TomographyMenu(JMenuBar menuBar)
	{
		menu = new JMenu(strings[6]);

		try
		{
			menuBar.add(menu);
			viewItem = createItem(menu, strings[5]);
			staticsItem = createItem(menu, strings[0]);
			menu.addSeparator();
			settingsItem = createItem(menu, strings[3]);
			menu.addSeparator();
			fwiItem = createItem(menu, "FWI models");
			explorerItem = createItem(menu, "Refraction model explorer");
			segyItem = createItem(menu, "Export the near-surface model as SEG-Y");
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	
	protected JMenuItem createItem(JMenu menu, String text)
	{
		try
		{
			JMenuItem menuItem = new JMenuItem(text);
			menu.add(menuItem);
			menuItem.addActionListener(this);
			return menuItem;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}

		return null;
	}


	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			IComponentManager mgr = SharedApplicationData.singleton().getComponentManager();

			if(e.getSource() == viewItem)
				mgr.showComponent(TomographyViewer.class.getName(), strings[7], strings[7], true);
			else if(e.getSource() == settingsItem)
				mgr.showComponent(TomographySettings.class.getName(), strings[4], strings[1], true);
			else if(e.getSource() == staticsItem)
				mgr.showComponent(ElevationStatics.class.getName(), strings[2], strings[8], true);
			else if(e.getSource() == fwiItem)
				mgr.showComponent(FwiPanel.class.getName(), fwiItem.getText(), "", false);
			else if(e.getSource() == explorerItem)
				mgr.showComponent(RefractionPanel2.class.getName(), explorerItem.getText(), "", false);
			else if(e.getSource() == segyItem)
				exportSegy();
		}
		catch(Exception e2)
		{
			ExceptionMonitor.add(e2);
		}
	}


	/**
	 * Asks for the SEG-Y export of the near-surface model and runs it: the file,
	 * velocity or time traces, the time range and sample interval, and the layout:
	 * one ensemble per line of model nodes, one per inline of the survey grid, or
	 * lines between the grid's corners.
	 */
	protected void exportSegy()
	{
		try
		{
			JTextField fileField = new JTextField();
			JComboBox<String> layoutCombo = new JComboBox<String>(new String[] { "Model nodes", "Survey inlines", "Between the grid corners" });
			JComboBox<String> outputCombo = new JComboBox<String>(new String[] { "Velocity", "Time" });
			JTextField startField = new JTextField("0");
			JTextField endField = new JTextField("-500");
			JTextField intervalField = new JTextField("25");
			GridLayoutWidget form = new GridLayoutWidget(3, null);
			form.addSimple(0, new JLabel("SEG-Y file"), fileField);
			form.addSimple(1, new JLabel("Layout"), layoutCombo);
			form.addSimple(2, new JLabel("Traces of"), outputCombo);
			form.addSimple(3, new JLabel("First time (ms)"), startField);
			form.addSimple(4, new JLabel("Last time (ms)"), endField);
			form.addSimple(5, new JLabel("Sample interval (ms)"), intervalField);
			if(JOptionPane.showConfirmDialog(null, form, segyItem.getText(), JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION || fileField.getText().trim().isEmpty())
				return;

			TomographySegyExporter exporter = new TomographySegyExporter();
			exporter.outputPath = fileField.getText().trim();
			exporter.outputVelocity = outputCombo.getSelectedIndex() == 0;
			exporter.outputTime = outputCombo.getSelectedIndex() == 1;
			exporter.startTime = Tools_Widget.extractDouble(startField, 0.0, -100000.0, 100000.0);
			exporter.endTime = Tools_Widget.extractDouble(endField, -500.0, -100000.0, 100000.0);
			exporter.sampleInterval = Tools_Widget.extractDouble(intervalField, 25.0, 0.01, 10000.0);
			exporter.iterateByInline = layoutCombo.getSelectedIndex() == 1;
			exporter.iterateByZ = layoutCombo.getSelectedIndex() == 2;
			if(exporter.iterateByZ)
			{
				// corners: first inline at the first and last crossline, last inline at the first crossline
				SurveyGrid grid = RefractionContext.getInstance().getGrid();
				int[][] corners = { { grid.inlineMin(), grid.crosslineMin() }, { grid.inlineMin(), grid.crosslineMax() }, { grid.inlineMax(), grid.crosslineMin() } };
				for(int i = 0; i < 3; i++)
				{
					exporter.cornerX[i] = grid.getWorldX(corners[i][0], corners[i][1]);
					exporter.cornerY[i] = grid.getWorldY(corners[i][0], corners[i][1]);
					exporter.cornerLines[i] = corners[i][0];
				}
				exporter.crosslineIndices[0] = grid.crosslineMin();
				exporter.crosslineIndices[1] = grid.crosslineMax();
			}
			RefractionContext.getInstance().runAction(exporter);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	private static final String[] strings;

	// Decodes the string table used by this class.
	static
	{
		String[] decoded = new String[9]; java.util.Arrays.fill(decoded, "");
		int count = 0;
		String source = "";
		int sourceLength = "".length();
		char chunkLength = '/';
		int pos = -1;

		outer:
		for(; ; )
		{
			int key = 89;
			String chunk = source.substring(++pos, Math.min(pos + chunkLength, source.length()));
			int state = -1;

			for(; ; )
			{
				char[] chars = chunk.toCharArray();

				for(int k = 0; k < chars.length; k++)
				{
					int mask;

					switch(k % 7)
					{
					case 0:
						mask = 74;
						break;
					case 1:
						mask = 104;
						break;
					case 2:
						mask = 93;
						break;
					case 3:
						mask = 30;
						break;
					case 4:
						mask = 39;
						break;
					case 5:
						mask = 53;
						break;
					default:
						mask = 33;
						break;
					}

					chars[k] = (char)(chars[k] ^ (key ^ mask));
				}

				String str = new String(chars).intern();

				switch(state)
				{
				case 0:
					decoded[count++] = str;
					if((pos += chunkLength) < sourceLength)
					{
						chunkLength = source.charAt(pos);
						break;
					}
					strings = decoded;
					break outer;
				default:
					decoded[count++] = str;
					if((pos += chunkLength) < sourceLength)
					{
						chunkLength = source.charAt(pos);
						continue outer;
					}
					source = "";
					sourceLength = "".length();
					chunkLength = '\u0007';
					pos = -1;
					break;
				}

				key = 105;
				chunk = source.substring(++pos, Math.min(pos + chunkLength, source.length()));
				state = 0;
			}
		}
	}
}
