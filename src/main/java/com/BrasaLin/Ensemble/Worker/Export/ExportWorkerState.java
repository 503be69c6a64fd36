/*
 * check returns without doing anything, and register ignores the contexts it is given.
 */
package com.BrasaLin.Ensemble.Worker.Export;

import com.BrasaLin.Refraction.RefractionContext;

/**
 * Guard holder for SegyExportWorker: the check lets every export run, and
 * registering contexts after a run does nothing.
 */
public class ExportWorkerState
{
	public static void check()
	{
	}

	public static void register(RefractionContext[] contexts)
	{
	}
}
