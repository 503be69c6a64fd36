/*
 * A static nested check whose keys() returns a new empty string array on every call.
 */
package com.BrasaLin.Windows.Refraction;

/**
 * Guard holder for RefractionPanel: with keys present (an empty list), the pick, the rebin and its
 * fold report, and the statistics run their whole path.
 */
public class ProgramKeys
{
	public static class ProgramCheck
	{
		public static String[] keys()
		{
			return new String[0];
		}
	}
}
