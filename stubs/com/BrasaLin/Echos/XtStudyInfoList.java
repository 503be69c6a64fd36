/*
 * Stand-in for the Echos host program (Paradigm Echos, reached through its native library), which is not
 * rebuilt here. No Echos installation is present: the list of studies is empty.
 */
package com.BrasaLin.Echos;

public class XtStudyInfoList
{
}
