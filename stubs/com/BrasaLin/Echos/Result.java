/*
 * Stand-in for the Echos host program (Paradigm Echos, reached through its native library), which is not
 * rebuilt here. No Echos installation is present: the outcome of a host call: a code (0 = done) and its message.
 */
package com.BrasaLin.Echos;

public class Result
{
	protected int code;
	protected String message;

	public Result(int code, String message)
	{
		this.code = code;
		this.message = message;
	}

	public int getCode()
	{
		return code;
	}

	public String getMessage()
	{
		return message;
	}
}
