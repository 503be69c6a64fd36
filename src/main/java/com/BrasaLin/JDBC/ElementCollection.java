/*
 * Opens an embedded H2 connection on the absolute form of the path, so a relative path resolves
 * against the working directory; read-only adds ACCESS_MODE_DATA=r to the URL.
 */
package com.BrasaLin.JDBC;

import java.io.File;
import java.sql.DriverManager;

/**
 * The project database: an embedded H2 file database kept at the given path,
 * one per project folder.
 */
public class ElementCollection extends JdbcDatabase
{
	public ElementCollection(boolean readOnly, String path) throws Exception
	{
		this.databaseName = path;
		this.url = "jdbc:h2:" + new File(path).getAbsolutePath() + (readOnly ? ";ACCESS_MODE_DATA=r" : "");
		this.connection = DriverManager.getConnection(this.url);
		this.connected = true;
	}
}
