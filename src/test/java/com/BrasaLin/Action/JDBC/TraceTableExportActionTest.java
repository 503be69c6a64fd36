/*
 * Runs TraceTableExportAction on the three-row project of TraceTableColumnUpdateActionTest and
 * checks what it leaves behind. perform reports success while failed is set, and the project
 * folder exists again but is empty.
 */
package com.BrasaLin.Action.JDBC;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Refraction.RefractionContext;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * TraceTableExportAction (nothing opens it) dumps the trace table as text under the project folder. Its old file
 * and its folder and file names are hidden strings: it deletes the whole project folder (TraceTableExportAction.java:210),
 * makes it again, and then cannot write its file, which would be that folder (:123).
 */
class TraceTableExportActionTest
{
	@Test
	void exportStopsAtHiddenFileName(@TempDir Path home) throws Exception
	{
		TraceTableColumnUpdateActionTest.openProject(home, "dump");
		File project = new File(RefractionContext.getInstance().projectPath());
		TraceTableExportAction action = new TraceTableExportAction();
		assertTrue(action.perform(TraceTableColumnUpdateActionTest.MONITOR), "execute does not look at the export's outcome");
		assertTrue(action.failed);
		assertTrue(project.isDirectory());
		// The TraceTable folder that openProject wrote is gone along with everything else in the
		// folder.
		assertEquals(0, project.list().length, "the trace table went with the old folder");
	}
}
