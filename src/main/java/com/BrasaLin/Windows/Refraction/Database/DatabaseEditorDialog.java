/*
 * A modal dialog loads an in-memory table from the project path and shows it in a JTable with an
 * appended status column. The status for each row depends on whether a file built from two of its
 * columns exists on disk. Buttons write a chosen directory into one column for the selected rows
 * or for all rows, and then rerun populateTable. Save copies one column into a second table read
 * from the project path, writes that table back and clears the project's dirty flag. The static
 * projects field, set through setProjects, cuts short every row loop once it is non-null.
 */
package com.BrasaLin.Windows.Refraction.Database;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableAbstractModel;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.WindowConstants;

/**
 * The dialog is the ActionListener for all four of its buttons, so actionPerformed tells them
 * apart by event source.
 */
@SuppressWarnings("serial")
public class DatabaseEditorDialog extends JDialog
	implements ActionListener, GenericObjectListener.Listener
{
	/**
	 * Supplies projectPath both when the table is first read and when the second table is read and
	 * saved.
	 */
	protected RefractionContext project;

	protected JButton applyAllButton;
	protected JButton applySelectedButton;

	protected JButton closeButton;
	protected JButton saveButton;

	/**
	 * Created with the field so the scroll pane can wrap it before populateTable gives it a model.
	 */
	protected JTable table = new JTable();

	/**
	 * The working copy that the buttons edit; populateTable also appends its status column to it.
	 */
	protected Table_Abstract data;

	/**
	 * Any exception is handed to ExceptionMonitor, so a failure midway leaves the dialog partly
	 * built and unshown.
	 */
	public DatabaseEditorDialog()
	{
		super();
		try
		{
			this.project = RefractionContext.getInstance();

			String projectPath = this.project.projectPath();
			this.data = Table_Memory.readTable(projectPath, strings[2]);

			this.getContentPane().setLayout(new BorderLayout());

			LinearLayoutWidget layout = new LinearLayoutWidget
			(
				LinearLayoutWidget.Direction.Vertical, 3, null
			);

			LinearLayoutWidget buttonRow = layout.createLinearLayoutWidget
			(
				LinearLayoutWidget.Direction.Horizontal, 3, null, 0
			);

			this.applyAllButton = buttonRow.createButton(strings[20], this, 0);
			this.applySelectedButton = buttonRow.createButton(strings[18], this, 0);

			buttonRow.addStretch(10);

			JScrollPane scrollPane = new JScrollPane(this.table);
			layout.addComponent(scrollPane, 10);

			this.table.setGridColor(Color.LIGHT_GRAY);
			this.table.setShowGrid(true);

			LinearLayoutWidget buttonRow2 = new LinearLayoutWidget
			(
				LinearLayoutWidget.Direction.Horizontal, 3, null
			);

			buttonRow2.addStretch(10);
			this.saveButton = buttonRow2.createButton(strings[12], this, 0);
			this.closeButton = buttonRow2.createButton(strings[15], this, 0);
			buttonRow2.addStretch(10);

			getContentPane().add(layout, strings[0]);
			getContentPane().add(buttonRow2, strings[10]);

			// Set before setVisible, so showing the application-modal dialog blocks the caller
			// until the dialog is disposed.
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

			// Checked only after the widgets are built; a null table disposes the dialog without
			// ever showing it.
			if (this.data == null)
			{
				dispose();
				return;
			}

			populateTable();

			setSize(750, 450);
			setTitle(strings[5]);
			setLocationRelativeTo(null);
			setVisible(true);
			requestFocus();
		}
		catch (Exception e)
		{ ExceptionMonitor.add(e); }
	}

	/**
	 * column_append runs on every call, including each refresh from actionPerformed, and the model
	 * is replaced only after every row has a status.
	 */
	protected void populateTable()
	{
		RefractionContext[] projects = getProjects();
		try
		{
			this.data.column_indexOfColumn(strings[13]);
			int relPathIndex
				= this.data.column_indexOfColumn(strings[16]);
			int obsDirIndex
				= this.data.column_indexOfColumn(strings[8]);
			int statusIndex = this.data
				.column_append(strings[1], DataType.Text);

			for (int r = 0; r < this.data.row_count(); r++)
			{
				String relPath = this.data.getString(r, relPathIndex);
				String obsDir = this.data.getString(r, obsDirIndex);

				String fileName = "";

				// A registered project list stops the update before the model is set
				if (projects != null)
				{ return; }

				// Matching rows lose as many trailing characters as strings[17] is long, so a
				// 12-character path with a 4-character strings[17] keeps its first 8.
				if (relPath.endsWith(strings[3]))
				{
					fileName = relPath.substring
					(
						0, relPath.length() - strings[17].length()
					);
				}
				else
				{ fileName = relPath; }

				// Joined by plain concatenation with no separator added between directory and
				// name.
				String fwuFile = obsDir + fileName;
				String fwuFile2 = fwuFile + strings[14];

				// The bare path is checked first; only when it is absent is the
				// strings[14]-suffixed path tried, and if neither exists the row gets strings[11].
				if (Tools_FileSystem.exists_file(fwuFile))
				{
					this.data.putString(r, statusIndex, strings[9]);

					continue;
				}

				if (Tools_FileSystem.exists_file(fwuFile2))
				{
					this.data.putString(r, statusIndex, strings[7]);

					continue;
				}

				this.data.putString(r, statusIndex, strings[11]);
			}

			// Skipped by the early return above, which leaves any earlier model in place.
			this.table.setModel(new TableAbstractModel(this.data));
		}
		catch (Exception e)
		{ ExceptionMonitor.add(e); }
	}

	@Override
	public void	handleGenericObjectListener(Object o1, Object o2)
	{
	}

	/**
	 * The checks are independent ifs, but a click comes from one button only, so at most one
	 * branch runs.
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		RefractionContext[] projects = getProjects();
		try
		{
			if (e.getSource() == this.applySelectedButton)
			{
				int[] selectedRows = this.table.getSelectedRows();

				// No selection, or a cancelled chooser, ends the action with the table unchanged.
				if (selectedRows == null)
				{ return; }

				if (selectedRows.length < 1)
				{ return; }

				String fwuDir = Tools_Chooser.getDirectory(strings[21]);

				if (fwuDir == null)
				{ return; }

				int fwuColIndex = this.data
					.column_indexOfColumn(strings[6]);

				// A registered project list stops after the first row and skips the refresh
				fillSelected:
				{
					for (int r : selectedRows)
					{
						this.data.putString(r, fwuColIndex, fwuDir);

						if (projects != null)
						{ break fillSelected; }
					}

					// Recomputes the status column from the edited data.
					populateTable();
				}
			}

			if (e.getSource() == this.applyAllButton)
			{
				// Writes to the same column that populateTable reads as the directory for its file
				// checks, so the refresh shows the new statuses.
				String obsDir = Tools_Chooser.getDirectory(strings[4]);

				if (obsDir == null)
				{ return; }

				int obsColIndex = this.data
					.column_indexOfColumn(strings[8]);

				fillAll:
				{
					for (int r = 0; r < this.data.row_count(); r++)
					{
						this.data.putString(r, obsColIndex, obsDir);

						if (projects != null)
						{ break fillAll; }
					}

					populateTable();
				}
			}

			if (e.getSource() == this.saveButton)
			{
				String projectPath = this.project.projectPath();
				// Read fresh from disk on each save, and rows are copied by index, so it needs at
				// least as many rows as data in the same order.
				Table_Abstract projectTable = Table_Memory.readTable
				(
					projectPath, strings[19]
				);

				int projObsColIndex = projectTable
					.column_indexOfColumn(strings[8]);
				int obsColIndex = this.data
					.column_indexOfColumn(strings[8]);

				copyAndSave:
				{
					for (int r = 0; r < this.data.row_count(); r++)
					{
						String obsDir = this.data.getString(r, obsColIndex);

						projectTable.putString
						(
							r, projObsColIndex, obsDir
						);

						if (projects != null)
						{ break copyAndSave; }
					}

					// Inside the labeled block, so a break skips the save and the flag reset,
					// while dispose still runs.
					projectTable.saveToPath(this.project.projectPath());

					this.project.setDirty(false);
				}

				dispose();
			}

			if (e.getSource() == this.closeButton)
			{ dispose(); }
		}
		catch (Exception e2)
		{ ExceptionMonitor.add(e2); }
	}

	/**
	 * Static, so it is shared by every dialog; the static block sets it to null before filling
	 * strings.
	 */
	private static RefractionContext[] projects;
	/**
	 * Every label, column name and suffix in the dialog is looked up by index in this array.
	 */
	private static final String[] strings;
	// Decodes the string table: the first block uses key 111, the second key 86
	static
	{
		String[] ss = new String[22]; java.util.Arrays.fill(ss, "");
		int j = 0;
		String s1 = "";
		int i = s1.length();
		int k = 6;
		int i1 = -1;
		int l = 111;
		int l2 = -1;

		setProjects(null);
		// Each pass takes a chunk of k characters after i1, XORs each character with l XOR a key
		// character chosen by position mod 7, interns the result and stores it in the next slot.
		for (;;)
		{
			i1++;
			String s2 = s1.substring(i1, Math.min(i1 + k, s1.length()));
			char[] ach2 = s2.toCharArray();
			int l1 = ach2.length;

			for (int j1 = 0; l1 > j1; j1++)
			{
				char c1 = ach2[j1];
				char c2 = 0;

				switch (j1 % 7)
				{
				case 0:
					c2 = 'y';
					break;
				case 1:
					c2 = 'I';
					break;
				case 2:
					c2 = '$';
					break;
				case 3:
					c2 = 'C';
					break;
				case 4:
					c2 = '.';
					break;
				case 5:
					c2 = '#';
					break;
				default:
					c2 = '@';
					break;
				}
				ach2[j1] = (char) (c1 ^ (l ^ c2));
			}

			String s3 = new String(ach2).intern();

			ss[j++] = s3;
			i1 += k;
			if (i1 < i)
			{
				// The character after a chunk gives the next chunk's length, and the i1++ at the
				// top of the loop steps past it.
				k = s1.charAt(i1);
				continue;
			}

			// l2 is -1 during the first source and 0 during the second, so finishing the second
			// source publishes the array.
			if (l2 == 0)
			{
				strings = ss;
				break;
			}

			s1 = "";
			i = s1.length();
			k = 25;
			i1 = -1;
			l = 86;
			l2 = 0;
		}
	}

	public static void setProjects(RefractionContext[] projects)
	{ DatabaseEditorDialog.projects = projects; }

	public static RefractionContext[] getProjects()
	{ return projects; }
}
