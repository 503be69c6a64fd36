package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcUtil;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class DelayTimeDialog2 extends JDialog implements GenericObjectListener.Listener, ActionListener, ItemListener
{

	private static final String[] labels;

	// Decodes the dialog's text table
	static
	{
		String[] decoded = new String[50]; java.util.Arrays.fill(decoded, "");
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u0017';
		int pos = -1;
		outer: while (true)
		{
			int key = 66;
			pos++;
			String chunk = encoded.substring(pos, Math.min(pos + chunkLength, encoded.length()));
			int pass = -1;
			while (true)
			{
				int currentPass = pass;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int charKey = key;
				int index = 0;
				while (true)
				{
					if (charCount <= index)
					{
						String value = new String(chars).intern();
						switch (currentPass)
						{
							case 0:
								decoded[count++] = value;
								if ((pos += chunkLength) < encodedLength)
								{
									chunkLength = encoded.charAt(pos);
									break;
								}
								labels = decoded;
								break outer;
							default:
								decoded[count++] = value;
								if ((pos += chunkLength) < encodedLength)
								{
									chunkLength = encoded.charAt(pos);
									continue outer;
								}
								encoded = "";
								encodedLength = "".length();
								chunkLength = '\u000b';
								pos = -1;
								break;
						}
						key = 50;
						pos++;
						chunk = encoded.substring(pos, Math.min(pos + chunkLength, encoded.length()));
						pass = 0;
						break;
					}
					char original = chars[index];
					int mask;
					switch (index % 7)
					{
						case 0:
							mask = 77;
							break;
						case 1:
							mask = 4;
							break;
						case 2:
							mask = 126;
							break;
						case 3:
							mask = 80;
							break;
						case 4:
							mask = 101;
							break;
						case 5:
							mask = 9;
							break;
						default:
							mask = 80;
							break;
					}
					chars[index] = (char) (original ^ (charKey ^ mask));
					index++;
				}
			}
		}
	}

	// UI Widgets
	protected JButton closeButton = new JButton(labels[44]);
	protected JButton runButton = new JButton(labels[27]);
	protected ComboStringListWrapper projectCombo = new ComboStringListWrapper();
	protected ComboStringListWrapper dataSetCombo = new ComboStringListWrapper();
	protected ButtonGroup modeGroup = new ButtonGroup();
	protected JRadioButton weightedRadio = new JRadioButton(labels[46]);
	protected JRadioButton constantRadio = new JRadioButton(labels[24]);
	protected JRadioButton inverseDistanceRadio = new JRadioButton(labels[31]);
	protected JRadioButton inverseSquareRadio = new JRadioButton(labels[30]);
	protected JTextField radiusField = new JTextField(labels[38]);
	protected JLabel countLabel = new JLabel("", JLabel.CENTER);
	protected JLabel statusLabel = new JLabel(labels[17], JLabel.CENTER);
	// Parameters
	protected boolean advanced = false;
	protected JCheckBox copyCheckBox = new JCheckBox(labels[39]);
	protected JCheckBox overwriteCheckBox = new JCheckBox(labels[26]);

	// ============================================================================


	public DelayTimeDialog2(boolean advanced)
	{
		try
		{
			this.advanced = advanced;

			if (this.advanced)
				this.setTitle(labels[35]);
			else
				this.setTitle(labels[14]);

			this.getContentPane().setLayout(new BorderLayout());

			// Project & Dataset panel
			LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

			GridLayoutWidget grid = layout.createGridLayoutWidget(0, labels[22], 0);
			int row = 0;
			grid.addSimple(row++, new JLabel(labels[28]), this.projectCombo);
			grid.addSimple(row++, new JLabel(labels[5]), this.dataSetCombo);
			grid.addSimple(row++, new JLabel(labels[42]), this.countLabel);
			this.projectCombo.listener().addListener(this);
			this.dataSetCombo.listener().addListener(this);

			LinearLayoutWidget vert2 = layout.createVertical(row, labels[33], 0);
			vert2.addComponent(weightedRadio, 0);
			vert2.addComponent(constantRadio, 0);
			vert2.addComponent(inverseDistanceRadio, 0);
			vert2.addComponent(inverseSquareRadio, 0);
			vert2.addHorzPair(new JLabel(labels[0]), 0, this.radiusField, 5);
			modeGroup.add(weightedRadio);
			modeGroup.add(constantRadio);
			modeGroup.add(inverseDistanceRadio);
			modeGroup.add(inverseSquareRadio);
			weightedRadio.addActionListener(this);
			constantRadio.addActionListener(this);
			inverseDistanceRadio.addActionListener(this);
			inverseSquareRadio.addActionListener(this);
			constantRadio.setSelected(true);
			this.radiusField.setEnabled(!constantRadio.isSelected());
			this.copyCheckBox.setEnabled(weightedRadio.isSelected());
			layout.addComponent(this.copyCheckBox, 0);
			layout.addComponent(this.statusLabel, 0);
			if (advanced)
			{
				overwriteCheckBox.setSelected(true);
				layout.addComponent(this.overwriteCheckBox, 0);
			}

			// Create bottom button bar
			LinearLayoutWidget bottom = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null);
			bottom.addStretch(10);
			bottom.addComponent(this.runButton, 0);
			bottom.addComponent(this.closeButton, 0);
			bottom.addStretch(10);
			runButton.addActionListener(this);
			this.closeButton.addActionListener(this);

			// Add widget to dialog and display
			this.getContentPane().add(layout,labels[36]);
			this.getContentPane().add(bottom,labels[18]);

			this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);

			this.pack();
			this.setSize(this.getSize().width + 200, this.getSize().height);
			this.setLocationRelativeTo(null); // Place window in the center of the
			// screen
		} catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}


	/**
	 * Get database connection
	 * 
	 * @return DatabaseConnection Return connection to database
	 */
	protected DatabaseConnection getDatabase()
	{
		try
		{
			return RefractionContext.getInstance().getDatabase();
		} catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			return null;
		}
	}


	public void handleGenericObjectListener(Object src, Object arg)
	{
		try
		{
			if (src == this.projectCombo)
				this.refreshDataSetList();
			else if (src == this.dataSetCombo)
				this.updateStatus();
		} catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}


	@Override
	public void itemStateChanged(ItemEvent arg0)
	{}


	protected void refreshDataSetList()
	{
		try
		{
			String sProjDir = SharedApplicationData.staticsProjectPath() + "" + this.projectCombo.getSelectedString();
			sProjDir += labels[21];
			ArrayList<String> subdirs = Tools_FileSystem.subdirectories(sProjDir, false);
			dataSetCombo.setStringArray(subdirs);
			this.updateStatus();
		} catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}


	protected void loadProjectList()
	{
		try
		{
			String currentProjName = RefractionContext.getInstance().getProjectName();
			// Get list of valid sub-directories
			String projectDirectory = SharedApplicationData.staticsProjectPath();
			ArrayList<String> subdirs = new ArrayList<String>();
			for (String subdir : Tools_FileSystem.subdirectories(projectDirectory, false))
			{
				boolean isThisProject = subdir.equalsIgnoreCase(currentProjName);
				String sSettings = projectDirectory + "" + subdir + labels[23];
				if (!isThisProject && Tools_FileSystem.exists_file(sSettings))
					subdirs.add(subdir);
			}
			// Add sub-directories to list
			this.projectCombo.setStringArray(subdirs);
			this.refreshDataSetList();
		} catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}


	public void showDialog()
	{
		try
		{
			try
			{
				this.loadProjectList();
			} catch (Exception ex)
			{}

			this.setVisible(true);
			this.requestFocus();
		} catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}


	protected void updateStatus()
	{
		try
		{
			boolean bPassed = false;
			{
				DatabaseConnection db = this.openDatabase();
				if (db == null)
					this.countLabel.setText(labels[7]);
				else
				{
					String dataFilePath = this.getDataFilePath();
					DelayTimeModel dtm = new DelayTimeModel();
					dtm.load(dataFilePath + labels[29]);
					if (dtm.size() < 1)
						this.countLabel.setText(labels[34]);
					else
					{
						this.countLabel.setText(Integer.toString(dtm.size()) + labels[47]);
						bPassed = true;
					}
				}
			}

			if (bPassed)
				this.countLabel.setForeground(Color.blue);
			else
				this.countLabel.setForeground(Color.red);

			this.runButton.setEnabled(bPassed);
		} catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}


	protected String getDataFilePath()
	{
		try
		{
			return this.getDataSetPath() + labels[43];
		} catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			return "";
		}
	}


	protected String getProjectPath()
	{
		try
		{
			String sProjDir = SharedApplicationData.staticsProjectPath() + "" + this.projectCombo.getSelectedString();
			return sProjDir;
		} catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			return "";
		}
	}


	protected String getDataSetPath()
	{
		try
		{
			String sPath = this.getProjectPath() + labels[1] + "" + this.dataSetCombo.getSelectedString();
			return sPath;
		} catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			return "";
		}
	}


	protected DatabaseConnection openDatabase()
	{
		try
		{
			String dbPath = this.getDataSetPath() + labels[19];
			String setting = JdbcUtil.readSetting(this.getProjectPath());
			DatabaseConnection db = JdbcUtil.createSource(setting, false, dbPath);
			return db;
		} catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			return null;
		}
	}


	protected void interpolateColumn(Table_Abstract output, Table_Abstract input, String sColName)
	{
		try
		{
			this.statusLabel.setForeground(Color.blue);
			this.statusLabel.setText(output.name() + "" + labels[2] + sColName);
			this.statusLabel.paintImmediately(0, 0, this.getSize().width, 33);
			if (input.column_exists(sColName))
			{
				// Create possibly missing output columns in model
				if (!output.column_exists(sColName))
				{
					this.getDatabase().addColumn(output.name(), sColName, DataType.Double);
					output.column_append(sColName, DataType.Double);
				}
				// Perform interpolation
				int iOutputColU = output.column_indexOfColumn(labels[32]);
				int iOutputColV = output.column_indexOfColumn(labels[41]);
				int iOutputColData = output.column_indexOfColumn(sColName);
				int iInputColU = input.column_indexOfColumn(labels[32]);
				int iInputColV = input.column_indexOfColumn(labels[41]);
				int iInputColData = input.column_indexOfColumn(sColName);
				int iInputColChecked = input.column_indexOfColumn(labels[12]);
				boolean bConstantMode = this.constantRadio.isSelected();
				boolean bInverseDistanceMode = this.inverseDistanceRadio.isSelected();
				boolean bInverseSquareMode = this.inverseSquareRadio.isSelected();
				double dRadius = Tools_Widget.extractDouble(radiusField, 1000.0, 10.0, 100000.0);
				double distanceSquared = dRadius * dRadius;
				double distanceSquared2 = distanceSquared * distanceSquared;
				// Perform calculations, inverse distance weighting
				for (int j = 0; j < output.row_count(); j++)
				{
					double dMinDist = Double.MAX_VALUE;
					double dMinValue = 0.0;
					double dSumDist = 0.0;
					double dSumWeights = 1e-60;
					double u1 = output.getDouble(j, iOutputColU);
					double v1 = output.getDouble(j, iOutputColV);
					for (int i = 0; i < input.row_count(); i++)
					{
						boolean bChecked = input.getBool(i, iInputColChecked);
						if (!bChecked)
						{
							double u2 = input.getDouble(i, iInputColU);
							double v2 = input.getDouble(i, iInputColV);
							double difU = (u1 - u2);
							double difV = (v1 - v2);
							double dDist = (difU * difU + difV * difV);
							double dValue = input.getDouble(i, iInputColData);
							if (dDist < dMinDist)
							{
								dMinDist = dDist;
								dMinValue = dValue;
							}
							// Default behavior is the constant weighting
							double dWeight = 1.00000000000000000000;
							if (bInverseDistanceMode)
								dWeight = distanceSquared / (distanceSquared + dDist);
							if (bInverseSquareMode)
								dWeight = distanceSquared2 / (distanceSquared2
										+ dDist * dDist);
							dSumDist += (dWeight * dValue);
							dSumWeights += (dWeight);
						}
					}
					// Default behavior is the constant weighting - use gather with min offset
					if (bInverseDistanceMode)
						dMinValue = dSumDist / dSumWeights;
					if (bInverseSquareMode)
						dMinValue = dSumDist / dSumWeights;
					output.putDouble(j, iOutputColData, dMinValue);
				}
				this.getDatabase().updateColumnValues(output, sColName);
			}
		} catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}


	protected void copyColumnMatched(Table_Abstract output, Table_Abstract input, String sColName)
	{
		try
		{
			this.statusLabel.setForeground(Color.blue);
			this.statusLabel.setText(output.name() + "" + labels[3] + sColName);
			this.statusLabel.paintImmediately(0, 0, this.getSize().width, 33);
			if (input.column_exists(sColName))
			{
				// Create possibly missing output columns in model
				if (!output.column_exists(sColName))
				{
					this.getDatabase().addColumn(output.name(), sColName, DataType.Double);
					output.column_append(sColName, DataType.Double);
				}
				// Look up column indices
				int iOutputColFfid = output.column_indexOfColumn(labels[9]);
				int iOutputColSpId = output.column_indexOfColumn(labels[20]);
				int iOutputColSensorNo = output.column_indexOfColumn(labels[6]);
				int iOutputColData = output.column_indexOfColumn(sColName);
				int iInputColFfid = input.column_indexOfColumn(labels[40]);
				int iInputColSpId = input.column_indexOfColumn(labels[48]);
				int iInputColSensorNo = input.column_indexOfColumn(labels[49]);
				int iInputColData = input.column_indexOfColumn(sColName);
				// Create the hash map
				HashMap_Integers<Double> map = new HashMap_Integers();
				// Build the hash map
				int iUnmatchedCount = 0;
				for (int i = 0; i < input.row_count(); i++)
				{
					int ffid1 = input.getInt(i, iInputColFfid);
					int spid1 = input.getInt(i, iInputColSpId);
					int sensor1 = input.getInt(i, iInputColSensorNo);
					double val1 = input.getDouble(i, iInputColData);
					map.put(Double.valueOf(val1), ffid1, spid1, sensor1);
				}
				// Match hash maps, counting the rows without a match
				for (int j = 0; j < output.row_count(); j++)
				{
					int ffid = output.getInt(j, iOutputColFfid);
					int spid = output.getInt(j, iOutputColSpId);
					int sensor = output.getInt(j, iOutputColSensorNo);
					output.putDouble(j, iOutputColData, -999999);
					if (map.containsKey(ffid, spid, sensor))
					{
						double value = (Double) map.get(ffid, spid, sensor);
						output.putDouble(j, iOutputColData, value);
					} else
						iUnmatchedCount++;
				}
				if (iUnmatchedCount > 0)
					System.out.println(labels[10] + iUnmatchedCount);
				this.getDatabase().updateColumnValues(output, sColName);
			}
		} catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}


	protected void applyChanges()
	{
		try
		{
			DatabaseConnection db = this.openDatabase();
			// Migrate main DT model
			// Open model file
			String dataFilePath = this.getDataFilePath();
			DelayTimeModel dtm = new DelayTimeModel();
			dtm.load(dataFilePath + labels[25]);
			RefractionContext rc = RefractionContext.getInstance();
			// assign project model from selected project
			RefractionContext.getDelayTimeCounter().setModel(dtm);

			Table_Abstract shotTableOut = // in output project
					rc.shotTable();
			Table_Abstract recTableOut = // in output project
					rc.receiverTable();

			Table_Abstract shotTableIn = db.queryTable(labels[45], labels[4], 999999);
			Table_Abstract recTableIn = db.queryTable(labels[13], labels[15], 999999);

			int pos = 0;
			if (weightedRadio.isSelected())
			{
				// Get the new velocities and DTs
				if (copyCheckBox.isSelected())
				{
					this.copyColumnMatched(shotTableOut, shotTableIn, labels[8]);
					this.copyColumnMatched(recTableOut, recTableIn, labels[37]);
				}
				// Copy the matched values of every layer
				this.copyColumnMatched(shotTableOut, shotTableIn, Pecos.getColNameVel(0));
				this.copyColumnMatched(recTableOut, recTableIn, Pecos.getColNameVel(0));
				for (int i = 1; i <= dtm.size(); i++)
				{
					this.copyColumnMatched(recTableOut, recTableIn, Pecos.getColNameVel(i));
					this.copyColumnMatched(recTableOut, recTableIn, Pecos.getColNameDT(i));
					this.copyColumnMatched(recTableOut, recTableIn, Pecos.getColNameElev(i));
					this.copyColumnMatched(recTableOut, recTableIn, Pecos.getColNameDtAnisAz(i));
					this.copyColumnMatched(recTableOut, recTableIn, Pecos.getColNameDtAnisMag(i));
					this.copyColumnMatched(recTableOut, recTableIn, Pecos.getColNameError(i));
					this.copyColumnMatched(recTableOut, recTableIn, Pecos.getColNameCount(i));
					this.copyColumnMatched(shotTableOut, shotTableIn, Pecos.getColNameVel(i));
					this.copyColumnMatched(shotTableOut, shotTableIn, Pecos.getColNameDT(i));
					this.copyColumnMatched(shotTableOut, shotTableIn, Pecos.getColNameElev(i));
					this.copyColumnMatched(shotTableOut, shotTableIn, Pecos.getColNameDtAnisAz(i));
					this.copyColumnMatched(shotTableOut, shotTableIn, Pecos.getColNameDtAnisMag(i));
					this.copyColumnMatched(shotTableOut, shotTableIn, Pecos.getColNameError(i));
					this.copyColumnMatched(shotTableOut, shotTableIn, Pecos.getColNameCount(i));

				}
				pos = dtm.size() + 1;
			} else
			{
				// Do the velocity interpolation and extrapolation
				this.interpolateColumn(shotTableOut, shotTableIn, Pecos.getColNameVel(0));
				this.interpolateColumn(recTableOut, recTableIn, Pecos.getColNameVel(0));
				for (int i = 1; i <= dtm.size(); i++)
				{
					this.interpolateColumn(recTableOut, recTableIn, Pecos.getColNameVel(i));
					this.interpolateColumn(recTableOut, recTableIn, Pecos.getColNameDT(i));
					this.interpolateColumn(recTableOut, recTableIn, Pecos.getColNameElev(i));
					this.interpolateColumn(recTableOut, recTableIn, Pecos.getColNameDtAnisAz(i));
					this.interpolateColumn(recTableOut, recTableIn, Pecos.getColNameDtAnisMag(i));
					this.interpolateColumn(recTableOut, recTableIn, Pecos.getColNameError(i));
					this.interpolateColumn(recTableOut, recTableIn, Pecos.getColNameCount(i));
					this.interpolateColumn(shotTableOut, shotTableIn, Pecos.getColNameVel(i));
					this.interpolateColumn(shotTableOut, shotTableIn, Pecos.getColNameDT(i));
					this.interpolateColumn(shotTableOut, shotTableIn, Pecos.getColNameElev(i));
					this.interpolateColumn(shotTableOut, shotTableIn, Pecos.getColNameDtAnisAz(i));
					this.interpolateColumn(shotTableOut, shotTableIn, Pecos.getColNameDtAnisMag(i));
					this.interpolateColumn(shotTableOut, shotTableIn, Pecos.getColNameError(i));
					this.interpolateColumn(shotTableOut, shotTableIn, Pecos.getColNameCount(i));

				}
				pos = dtm.size() + 1;
			}
			// Clear the remaining model DT's
			for (int i = pos; i < 6; i++)
			{
				rc.getDatabase().dropColumn(labels[11], Pecos.getColNameVel(i));
				rc.getDatabase().dropColumn(labels[11], Pecos.getColNameDT(i));
				rc.getDatabase().dropColumn(labels[11], Pecos.getColNameElev(i));
				rc.getDatabase().dropColumn(labels[11], Pecos.getColNameDtAnisAz(i));
				rc.getDatabase().dropColumn(labels[11], Pecos.getColNameDtAnisMag(i));
				rc.getDatabase().dropColumn(labels[11], Pecos.getColNameError(i));
				rc.getDatabase().dropColumn(labels[11], Pecos.getColNameCount(i));
				rc.getDatabase().dropColumn(labels[16], Pecos.getColNameVel(i));
				rc.getDatabase().dropColumn(labels[16], Pecos.getColNameDT(i));
				rc.getDatabase().dropColumn(labels[16], Pecos.getColNameElev(i));
				rc.getDatabase().dropColumn(labels[16], Pecos.getColNameDtAnisAz(i));
				rc.getDatabase().dropColumn(labels[16], Pecos.getColNameDtAnisMag(i));
				rc.getDatabase().dropColumn(labels[16], Pecos.getColNameError(i));
				rc.getDatabase().dropColumn(labels[16], Pecos.getColNameCount(i));
			}
			// clear away old gather that has old model
			rc.refreshState();
			Messenger.broadcast(Messenger.Message.ReloadAllGathers, this, null);
			Messenger.broadcast(Messenger.Message.ColumnsModified, db, dtm);
			// Overwrite modes used only in advanced mode
			if (advanced && overwriteCheckBox.isSelected())
			{}
			this.dispose();
		} catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}


	@Override
	public void actionPerformed(ActionEvent arg0)
	{
		try
		{
			this.radiusField.setEnabled(!constantRadio.isSelected());
			this.copyCheckBox.setEnabled(weightedRadio.isSelected());
			if (arg0.getSource() == this.runButton)
			{
				this.applyChanges();
				return;
			}
			if (arg0.getSource() == this.closeButton)
			{
				this.dispose();
				return;
			}
			this.updateStatus();
		} catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
}
