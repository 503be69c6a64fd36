/*
 * Stand-in for the FlexLM client library (com.macrovision.flexlm): the constants interface
 * that LicenseManager implements. It uses none of its constants.
 */
package com.macrovision.flexlm;

public interface FlexlmConstants
{
}
