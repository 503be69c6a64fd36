/*
 * Sets up all three table layouts and one five-column file, then builds the export panel for a new
 * GeometryIndex on the event thread. In a single event-thread task it gives the panel the file as
 * the inline list, sets an output path and runs the export. Standard error is captured during the
 * run. Afterwards the panel's tables, geometries and labels are checked, along with the absence of
 * the output file and the runExport frame in the captured text.
 */
package com.BrasaLin.Windows.Geometry;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Geometry.CrosslineGeometry;
import com.BrasaLin.Geometry.GeometryBase;
import com.BrasaLin.Geometry.GeometryIndex;
import com.SoldeBex.Shared.SharedApplicationData;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The re-headered SEG-Y export builds the three ASCII tables with their layouts, merges the inline side and builds
 * the crossline lookup, then stops where it opens the output file with a hidden mode. The file lists and the output
 * path are kept under one hidden key, so the output path replaces the lists and the tables stay empty.
 */
class SegyTraceExportPanelTest
{
	@Test
	void readsTheTablesUpToTheOutputFile(@TempDir Path home) throws Exception
	{
		SharedApplicationData.singleton().setHomePath(home.toString());
		GeometryTabsTest.layout(GeometryBase.TABLE_ONE, "Line", 1, 5, "Point", 6, 10);
		// The crossline and detail tables use the column names CrosslineGeometry defines, so the
		// same constants check their columns below.
		GeometryTabsTest.layout(GeometryBase.TABLE_TWO, CrosslineGeometry.LINE, 1, 5, CrosslineGeometry.POINT, 6, 10);
		GeometryTabsTest.layout(GeometryBase.TABLE_THREE, CrosslineGeometry.RECEIVER_LINE, 1, 5, CrosslineGeometry.FIRST_POINT, 6, 10,
			CrosslineGeometry.FIRST_CHANNEL, 11, 15, CrosslineGeometry.LAST_CHANNEL, 16, 20, CrosslineGeometry.LAST_POINT, 21, 25);
		Path table = Files.write(home.resolve("geometry.txt"), List.of("  101  201    1    3  203", "  101  202    4    4  202"));
		Path output = home.resolve("out.sgy");

		GeometryIndex geometry = new GeometryIndex("geo1");
		AtomicReference<SegyTraceExportPanel> made = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> made.set(new SegyTraceExportPanel(geometry)));
		SegyTraceExportPanel panel = made.get();
		PrintStream err = System.err;
		ByteArrayOutputStream errors = new ByteArrayOutputStream();
		System.setErr(new PrintStream(errors, true));
		try
		{
			SwingUtilities.invokeAndWait(() -> {
				panel.inlinePanel.setItems(new ArrayList<>(List.of(table.toString())), true);
				panel.outputPathField.setText(output.toString());
				// The click runs synchronously inside invokeAndWait, so the whole export attempt
				// has finished when the task returns.
				panel.runButton.doClick();
			});
		}
		finally
		{
			// Restored in finally so that a failing run cannot leave standard error redirected;
			// the captured text is then replayed.
			System.setErr(err);
			err.print(errors);
		}

		assertEquals(0, panel.inlineTablePanel.getTable().getRowCount());
		assertTrue(panel.crosslineData.column_exists(CrosslineGeometry.POINT), "the crossline table has its layout's columns");
		assertTrue(panel.auxData.column_exists(CrosslineGeometry.LAST_CHANNEL));
		// The inline side is merged and the crossline lookup is valid even though the tables hold
		// no rows.
		assertTrue(panel.inlineGeometry.isMerged());
		assertTrue(panel.crosslineGeometry.isValid());
		assertEquals(0, panel.crosslineMatchPanel.getTable().getRowCount());
		// Both the error and summary labels are still a single space after the run.
		assertEquals(" ", panel.errorLabel.getText());

		assertFalse(Files.exists(output), "the output file is opened with a hidden mode");
		assertTrue(errors.toString().contains("SegyTraceExportPanel.runExport"), errors.toString());
		assertEquals(" ", panel.summaryLabel.getText());
	}
}
