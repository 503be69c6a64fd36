/*
 * Stand-in for the Echos host program (Paradigm Echos, reached through its native library), which is not
 * rebuilt here. No Echos installation is present: the types of header values.
 */
package com.BrasaLin.Echos;

public enum XtValueType
{
	XtTypeInt, XtTypeFloat, XtTypeDouble
}
