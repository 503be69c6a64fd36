/*
 * Implemented by a hosting application to supply its own projects directory path.
 */
package com.SoldeBex.Shared;

/**
 * Lets a hosting application put the projects directory somewhere else.
 */
public interface IAppDataOverride
{
	public String overrideProjectsPath();
}
