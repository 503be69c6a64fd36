/*
 * Declares every database operation the program uses, so callers work against one type whatever
 * the backend. The JdbcDatabase subclasses shown here (AccessSource, ElementCollection,
 * ElementHandle, TextSource) differ only in their constructors. Each constructor builds the URL,
 * opens the java.sql.Connection through DriverManager and marks the source connected. Every
 * operation then runs on that one connection. Most methods declare Exception, so callers must
 * catch it or pass it on.
 */
package com.BrasaLin.JDBC;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;

/**
 * A connection to a database that holds the project's tables: table and column
 * schema, parameter tables, row export and queries into Table_Abstract.
 * JdbcDatabase implements it; JdbcUtil.createSource picks the backend.
 */
public interface DatabaseConnection
{
	/**
	 * The connection opened by the subclass constructor; AccessSource, and ElementHandle when
	 * read-only, call setReadOnly(true) on it.
	 */
	public Connection getConnection();

	public void close();

	public boolean isConnected();

	public String getUrl();

	public void renameTable(String from, String to);

	public void updateWhere(String table, String column, String idName, String id);

	public void addColumn(String tableName, String columnName, DataType type);

	public double queryDouble(String tableName, String column);

	public Table_Abstract listColumns() throws Exception;

	public Table_Abstract listTables() throws Exception;

	public ParameterTree loadParameters(String name);

	public void saveParameters(String name, ParameterTree params);

	public void exportRows(Table_Abstract table, int rowStart) throws Exception;

	public void ensureColumn(String table, String column, DataType type);

	public void insertTable(Table_Abstract table) throws Exception;

	public void dropTable(String name) throws Exception;

	public void updateInt(String tablePrefixedName, String columnName, int value) throws Exception;

	public void updateDouble(String tablePrefixedName, String columnName, double value) throws Exception;

	public void updateBool(String tablePrefixedName, String columnName, boolean value) throws Exception;

	public void columnDifference(String tablePrefixedName, String columnName, DataType type) throws Exception;

	public boolean hasColumn(String tablePrefixedName, String columnName) throws Exception;

	public void dropColumn(String tablePrefixedName, String columnName) throws Exception;

	public boolean hasTable(String tableName) throws Exception;

	public ArrayList<String> listTableNames() throws Exception;

	public ArrayList<String> listTableNames(String tablePrefixedNameOne, String tablePrefixedNameTwo) throws Exception;

	public ArrayList<String> listColumnNames(String tablePrefixedName) throws Exception;

	/* the names of the database's tables of that kind (a JDBC table type, such as a table or a view), sorted */
	public ArrayList<String> getNames(String kind) throws Exception;

	public Table_Abstract queryTable(String name, String sql, int maxRows) throws Exception;

	public Table_Abstract toTable(String tableName, ResultSet rs) throws Exception;

	public void updateColumnValues(Table_Abstract table, String column) throws Exception;

	public void fillTable(Table_Abstract table, String name, ResultSet rs);

	public void updateDoubleRow(String tableName, String column, int row, double value) throws Exception;

	public void updateIntRow(String tableName, String column, int row, int value) throws Exception;

	/**
	 * Returns an int, unlike the update methods above, which return nothing.
	 */
	public int execute(String sql) throws Exception;

	/* an index on the column of the table */
	public void createIndex(String tableName, String columnName) throws Exception;
}
