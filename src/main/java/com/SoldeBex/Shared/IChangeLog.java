/*
 * Supplies the version string named by a program's newest change-log entry.
 */
package com.SoldeBex.Shared;

/**
 * A program's change log: its newest entry names the current version.
 */
public interface IChangeLog
{
	public String currentVersion();
}
