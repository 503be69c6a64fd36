/*
 * Lifecycle contract whose start, stop, run, reset and config check each report success as a
 * boolean.
 */
package com.SoldeBex.Plugins;

/**
 * Configuration service that a plugin checks its set-up with.
 */
public interface IPluginConfigService
{
	public boolean start();

	public boolean stop();

	public boolean run();

	public boolean reset();

	public boolean checkConfig();
}
