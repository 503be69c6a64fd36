/*
 * Stand-in for the Echos host program (Paradigm Echos, reached through its native library), which is not
 * rebuilt here. No Echos installation is present: initializing the environment fails with that answer, and there are no studies.
 */
package com.BrasaLin.Echos;

public class XtParadigmEnvironment
{
	public Result initialize(XtStringList arguments)
	{
		return new Result(1, EchosInterfaceJNI.NOT_PRESENT);
	}

	public XtStudyInfoList getStudyInfoList()
	{
		return new XtStudyInfoList();
	}
}
