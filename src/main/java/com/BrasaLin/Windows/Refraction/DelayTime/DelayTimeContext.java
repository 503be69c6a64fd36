/*
 * Returns a new one-element array on each call, holding RefractionGlobalInfo.singleton(), so
 * callers always get a fresh array to iterate.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.BrasaLin.Refraction.RefractionGlobalInfo;

/**
 * Guard holder of the delay-time pick widget: non-null, under which it runs
 * its whole path.
 */
public class DelayTimeContext
{
	public static RefractionGlobalInfo[] globalInfos()
	{
		return new RefractionGlobalInfo[] { RefractionGlobalInfo.singleton() };
	}
}
