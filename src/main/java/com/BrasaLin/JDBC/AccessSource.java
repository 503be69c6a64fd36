/*
 * Opens a UCanAccess JDBC connection to the Access file at the given path and then marks that
 * connection read-only.
 */
package com.BrasaLin.JDBC;

import java.sql.DriverManager;

/**
 * An MS Access file opened read-only (UCanAccess).
 */
public class AccessSource extends JdbcDatabase
{
	public AccessSource(String path) throws Exception
	{
		this.databaseName = path;
		this.url = "jdbc:ucanaccess://" + path;
		this.connection = DriverManager.getConnection(this.url);
		this.connection.setReadOnly(true);
		this.connected = true;
	}
}
