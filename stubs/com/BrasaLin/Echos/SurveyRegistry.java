/*
 * Stand-in for the Echos host program (Paradigm Echos, reached through its native library), which is not
 * rebuilt here. No Echos installation is present: registering a survey does nothing.
 */
package com.BrasaLin.Echos;

public class SurveyRegistry
{
	public static void register(String type, String root)
	{
	}
}
