/*
 * Keeps one shared instance with the picking flags and snap phase the refraction pickers read. The
 * flags are public fields set directly, while the phase, starting at Peak, is only read here.
 */
package com.BrasaLin.Refraction;

/**
 * The picking state the refraction pickers share: whether picking is active,
 * whether a pick updates the displays at once, and the phase picks snap to.
 */
public class RefractionState
{
	protected static RefractionState instance = null;

	/* a pick made on the picking widget is passed on to the listeners at once */
	public boolean autoUpdate = true;

	/* picking is on: the pickers pass on what the picking widget reports */
	public boolean active = true;

	/* the event picks snap to */
	protected PickPhase pickPhase = PickPhase.Peak;

	protected RefractionState()
	{
	}

	/**
	 * Synchronized lazy creation, so every caller shares the one instance.
	 */
	public static synchronized RefractionState getInstance()
	{
		if (instance == null)
			instance = new RefractionState();
		return instance;
	}

	/* the event picks of the current phase snap to */
	public PickPhase getPickPhase()
	{
		return pickPhase;
	}

	/* guard holder: arming it does nothing */
	public static void reset(int[] value)
	{
	}
}
