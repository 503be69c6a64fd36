/*
 * Shows every row of one table of the connection in a JTable inside this scroll pane.
 */
package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.BrasaLin.Data.TableAbstractModel;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionSettings;

import javax.swing.JScrollPane;
import javax.swing.JTable;

/** The data tab of a DatabaseInfoPane: the rows of one table of the database. */
public class DataTab extends JScrollPane
{
	protected JTable table = new JTable();

	public DataTab(DatabaseConnection connection, String tableName, RefractionSettings refractionType)
	{
		try
		{
			// The viewport is set before the query, so if the query fails the empty table still
			// shows and the exception goes to ExceptionMonitor.
			setViewportView(table);
			table.setModel(new TableAbstractModel(connection.queryTable(tableName, "SELECT * FROM " + tableName, Pecos.C)));
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
