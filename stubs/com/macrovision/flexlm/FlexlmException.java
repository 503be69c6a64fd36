/*
 * Stand-in for the FlexLM client library (com.macrovision.flexlm), which no registry serves.
 * Only the members that LicenseManager calls. No licence server is reached: every checkout refuses.
 */
package com.macrovision.flexlm;

public class FlexlmException extends Exception
{
	public FlexlmException(String message)
	{
		super(message);
	}
}
