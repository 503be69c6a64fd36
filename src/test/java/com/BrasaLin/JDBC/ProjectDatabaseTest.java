/*
 * Creates a project database at a temporary path with JdbcUtil.createSource, writes a table and
 * closes it, then opens it again to check that integers, doubles and strings come back. The source
 * opened with false accepts CREATE and INSERT. Sources opened with true on the same path serve
 * queries, and the DELETE that is run through one of them must throw.
 */
package com.BrasaLin.JDBC;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.Table_Abstract;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The project database: JdbcUtil opens an embedded file database in the project folder, and what it stores is read back after reopening. */
class ProjectDatabaseTest
{
	@Test
	void projectDatabaseKeepsRows(@TempDir Path project) throws Exception
	{
		String path = project.resolve("project").toString();
		DatabaseConnection db = JdbcUtil.createSource("", false, path);
		assertTrue(db instanceof ElementCollection);
		db.execute("CREATE TABLE SHOTS (ID INTEGER, X DOUBLE, NAME VARCHAR(20))");
		assertEquals(2, db.execute("INSERT INTO SHOTS VALUES (1, 10.5, 'a'), (2, 20.25, 'b')"));
		// Closed before reopening, so the second source reads what the first one stored.
		db.close();

		db = JdbcUtil.createSource("", true, path);
		Table_Abstract shots = db.queryTable("SHOTS", "SELECT ID, X, NAME FROM SHOTS ORDER BY ID", 0);
		assertEquals(2, shots.row_count());
		assertEquals(2, shots.getInt(1, 0));
		assertEquals(20.25, shots.getDouble(1, 1));
		assertEquals("b", shots.getString(1, 2));
		// A further source is opened on the same path with the same flag, and its DELETE must
		// throw.
		assertThrows(Exception.class, () -> JdbcUtil.createSource("", true, path).execute("DELETE FROM SHOTS"));
		db.close();
	}
}
