package com.BrasaLin.JDBC;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Refraction.RefractionContext;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.SharedApplicationData;

import java.io.File;
import java.nio.file.Path;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The open project's database, as RefractionContext gives it: a table is made and filled, read with a row limit,
 * given a column that is then updated, and a query that fails reports its error.
 */
class ContextDatabaseTest
{
	@Test
	void projectDatabaseOfTheOpenProject(@TempDir Path home) throws Exception
	{
		SharedApplicationData.singleton().setHomePath(home.toString());
		assertTrue(new File(SharedApplicationData.staticsProjectPath(), "db").mkdirs());
		RefractionContext context = RefractionContext.getInstance();
		context.openProject("db");
		DatabaseConnection db = context.getDatabase();
		try
		{
			db.execute("CREATE TABLE RECEIVERS (STATION INTEGER, ELEVATION DOUBLE)");
			assertEquals(3, db.execute("INSERT INTO RECEIVERS VALUES (7, 101.5), (8, 102.0), (9, 103.25)"));
			Table_Abstract first = db.queryTable("RECEIVERS", "SELECT STATION, ELEVATION FROM RECEIVERS ORDER BY STATION", 2);
			assertEquals(2, first.row_count());
			assertEquals(8, first.getInt(1, 0));

			// addColumn, ensureColumn, updateWhere and updateDouble build their SQL from JdbcDatabase's empty string table
			db.execute("ALTER TABLE RECEIVERS ADD COLUMN STATIC DOUBLE");
			assertEquals(1, db.execute("UPDATE RECEIVERS SET STATIC = ELEVATION - 100 WHERE STATION = 9"));
			assertEquals(3.25, db.queryTable("RECEIVERS", "SELECT STATIC FROM RECEIVERS WHERE STATION = 9", 0).getDouble(0, 0));

			// a BIGINT column is read back as long
			db.execute("CREATE TABLE TRACES (TRACE BIGINT)");
			db.execute("INSERT INTO TRACES VALUES (5000000000)");
			assertEquals(5000000000L, db.queryTable("TRACES", "SELECT TRACE FROM TRACES", 0).getLong(0, 0));

			SQLException error = assertThrows(SQLException.class, () -> db.queryTable("RECEIVERS", "SELECT DATUM FROM RECEIVERS", 0));
			assertTrue(error.getMessage().contains("DATUM"), error.getMessage());
		}
		finally
		{
			context.closeDatabase();
		}
	}
}
