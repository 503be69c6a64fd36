/*
 * Stand-in for the FlexLM client library (com.macrovision.flexlm): a feature name and version.
 */
package com.macrovision.flexlm;

public class FeatureSpecifier
{
	private final String feature;
	private final String version;

	public FeatureSpecifier(String feature, String version)
	{
		this.feature = feature;
		this.version = version;
	}

	public String getFeature()
	{
		return feature;
	}

	public String getVersion()
	{
		return version;
	}
}
