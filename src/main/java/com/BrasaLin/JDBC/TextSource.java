/*
 * Opens the Access file read-write through UCanAccess; the newdatabaseversion=V2010 URL option
 * sets the format used for a file that has to be created.
 */
package com.BrasaLin.JDBC;

import java.sql.DriverManager;

/**
 * An MS Access file opened read-write (UCanAccess); a missing file is created.
 */
public class TextSource extends JdbcDatabase
{
	public TextSource(String path) throws Exception
	{
		this.databaseName = path;
		this.url = "jdbc:ucanaccess://" + path + ";newdatabaseversion=V2010";
		this.connection = DriverManager.getConnection(this.url);
		this.connected = true;
	}
}
