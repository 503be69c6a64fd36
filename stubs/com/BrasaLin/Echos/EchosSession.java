/*
 * Stand-in for the Echos host program (Paradigm Echos, reached through its native library), which is not
 * rebuilt here. No Echos installation is present: no session can be opened.
 */
package com.BrasaLin.Echos;

public class EchosSession
{
	public static void open(String user) throws Exception
	{
		throw new Exception(EchosInterfaceJNI.NOT_PRESENT + ": no session can be opened for " + user);
	}
}
