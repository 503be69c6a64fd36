/*
 * Builds a small statics project on disk, with a trace table, an optional map transform and a
 * loaded velocity stack, and then drives the grid import source through it. The home path must be
 * set first, the trace table written and finished, and the project opened. The project's stack
 * must hold data before resetInputWorker takes the range. On a 3D project the source returns one
 * interpolated stack trace for each inline/crossline node. On a 2D line it returns the traces of
 * each key value as one ensemble.
 */
package com.BrasaLin.Ensemble.Worker.Import;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Refraction.RefractionContext;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.SharedApplicationData;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The grid source worker steps through the inline / crossline grid of the project's traces and gives one trace a
 * node, interpolated from the project's first stack at the node's place.
 */
class GridImportWorkerTest
{
	@Test
	void givesOneStackTraceForEachGridNode(@TempDir Path home) throws Exception
	{
		// Setting the home path first makes the statics project folder resolve inside the
		// temporary directory.
		SharedApplicationData.singleton().setHomePath(home.toString());
		File project = new File(SharedApplicationData.staticsProjectPath(), "grid1");
		File traceFolder = new File(project, "TraceTable");
		assertTrue(traceFolder.mkdirs());
		// the inline and crossline columns are hidden strings: both are the one column "", here 5 and 6
		Ensemble template = new Ensemble();
		// One integer column stands for both inline and crossline. With the values 5, 6 and 6,
		// each axis runs from 5 to 6.
		int line = template.dictionary().addEntry("", "", DataType.Int);
		for (int value : new int[] { 5, 6, 6 })
			template.addTrace().header().putInt(line, value);
		TraceTable_Huge traces = new TraceTable_Huge(traceFolder.getPath(), "", template, 4);
		traces.appendEnsemble(template);
		// finishedAppending completes the table on disk before openProject reads it.
		traces.finishedAppending(null);
		RefractionContext context = RefractionContext.getInstance();
		context.openProject("grid1");
		// the stack: at (0, 0) rising from 1 at 0 ms to 3 at 2000 ms, at (250, 250) 5 at all times
		Path stackFile = Files.writeString(home.resolve("stack.txt"), "0 0 0 1 2000 3\n250, 250, 0, 5\n");
		context.stackCatalog().getStack("velocity").loadFile(stackFile.toString());
		// A count of 2 shows that both the space-separated line and the comma-separated line were
		// read as stack points.
		assertEquals(2, context.stackCatalog().getStack("velocity").count());

		GridImportWorker worker = new GridImportWorker();
		// a sequence starts its source over (resetInputWorker), which takes the project and its grid range
		worker.resetInputWorker();
		// Inline 5 to 6 by crossline 5 to 6 gives a 2 by 2 grid, which is 4 nodes.
		assertEquals(4, worker.getTotalEnsembles());

		assertTrue(worker.hasMoreEnsembles());
		Ensemble node = worker.nextEnsemble();
		assertEquals(1, node.traceCount());
		float[] trace = new float[500];
		node.trace(0).data().copyToArray(trace);
		assertEquals(4.0f, node.trace(0).data().getSampleInterval());
		// node (5, 5) lies at (125, 125) on the project grid (bins of 25 m), as far from both stack points
		assertEquals((1 + 5) / 2.0, trace[0], 1e-5);
		// Sample 250 at 4 ms is 1000 ms, where the first point interpolates linearly to 2.
		// Averaged with 5, that gives 3.5.
		assertEquals((2 + 5) / 2.0, trace[250], 1e-5);

		int nodes = 1;
		while (worker.hasMoreEnsembles())
			nodes++;
		assertEquals(4, nodes);
		assertEquals(100, worker.percentDone(), 1e-9);
	}

	@Test
	void givesTheTracesOfEachKeyOfALine(@TempDir Path home) throws Exception
	{
		SharedApplicationData.singleton().setHomePath(home.toString());
		File project = new File(SharedApplicationData.staticsProjectPath(), "line1");
		File traceFolder = new File(project, "TraceTable");
		assertTrue(traceFolder.mkdirs());
		// the key column is a hidden string: the one column "", here 5, 6 and 6
		Ensemble template = new Ensemble();
		int key = template.dictionary().addEntry("", "", DataType.Int);
		for (int value : new int[] { 5, 6, 6 })
			template.addTrace().header().putInt(key, value);
		TraceTable_Huge traces = new TraceTable_Huge(traceFolder.getPath(), "", template, 4);
		traces.appendEnsemble(template);
		traces.finishedAppending(null);
		// a 2D line: the project has a map transform
		new com.BrasaLin.Math.RotatedGrid().save(new File(project, "Transform.parameters").getPath());
		RefractionContext context = RefractionContext.getInstance();
		context.openProject("line1");
		assertFalse(context.is3D());
		// the worker takes the project's first stack before it reads
		context.stackCatalog().getStack("velocity").loadFile(Files.writeString(home.resolve("stack.txt"), "0 0 0 1\n").toString());

		GridImportWorker worker = new GridImportWorker();
		worker.resetInputWorker();
		// The key values 5, 6 and 6 give two distinct keys, so there are two ensembles.
		assertEquals(2, worker.getTotalEnsembles());
		assertTrue(worker.hasMoreEnsembles());
		assertEquals(1, worker.nextEnsemble().traceCount(), "key 5");
		assertTrue(worker.hasMoreEnsembles());
		// Both traces with key 6 come back together in the second ensemble.
		assertEquals(2, worker.nextEnsemble().traceCount(), "key 6");
		assertFalse(worker.hasMoreEnsembles());
	}
}
