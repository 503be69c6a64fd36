package com.BrasaLin.JDBC;

import java.sql.DriverManager;

/**
 * A database reached through the given JDBC URL.
 */
public class ModelListener extends JdbcDatabase
{
	public ModelListener(boolean readOnly, String jdbcUrl) throws Exception
	{
		this.databaseName = jdbcUrl;
		this.url = jdbcUrl;
		this.connection = DriverManager.getConnection(this.url);
		this.connection.setReadOnly(readOnly);
		this.connected = true;
	}
}
