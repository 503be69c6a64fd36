/*
 * Starts the delay-time processor from the tools item, waits for its thread to end, and then
 * checks through the captured error stream that the work ran once per shot gather and that the
 * tables were saved.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.DelayTime.DelayProject;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The delay-time worker in a sequence over the project's shot gathers (DelayTimeProcessor), from the delay-time menu. */
class DelayTimeProcessorTest
{
	DelayTimeUi ui;

	@AfterEach
	void close() throws Exception
	{
		if (ui != null)
			ui.close();
	}

	@Test
	void workerRunsOnEveryShotGather(@TempDir Path home) throws Exception
	{
		RefractionContext context = DelayProject.open(home, "run");
		ui = new DelayTimeUi();
		DelayTimeUi.click(ui.menu.toolsItem, false);
		DelayTimeProcessor processor = null;
		// The processor is a Thread subclass, so it is looked for among all live threads, up to
		// 100 times at 20 ms; if it is never seen, the join is skipped.
		for (int i = 0; i < 100 && processor == null; i++)
		{
			for (Thread thread : Thread.getAllStackTraces().keySet())
				if (thread instanceof DelayTimeProcessor)
					processor = (DelayTimeProcessor) thread;
			if (processor == null)
				Thread.sleep(20);
		}
		if (processor != null)
			processor.join(30000);
		// both shot gathers went through the worker to the delay-time work; the gathers of the project source carry
		// no Shot Station entry, so the shot and receiver solutions find no station ensemble, and the pick errors stop
		// at their hidden header keys (DelayTimeAnalyzer.java:183)
		assertTrue(ui.errors().contains("DelayTimeAnalyzer.computePickErrors"), ui.errors());
		// A limit of −1 keeps trailing empty pieces, so the number of pieces minus one is the
		// number of occurrences: 2 occurrences give 3 pieces.
		assertEquals(2, ui.errors().split("DelayTimeAnalyzer.computePickErrors", -1).length - 1, "once per shot gather");
		assertFalse(context.hasUnsavedChanges(), "the tables are written when the run ends");
	}
}
