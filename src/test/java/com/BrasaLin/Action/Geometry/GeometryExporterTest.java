/*
 * Checks that GeometryExporter visits both statics projects under the home folder, reporting each
 * by name through the level-1 progress message, even though every export fails. Two empty project
 * folders are made and one of them is opened in the context. System.err is captured during execute
 * so the stack traces through exportTables can be counted, and the finally block closes the
 * database whatever the outcome.
 */
package com.BrasaLin.Action.Geometry;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Refraction.RefractionContext;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The batch geometry export visits every statics project and opens its database: the open project's through the
 * context, the others' through their parameter file (whose hidden name makes it the folder, so the defaults are
 * taken). Hidden strings stop it: every project's first query is empty, and the summary file is the output folder
 * itself, so nothing is written.
 */
class GeometryExporterTest
{
	@Test
	void visitsEveryProject(@TempDir Path home, @TempDir Path out) throws Exception
	{
		SharedApplicationData.singleton().setHomePath(home.toString());
		assertTrue(new File(SharedApplicationData.staticsProjectPath(), "line1").mkdirs());
		assertTrue(new File(SharedApplicationData.staticsProjectPath(), "line2").mkdirs());
		RefractionContext.getInstance().openProject("line1");

		ArrayList<String> projects = new ArrayList<>();
		IProgressMonitor monitor = new IProgressMonitor()
		{
			// Every level-1 message is recorded, and the assertions look in this list for the
			// project names.
			public void setMessage_Level1(String message) { projects.add(message); }
			public void setMessage_Level2(String message) { }
			public void setPercentDone(double percent) { }
		};
		GeometryExporter exporter = new GeometryExporter();
		exporter.outputPath = out.toString() + File.separator;

		PrintStream err = System.err;
		ByteArrayOutputStream errors = new ByteArrayOutputStream();
		System.setErr(new PrintStream(errors, true));
		boolean done;
		try
		{
			done = exporter.execute(monitor);
		}
		finally
		{
			System.setErr(err);
			err.print(errors);
			RefractionContext.getInstance().closeDatabase();
		}

		assertTrue(projects.contains("line1") && projects.contains("line2"), projects.toString());
		String report = errors.toString();
		// Splitting on the method name and subtracting one counts its occurrences: one stack trace
		// per project, two in all.
		assertEquals(2, report.split("GeometryExporter.exportTables").length - 1, "each project's first query is a hidden string");
		// execute still returns true although both projects failed.
		assertTrue(done);
		try (var files = Files.list(out))
		{
			// The output folder stays empty.
			assertEquals(0, files.count());
		}
	}
}
