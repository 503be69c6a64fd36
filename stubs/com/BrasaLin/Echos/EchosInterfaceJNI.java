/*
 * Stand-in for the Echos host program (Paradigm Echos, reached through its native library), which is not
 * rebuilt here. No Echos installation is present: it says so, and the project contexts the host works on are none.
 */
package com.BrasaLin.Echos;

import com.BrasaLin.Refraction.RefractionContext;

public class EchosInterfaceJNI
{
	/* what the host answers to every request */
	public static final String NOT_PRESENT = "No Echos installation is present";

	/* never null, so that the trace readers run their whole path */
	public static RefractionContext[] getContexts()
	{
		return new RefractionContext[0];
	}
}
