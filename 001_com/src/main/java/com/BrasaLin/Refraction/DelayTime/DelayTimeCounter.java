package com.BrasaLin.Refraction.DelayTime;

/**
 * The delay-time work of the refraction project; it holds the project's
 * delay-time model (RefractionContext.getDelayTimeCounter).
 */
public class DelayTimeCounter
{
	protected DelayTimeModel model = new DelayTimeModel();

	public DelayTimeModel getModel()
	{
		return model;
	}
}
