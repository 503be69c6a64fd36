/*
 * Lists a table's indexes from the connection's JDBC DatabaseMetaData, turned into a table model
 * by the connection.
 */
package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Data.TableAbstractModel;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionSettings;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;

import javax.swing.JScrollPane;
import javax.swing.JTable;

/** The index tab of a DatabaseInfoPane: the indexes of one table of the database, one row per indexed column, as the database describes them. */
public class IndexTab extends JScrollPane
{
	protected JTable table = new JTable();

	public IndexTab(DatabaseConnection connection, String tableName, RefractionSettings refractionType)
	{
		try
		{
			setViewportView(table);
			DatabaseMetaData meta = connection.getConnection().getMetaData();
			// unique false asks for all indexes, not only unique ones, and approximate false asks
			// for exact values. The name is upper-cased when the database stores unquoted
			// identifiers in upper case, so it matches the stored name.
			ResultSet indexes = meta.getIndexInfo(null, null, meta.storesUpperCaseIdentifiers() ? tableName.toUpperCase() : tableName, false, false);
			table.setModel(new TableAbstractModel(connection.toTable(tableName, indexes)));
			indexes.close();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
