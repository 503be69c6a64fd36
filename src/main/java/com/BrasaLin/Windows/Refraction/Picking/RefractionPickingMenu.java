package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Action.Export.DelayTimeExport;
import com.BrasaLin.Action.Export.DirectoryExport;
import com.BrasaLin.Action.Export.FilteredDirectoryExport;
import com.BrasaLin.Action.Export.ShotExport;
import com.BrasaLin.Action.Export.SyntheticDataExporter;
import com.BrasaLin.Action.Export.TraceExportAction;
import com.BrasaLin.Action.Import.TraceFloatImport;
import com.BrasaLin.Action.QC.QualityControlAction;
import com.BrasaLin.Action.TraceTable.TraceTableAction;
import com.BrasaLin.Action.TraceTable.TraceVelocityAction;
import com.BrasaLin.Data.TraceTable.AttenuationTraceColumn;
import com.BrasaLin.Data.TraceTable.LayerAttenuationTrace;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Refraction.GLI.RefractionDialog;
import com.BrasaLin.Windows.Refraction.RefractionWindow;
import com.BrasaLin.Windows.Segy.SegyOutputPathDialog;
import com.BrasaLin.Windows.Shared.MultiFieldDialog;
import com.BrasaLin.Windows.Shared.OptionsDialog;
import com.BrasaLin.Windows.Synthetic.SyntheticSettingsDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public class RefractionPickingMenu implements ActionListener
{
	private static final String[] STRINGS;

	static
	{
		String[] strings = new String[129]; java.util.Arrays.fill(strings, "");
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char partLength = '\u0006';
		int offset = -1;
		int key = 10;
		boolean lastBlock = false;

		// strings are stored XOR-masked in two packed blocks; every part after the first is prefixed by its length
		while (encoded.length() > 0)
		{
			++offset;
			char[] chars = encoded.substring(offset, offset + partLength).toCharArray();
			for (int n = 0; n < chars.length; ++n)
			{
				int mask;
				switch (n % 7)
				{
					case 0:
						mask = 98;
						break;
					case 1:
						mask = 14;
						break;
					case 2:
						mask = 76;
						break;
					case 3:
						mask = 127;
						break;
					case 4:
						mask = 18;
						break;
					case 5:
						mask = 110;
						break;
					default:
						mask = 11;
						break;
				}
				chars[n] = (char) (chars[n] ^ (key ^ mask));
			}
			strings[count++] = new String(chars).intern();

			offset += partLength;
			if (offset < encodedLength)
			{
				partLength = encoded.charAt(offset);
				continue;
			}

			if (lastBlock)
				break;

			encoded = "";
			encodedLength = encoded.length();
			partLength = '\u0003';
			offset = -1;
			key = 60;
			lastBlock = true;
		}

		STRINGS = strings;
	}

	protected JMenu pickingMenu;

	protected JMenuItem resetItem;
	protected JMenuItem layerItem;
	protected JMenuItem modelItem;
	protected JMenuItem firstBreakItem;
	protected JMenuItem lineItem;

	protected JMenuItem settingsItem;
	protected JMenuItem formatItem;
	protected JMenuItem optionsItem;

	protected JMenuItem viewItem;
	protected JMenuItem referenceItem;

	protected JMenuItem dialogItem;
	protected JMenuItem toolsItem;
	protected JMenuItem editItem;
	protected JMenuItem exportItem;
	protected JMenuItem qcItem;
	protected JMenuItem quickRefineItem;

	protected JMenuItem qcAddItem;
	protected JMenuItem exportSaveItem;
	protected JMenuItem exportSecondItem;
	protected JMenuItem exportDirItem;
	protected JMenuItem exportListItem;
	protected JMenuItem synthItem;
	protected JMenuItem segyItem;

	protected JMenuItem importCheckItem;
	protected JMenuItem importItem;

	protected JMenu pickCoordsMenu;
	protected JMenuItem coordsItem;
	protected JMenuItem coordsComboItem;
	protected JMenuItem coordsAltItem;

	protected JMenuItem ffidItem;
	protected JMenuItem ffidCheckItem;
	protected JMenuItem ffidPointItem;
	protected JMenuItem pointNumberItem;
	protected JMenuItem combinedItem;
	protected JMenuItem combinedAltItem;
	protected JMenuItem linePointItem;
	protected JMenuItem linePointAltItem;

	protected JMenu pickToolsMenu;
	protected JMenuItem expandItem;
	protected JMenuItem picksGItem;
	protected JMenuItem picksKItem;
	protected JMenuItem unusedPickItem;
	protected JMenuItem picksXItem;
	protected JMenuItem picksYItem;
	protected JMenuItem runStaticItem;
	protected JMenuItem velocityItem;
	protected JMenuItem layerDialogItem;

	protected ColumnNameDialog traceEditor;
	protected ColumnExportDialog shotEditor;
	protected TraceFilterDialog firstPicks;
	protected TraceFilterDialog secondPicks;
	protected SyntheticSettingsDialog syntheticModel;
	protected SegyOutputPathDialog segyImport;
	protected ImportDialog refractionWindow;
	MultiFieldDialog firstParams;
	MultiFieldDialog secondParams;
	protected QcParameterDialog pickingWindow;

	public RefractionPickingMenu(JMenuBar menuBar)
	{
		pickingMenu = new JMenu(STRINGS[37]);
		pickCoordsMenu = new JMenu(STRINGS[120]);
		pickToolsMenu = new JMenu(STRINGS[83]);

		traceEditor = new ColumnNameDialog();
		shotEditor = new ColumnExportDialog();
		firstPicks = new TraceFilterDialog(false);
		secondPicks = new TraceFilterDialog(true);

		try
		{
			RefractionContext context = RefractionContext.getInstance();
			ParameterTree settings = context.getParameters();
			String str = settings.string_get(STRINGS[2], STRINGS[20]);
			boolean simpleMode = str.equalsIgnoreCase(STRINGS[41]);
			boolean advanced = context.isAdvancedMode();

			menuBar.add(pickingMenu);

			resetItem = addMenuItem(pickingMenu, STRINGS[57]);

			pickingMenu.addSeparator();
			layerItem = addMenuItem(pickingMenu, STRINGS[80]);
			modelItem = addMenuItem(pickingMenu, STRINGS[107]);
			if (advanced)
			{
				firstBreakItem = addMenuItem(pickingMenu, STRINGS[1]);
				lineItem = addMenuItem(pickingMenu, STRINGS[62]);
			}

			pickingMenu.addSeparator();
			settingsItem = addMenuItem(pickingMenu, STRINGS[50]);
			formatItem = addMenuItem(pickingMenu, STRINGS[13]);
			optionsItem = addMenuItem(pickingMenu, "Options");

			pickingMenu.addSeparator();

			quickRefineItem = addMenuItem(pickingMenu, STRINGS[6]);

			pickingMenu.addSeparator();
			dialogItem = addMenuItem(pickingMenu, STRINGS[63]);
			toolsItem = addMenuItem(pickingMenu, STRINGS[125]);
			editItem = addMenuItem(pickingMenu, "Import sequence");

			pickingMenu.addSeparator();
			viewItem = addMenuItem(pickingMenu, "Pick view");
			referenceItem = addMenuItem(pickingMenu, STRINGS[112]);

			pickingMenu.addSeparator();

			pickingMenu.add(pickCoordsMenu);
			coordsItem = addMenuItem(pickCoordsMenu, STRINGS[16]);
			coordsComboItem = addMenuItem(pickCoordsMenu, STRINGS[122]);
			coordsAltItem = addMenuItem(pickCoordsMenu, STRINGS[32]);
			pickCoordsMenu.addSeparator();
			ffidItem = addMenuItem(pickCoordsMenu, STRINGS[35]);
			ffidCheckItem = addMenuItem(pickCoordsMenu, STRINGS[91]);
			pickCoordsMenu.addSeparator();
			ffidPointItem = addMenuItem(pickCoordsMenu, STRINGS[73]);
			pointNumberItem = addMenuItem(pickCoordsMenu, STRINGS[60]);
			pickCoordsMenu.addSeparator();
			combinedItem = addMenuItem(pickCoordsMenu, STRINGS[68]);
			combinedAltItem = addMenuItem(pickCoordsMenu, "Combined line and point, picks only");
			pickCoordsMenu.addSeparator();
			linePointItem = addMenuItem(pickCoordsMenu, STRINGS[110]);
			linePointAltItem = addMenuItem(pickCoordsMenu, STRINGS[115]);

			pickingMenu.add(pickToolsMenu);
			expandItem = addMenuItem(pickToolsMenu, STRINGS[100]);
			picksGItem = addMenuItem(pickToolsMenu, STRINGS[71]);
			picksKItem = addMenuItem(pickToolsMenu, STRINGS[17]);
			unusedPickItem = addMenuItem(pickToolsMenu, STRINGS[53]);
			picksXItem = addMenuItem(pickToolsMenu, STRINGS[40]);
			picksYItem = addMenuItem(pickToolsMenu, STRINGS[33]);
			runStaticItem = addMenuItem(pickToolsMenu, "Double the picks");
			pickToolsMenu.addSeparator();
			velocityItem = addMenuItem(pickToolsMenu, STRINGS[128]);
			layerDialogItem = addMenuItem(pickToolsMenu, STRINGS[12]);

			pickingMenu.addSeparator();
			qcAddItem = addMenuItem(pickingMenu, STRINGS[101]);
			exportItem = addMenuItem(pickingMenu, STRINGS[102]);
			qcItem = addMenuItem(pickingMenu, STRINGS[92]);

			exportSaveItem = addMenuItem(pickingMenu, STRINGS[23]);
			exportSecondItem = addMenuItem(pickingMenu, STRINGS[69]);
			exportDirItem = addMenuItem(pickingMenu, STRINGS[93]);
			exportListItem = addMenuItem(pickingMenu, STRINGS[77]);
			synthItem = addMenuItem(pickingMenu, STRINGS[8]);

			pickingMenu.addSeparator();
			segyItem = addMenuItem(pickingMenu, STRINGS[108]);

			if (simpleMode)
			{
				pickingMenu.addSeparator();

				importCheckItem = addMenuItem(pickingMenu, STRINGS[18]);
				importItem = addMenuItem(pickingMenu, STRINGS[10]);
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	protected JMenuItem addMenuItem(JMenu menu, String text)
	{
		try
		{
			JMenuItem item = new JMenuItem(text);
			menu.add(item);
			item.addActionListener(this);

			return item;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}

		return null;
	}

	protected void scaleColumnValues()
	{
		RefractionContext[] contexts = PickingSupport.getContexts();

		try
		{
			RefractionContext singleContext = RefractionContext.getInstance();
			ITraceTable table = singleContext.getTraceTableWrapper().traceTable();

			if (!table.column_exists(STRINGS[49]))
				return;

			int columnIndex = table.column_indexOfColumn(STRINGS[126]);
			float value;

			for (long n = 0; n < table.rowCount(); ++n)
			{
				value = table.getFloat(n, columnIndex);

				try
				{
					if (contexts == null)
						return;

					if (value >= 0)
						table.putFloat(n, columnIndex, 2.0F * value);
				}
				catch (Exception exBlock)
				{
					throw passThrough(exBlock);
				}

				try
				{
					if (0 == n % 200000)
						System.out.println(STRINGS[116] + n);
				}
				catch (Exception ex)
				{
					throw passThrough(ex);
				}
			}

			table.saveCurrentSection();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	protected void runLayerDialog()
	{
		try
		{
			String prompt = STRINGS[28];
			String title = STRINGS[103];

			int answer = JOptionPane.showConfirmDialog(null, prompt, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null);
			if (answer != 0)
				return;

			try
			{
				if (secondParams == null)
					secondParams = new MultiFieldDialog(null, STRINGS[78], STRINGS[46], STRINGS[34], STRINGS[3], STRINGS[74], STRINGS[65]);
			}
			catch (Exception ex)
			{
				throw passThrough(ex);
			}

			secondParams.setValue(0, STRINGS[118]);
			secondParams.setValue(1, STRINGS[114]);
			secondParams.setValue(2, STRINGS[84]);
			secondParams.setValue(3, "");
			secondParams.setValue(4, STRINGS[22]);
			secondParams.reopen();

			if (!secondParams.confirmed)
				return;

			double lowerVelocity = secondParams.getBoundedDouble(0, 3000, 500, 10000);
			double lowerGradient = secondParams.getBoundedDouble(1, 100, -100, 100000);
			double upperVelocity = secondParams.getBoundedDouble(2, lowerVelocity + 100, lowerVelocity + 50, 30000);
			double upperGradient = secondParams.getBoundedDouble(3, lowerGradient - 400, lowerGradient - 5000, lowerGradient - 50);
			double basementVelocity = secondParams.getBoundedDouble(4, upperVelocity + 100, upperVelocity + 50, 30000);

			LayerAttenuationTrace column = new LayerAttenuationTrace();
			column.velocities[0] = lowerVelocity;
			column.velocities[1] = upperVelocity;
			column.velocities[2] = basementVelocity;
			column.exponents[1] = lowerGradient;
			column.exponents[2] = upperGradient;

			ITraceTable table = RefractionContext.getInstance().getTraceTableWrapper().traceTable();
			column.scan(table, null);

			JOptionPane.showMessageDialog(null, STRINGS[25], STRINGS[26], JOptionPane.INFORMATION_MESSAGE);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	protected void runVelocityDialog()
	{
		try
		{
			String prompt = STRINGS[42];
			String title = STRINGS[19];

			int answer = JOptionPane.showConfirmDialog(null, prompt, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null);
			if (answer != 0)
				return;

			try
			{
				if (firstParams == null)
					firstParams = new MultiFieldDialog(null, STRINGS[15], STRINGS[29], STRINGS[85], STRINGS[5]);
			}
			catch (Exception ex)
			{
				throw passThrough(ex);
			}

			firstParams.reopen();

			if (!firstParams.confirmed)
				return;

			double lowerVelocity = firstParams.getBoundedDouble(0, 3000, 500, 10000);
			double effectiveLength = firstParams.getBoundedDouble(1, 500, 100, 2000);
			double upperVelocity = firstParams.getBoundedDouble(2, lowerVelocity + 100, lowerVelocity + 50, 30000);

			double lambda = (upperVelocity - lowerVelocity) / effectiveLength;

			AttenuationTraceColumn column = new AttenuationTraceColumn();
			column.exponent = lambda;
			column.velocity = lowerVelocity;

			ITraceTable table = RefractionContext.getInstance().getTraceTableWrapper().traceTable();
			column.scan(table, null);

			JOptionPane.showMessageDialog(null, STRINGS[26], STRINGS[26], JOptionPane.INFORMATION_MESSAGE);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			RefractionContext context = RefractionContext.getInstance();
			ParameterTree settings = context.getParameters();
			String str = settings.string_get(STRINGS[94], STRINGS[59]);
			boolean simple = str.equalsIgnoreCase(STRINGS[51]);
			IComponentManager manager = SharedApplicationData.singleton().getComponentManager();

			if (event.getSource() == quickRefineItem)
			{
				MultiFieldDialog cleanDialog = new MultiFieldDialog(null, STRINGS[61], STRINGS[81], STRINGS[64], STRINGS[52]);
				cleanDialog.setValue(0, STRINGS[4]);
				cleanDialog.setValue(1, STRINGS[24]);
				cleanDialog.setValue(2, STRINGS[36]);
				cleanDialog.showMessage(STRINGS[38]);

				if (!cleanDialog.confirmed)
					return;

				double valueOne = cleanDialog.getBoundedDouble(0, 5000, 500, 20000);
				double valueTwo = cleanDialog.getBoundedDouble(1, 1000, 100, 10000);
				double valueThree = cleanDialog.getBoundedDouble(2, 30000, 2000, 100000);

				context.setVelocities(valueOne, valueThree, valueTwo);

				context.runAction(new TraceVelocityAction());

				return;
			}

			if (event.getSource() == layerDialogItem)
			{
				runLayerDialog();
				return;
			}

			if (event.getSource() == velocityItem)
			{
				runVelocityDialog();
				return;
			}

			if (event.getSource() == resetItem)
			{
				context.resetState();
				return;
			}

			if (event.getSource() == ffidPointItem)
			{
				PickSelectionDialog selectionDialog = new PickSelectionDialog(false, PickSelectionDialog.PickMode.FFIDPointNumber, true);
				selectionDialog.show();
				return;
			}

			if (event.getSource() == ffidItem)
			{
				PickSelectionDialog selectionDialog = new PickSelectionDialog(false, PickSelectionDialog.PickMode.FFID, true);
				selectionDialog.show();
				return;
			}

			if (event.getSource() == coordsItem)
			{
				PickSelectionDialog selectionDialog = new PickSelectionDialog(false, PickSelectionDialog.PickMode.Coords, true);
				selectionDialog.show();
				return;
			}

			if (event.getSource() == combinedItem)
			{
				PickSelectionDialog selectionDialog = new PickSelectionDialog(false, PickSelectionDialog.PickMode.CombinedLinePoint, true);
				selectionDialog.show();
				return;
			}

			if (event.getSource() == linePointItem)
			{
				PickSelectionDialog selectionDialog = new PickSelectionDialog(false, PickSelectionDialog.PickMode.LinePoint, true);
				selectionDialog.show();
				return;
			}

			if (event.getSource() == importItem)
			{
				if (!context.shotTable().column_exists(STRINGS[44]))
				{
					String prompt = STRINGS[72];
					String title = STRINGS[9];

					JOptionPane.showMessageDialog(null, prompt, title, JOptionPane.ERROR_MESSAGE);
					return;
				}

				ITraceTable table = context.getTraceTableWrapper().traceTable();
				if (!table.column_exists(STRINGS[86]))
				{
					String prompt = STRINGS[75];
					String title = STRINGS[105];

					JOptionPane.showMessageDialog(null, prompt, title, JOptionPane.ERROR_MESSAGE);
					return;
				}

				String path = Tools_Chooser.getFileName();
				if (path == null)
					return;

				MultiFieldDialog dialog = new MultiFieldDialog(null, STRINGS[99], STRINGS[98]);
				dialog.setValue(0, "");
				dialog.showMessage(STRINGS[43]);

				if (!dialog.confirmed)
					return;

				TraceFloatImport action = new TraceFloatImport();
				action.filePath = path;
				action.offset = dialog.getBoundedDouble(0, 0, -10000, 10000);

				context.runAction(action);
				return;
			}

			if (event.getSource() == importCheckItem)
			{
				if (!context.shotTable().column_exists(STRINGS[124]))
				{
					String prompt = STRINGS[67];
					String title = STRINGS[88];

					JOptionPane.showMessageDialog(null, prompt, title, JOptionPane.ERROR_MESSAGE);
					return;
				}

				String filter = STRINGS[47];
				String path = Tools_Chooser.getSaveFileName(filter);
				if (path == null)
					return;


				TraceExportAction action = new TraceExportAction();
				action.fileName = path;
				action.fieldName = STRINGS[126];
				context.runAction(action);
				return;
			}

			if (event.getSource() == coordsAltItem)
			{
				PickSelectionDialog selectionDialog = new PickSelectionDialog(true, PickSelectionDialog.PickMode.Coords, false);
				selectionDialog.show();
				return;
			}

			if (event.getSource() == coordsComboItem)
			{
				PickSelectionDialog selectionDialog = new PickSelectionDialog(true, PickSelectionDialog.PickMode.Coords, true);
				selectionDialog.show();
				return;
			}

			if (event.getSource() == pointNumberItem)
			{
				if (!context.shotTable().column_exists(STRINGS[79]))
				{
					String prompt = STRINGS[117];
					String title = STRINGS[45];

					JOptionPane.showMessageDialog(null, prompt, title, JOptionPane.ERROR_MESSAGE);
					return;
				}

				PickSelectionDialog dialog = new PickSelectionDialog(true, PickSelectionDialog.PickMode.FFIDPointNumber, true);
				dialog.show();
				return;
			}

			if (event.getSource() == ffidCheckItem)
			{
				if (!context.shotTable().column_exists(STRINGS[96]))
				{
					String prompt = STRINGS[11];
					String title = STRINGS[45];

					JOptionPane.showMessageDialog(null, prompt, title, JOptionPane.ERROR_MESSAGE);
					return;
				}

				ITraceTable table = context.getTraceTableWrapper().traceTable();
				if (!table.column_exists(STRINGS[30]))
				{
					String prompt = STRINGS[111];
					String title = STRINGS[45];

					JOptionPane.showMessageDialog(null, prompt, title, JOptionPane.ERROR_MESSAGE);
					return;
				}

				PickSelectionDialog dialog = new PickSelectionDialog(true, PickSelectionDialog.PickMode.FFID, true);
				dialog.show();
				return;
			}

			if (event.getSource() == combinedAltItem)
			{
				PickSelectionDialog dialog = new PickSelectionDialog(true, PickSelectionDialog.PickMode.CombinedLinePoint, true);
				dialog.show();
				return;
			}

			if (event.getSource() == linePointAltItem)
			{
				PickSelectionDialog dialog = new PickSelectionDialog(true, PickSelectionDialog.PickMode.LinePoint, true);
				dialog.show();
				return;
			}

			if (event.getSource() == runStaticItem)
			{
				scaleColumnValues();
				return;
			}

			if (event.getSource() == editItem)
			{
				if (refractionWindow == null)
					refractionWindow = new ImportDialog();

				refractionWindow.showDialog();

				if (refractionWindow.accepted)
					refractionWindow.runImportSequence();

				return;
			}

			if (event.getSource() == toolsItem)
			{
				new RefractionDialog().showDialog();
				return;
			}

			if (event.getSource() == dialogItem)
			{
				new RefractionWindow(false, false);
				return;
			}

			if (event.getSource() == referenceItem)
			{
				String name = StaticCorrectionTask.class.getName();
				String title = STRINGS[21];
				manager.showComponent(name, title, STRINGS[112], true);
				return;
			}

			if (event.getSource() == viewItem)
			{
				String name = PickViewWindow.class.getName();
				String title = STRINGS[106];
				manager.showComponent(name, title, STRINGS[123], false);
				return;
			}

			if (event.getSource() == lineItem)
			{
				SharedApplicationData.singleton().componentParameter = STRINGS[14];
				String name = PickListWindow.class.getName();
				String title = STRINGS[82];
				manager.showComponent(name, title, STRINGS[119], false);
				return;
			}

			if (event.getSource() == firstBreakItem)
			{
				SharedApplicationData.singleton().componentParameter = STRINGS[109];
				String name = PickListWindow.class.getName();
				String title = STRINGS[39];
				manager.showComponent(name, title, STRINGS[113], false);
				return;
			}

			if (event.getSource() == modelItem)
			{
				SharedApplicationData.singleton().componentParameter = STRINGS[0];
				String name = PickListWindow.class.getName();
				String title = STRINGS[56];
				manager.showComponent(name, title, STRINGS[95], false);
				return;
			}

			if (event.getSource() == layerItem)
			{
				SharedApplicationData.singleton().componentParameter = STRINGS[31];
				String name = PickListWindow.class.getName();
				String title = STRINGS[76];
				manager.showComponent(name, title, STRINGS[87], false);
				return;
			}

			if (event.getSource() == settingsItem)
			{
				String name = SettingsWindow.class.getName();
				String title = STRINGS[58];
				manager.showComponent(name, title, STRINGS[104], false);
				return;
			}

			if (event.getSource() == optionsItem)
			{
				new OptionsDialog();
				return;
			}

			if (event.getSource() == formatItem)
			{
				String name = FormatWindow.class.getName();
				String title = STRINGS[54];
				manager.showComponent(name, title, STRINGS[27], false);
				return;
			}

			if (event.getSource() == expandItem)
			{
				ITraceTable table = context.getTraceTableWrapper().traceTable();

				if (table.needToExpandTableMemory(DataType.Float))
				{
					String prompt = STRINGS[89];
					String caption = STRINGS[7];

					JOptionPane.showMessageDialog(null, prompt, caption, JOptionPane.ERROR_MESSAGE);
					return;
				}

				traceEditor.showDialog();
				if (traceEditor.accepted)
					Messenger.broadcast(Messenger.Message.PickColumnAdded, null, null);

				return;
			}

			if (event.getSource() == picksYItem)
			{
				secondPicks.showDialog();
				if (secondPicks.completed)
					Messenger.broadcast(Messenger.Message.PicksChanged, null, null);

				return;
			}

			if (event.getSource() == picksXItem)
			{
				firstPicks.showDialog();
				if (firstPicks.completed)
					Messenger.broadcast(Messenger.Message.PicksChanged, null, null);

				return;
			}

			if (event.getSource() == picksGItem)
			{
				TracePickingDialog.getInstance().openWithColumn(null);
				if (TracePickingDialog.getInstance().completed)
					Messenger.broadcast(Messenger.Message.PicksChanged, null, null);

				return;
			}

			if (event.getSource() == picksKItem)
			{
				ColumnCombineDialog.getInstance().openDialog(null);
				if (ColumnCombineDialog.getInstance().accepted)
					Messenger.broadcast(Messenger.Message.PicksChanged, null, null);

				return;
			}

			if (event.getSource() == unusedPickItem)
			{
				if (!simple)
				{
					String prompt = STRINGS[90];
					String title = STRINGS[55];

					JOptionPane.showMessageDialog(null, prompt, title, JOptionPane.WARNING_MESSAGE);
					return;
				}

				shotEditor.openDialog();
				return;
			}

			if (event.getSource() == qcAddItem)
			{
				context.runAction(new TraceTableAction());
				return;
			}

			if (event.getSource() == qcItem)
			{
				context.runAction(new QualityControlAction());
				return;
			}

			if (event.getSource() == exportItem)
			{
				if (pickingWindow == null)
					pickingWindow = new QcParameterDialog();
				pickingWindow.open();
				if (pickingWindow.confirmed)
					pickingWindow.submit();
			}

			if (event.getSource() == exportListItem)
			{
				String filter = STRINGS[121];
				String path = Tools_Chooser.getDirectory(filter);
				if (path == null)
					return;

				DirectoryExport action = new DirectoryExport();
				action.outputPath = path;
				context.runAction(action);
			}

			if (event.getSource() == exportDirItem)
			{
				String filter = STRINGS[66];
				String path = Tools_Chooser.getDirectory(filter);
				if (path == null)
					return;

				FilteredDirectoryExport action = new FilteredDirectoryExport();
				if (context.getRegion() != null)
				{
					int answer = JOptionPane.showConfirmDialog(null, STRINGS[97], "", JOptionPane.YES_NO_OPTION);
					action.filterEnabled = (answer == JOptionPane.YES_OPTION);
					action.filter = context.getRegion();
				}
				action.outputPath = path;

				context.runAction(action);
			}

			if (event.getSource() == synthItem)
			{
				if (syntheticModel == null)
					syntheticModel = new SyntheticSettingsDialog();

				syntheticModel.show();
				if (!syntheticModel.confirmed)
					return;

				SyntheticDataExporter action = new SyntheticDataExporter();
				action.outputPath = syntheticModel.getDirectory();
				action.parameters = syntheticModel.getParameters();

				context.runAction(action);
			}

			if (event.getSource() == segyItem)
			{
				if (segyImport == null)
					segyImport = new SegyOutputPathDialog();

				segyImport.showDialog();
				if (!segyImport.accepted)
					return;
			}

			if (event.getSource() == exportSecondItem)
			{
				String filter = STRINGS[70];
				String path = Tools_Chooser.getSaveFileName(filter);
				if (path == null)
					return;

				DelayTimeExport action = new DelayTimeExport();
				if (context.getRegion() != null)
				{
					int answer = JOptionPane.showConfirmDialog(null, STRINGS[48], "", JOptionPane.YES_NO_OPTION);
					action.filterEnabled = (answer == JOptionPane.YES_OPTION);
					action.filter = context.getRegion();
				}
				action.outputPath = path;

				context.runAction(action);
				return;
			}

			if (event.getSource() == exportSaveItem)
			{
				String filter = STRINGS[127];
				String path = Tools_Chooser.getSaveFileName(filter);
				if (path == null)
					return;

				ShotExport action = new ShotExport();
				if (context.getRegion() != null)
				{
					int answer = JOptionPane.showConfirmDialog(null, STRINGS[48], "", JOptionPane.YES_NO_OPTION);
					action.filterEnabled = (answer == JOptionPane.YES_OPTION);
					action.filter = context.getRegion();
				}
				action.fileName = path;

				context.runAction(action);
				return;
			}

		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	private static Exception passThrough(Exception ex)
	{
		return ex;
	}

}
