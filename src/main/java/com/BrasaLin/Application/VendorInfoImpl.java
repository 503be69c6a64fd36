/*
 * Vendor description for licence checkouts, adding nothing to the interface it implements.
 */
package com.BrasaLin.Application;

import com.macrovision.flexlm.FlexlmException;
import com.macrovision.flexlm.VendorInfo;

/**
 * This program's vendor description for licence checkouts.
 */
public class VendorInfoImpl implements VendorInfo
{
	public VendorInfoImpl() throws FlexlmException
	{
	}
}
