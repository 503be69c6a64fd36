/*
 * Stand-in for the FlexLM client library (com.macrovision.flexlm): the licence file or
 * server list that a License is checked out from.
 */
package com.macrovision.flexlm;

public class LicenseSource
{
	private final String name;

	public LicenseSource(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}
}
