/*
 * Stand-in for the Echos host program (Paradigm Echos, reached through its native library), which is not
 * rebuilt here. No Echos installation is present: the folder of its machine libraries is none.
 */
package com.BrasaLin.Application;

public class ECHOSHelpAbout
{
	/* the folder of the host's machine libraries; there is none */
	public static String getMachines()
	{
		return "";
	}
}
