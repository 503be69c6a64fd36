/*
 * Opens a HorizonStack on an empty folder while System.err is captured, and expects the printed
 * stack trace to come from HorizonStack.open. open reports the failure by printing it instead of
 * throwing, since the test goes on afterwards. The stack then stays not ready, and loadEnsemble
 * still returns an ensemble, which is empty, rather than null or an exception.
 */
package com.BrasaLin.Stack;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Ensemble.Ensemble;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The horizon stack: its grids, parameter file and inline files are all named
 * by the stack's name and hidden suffixes, so they all are the stack's own
 * path. Opening a stack folder reads its parameters from the folder itself and
 * stops there (HorizonStack:126); the stack is not ready and an inline loads
 * as an empty ensemble.
 */
class HorizonStackTest
{
	@Test
	void openStopsAtTheParameterFileAndAnInlineLoadsEmpty(@TempDir Path folder) throws Exception
	{
		File stack = folder.resolve("stack").toFile();
		assertTrue(stack.mkdirs());
		HorizonStack horizons = new HorizonStack();
		PrintStream err = System.err;
		ByteArrayOutputStream errors = new ByteArrayOutputStream();
		try
		{
			// Redirected inside the try, so the finally block restores stderr even if open throws.
			System.setErr(new PrintStream(errors, true));
			horizons.open(stack.getPath());
		}
		finally
		{
			System.setErr(err);
			err.print(errors);
		}
		assertTrue(errors.toString().contains("HorizonStack.open(HorizonStack.java:126)"), errors.toString());
		assertFalse(horizons.isReady());
		// Inline 3 of a stack whose parameters were never read: a non-null ensemble with zero
		// traces.
		Ensemble inline = horizons.loadEnsemble(3);
		assertNotNull(inline);
		assertEquals(0, inline.traceCount());
	}
}
