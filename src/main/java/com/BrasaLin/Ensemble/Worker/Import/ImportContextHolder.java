/*
 * getContexts always returns null, so a caller is never handed any contexts.
 */
package com.BrasaLin.Ensemble.Worker.Import;

import com.BrasaLin.Refraction.RefractionContext;

/**
 * Guard holder for SegyImportWorker: with no contexts held it opens every
 * listed file and reads each block of traces.
 */
public class ImportContextHolder
{
	public static RefractionContext[] getContexts()
	{
		return null;
	}
}
