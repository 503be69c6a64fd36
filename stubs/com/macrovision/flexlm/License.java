/*
 * Stand-in for the FlexLM client library (com.macrovision.flexlm). No licence server or
 * vendor daemon exists here, so checkout always refuses with a FlexlmException.
 */
package com.macrovision.flexlm;

public class License
{
	private final FeatureSpecifier featureSpecifier;
	private final LicenseSource licenseSource;

	public License(FeatureSpecifier featureSpecifier, String licenseSource, VendorInfo vendorInfo, Object options)
	{
		this.featureSpecifier = featureSpecifier;
		this.licenseSource = new LicenseSource(licenseSource);
	}

	public boolean checkout(int count) throws FlexlmException
	{
		throw new FlexlmException("Cannot check out " + featureSpecifier.getFeature() + " " + featureSpecifier.getVersion()
				+ " from " + licenseSource.getName() + ": this build has no FlexLM licence service");
	}

	public FeatureSpecifier getFeatureSpecifier()
	{
		return featureSpecifier;
	}

	public LicenseSource getLicenseSource()
	{
		return licenseSource;
	}
}
