/*
 * Stand-in for the FlexLM client library (com.macrovision.flexlm): the vendor description
 * that a License is checked out with.
 */
package com.macrovision.flexlm;

public interface VendorInfo
{
}
