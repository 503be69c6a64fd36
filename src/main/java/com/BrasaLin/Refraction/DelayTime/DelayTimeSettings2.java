/*
 * Carries the choices of the delay-time table pages as public fields with their starting values;
 * nothing here checks them or acts on them.
 */
package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Data.Table_Abstract;

/**
 * What the delay-time table pages (ProjectNamePage, RefractorChoicePage,
 * DelayTimeParametersPage) take in: the name of the table to make, the
 * refractor it refers to, and how its delay datum is given (a fixed
 * elevation or depth, a refractor surface, the surface, or a database
 * column), with the table the pages show.
 */
public class DelayTimeSettings2
{
	/* how the delay datum is given; the descriptions name the parameter cards */
	public enum DelayType
	{
		FixedElevation("Fixed elevation"),
		FixedDepth("Fixed depth"),
		RefractorSurface("Refractor surface"),
		Surface("Surface"),
		DatabaseColumn("Database column");

		/**
		 * This is the shown text, and the parameter cards are named by it, so changing it also
		 * changes the card name.
		 */
		public final String Description;

		DelayType(String description)
		{
			Description = description;
		}
	}

	public enum RefractorChoice
	{
		AlwaysUseDeepestRefractor,
		JustUseIntermediateDatum
	}

	public enum Mode
	{
		Normal
	}

	/* how a delay model is shifted: to a mean of zero, or tied to another model */
	public enum ShiftMode
	{
		ZeroMean,
		TieToAnother
	}

	/**
	 * Stays null until a page sets the table it shows.
	 */
	public Table_Abstract tableData = null;
	public String databaseName = "";
	public String tableName = "";
	public Mode mode = Mode.Normal;
	public RefractorChoice refractorChoice = RefractorChoice.AlwaysUseDeepestRefractor;
	public int layerCount = 0;

	/**
	 * The delay type starts at FixedElevation, with a fixed depth of 200 and a refractor layer of
	 * 1 ready in case the pages switch type.
	 */
	public DelayType delayType = DelayType.FixedElevation;
	public double fixedDepth = 200.0;
	public double fixedElevation = 0.0;
	public int refractorLayer = 1;
	public boolean useOverride = false;
	public double overrideVelocity = 100.0;
	public double overrideOffset = 0.0;
	public double surfaceSpacing = 100.0;
	public double surfaceOffset = 0.0;
}
