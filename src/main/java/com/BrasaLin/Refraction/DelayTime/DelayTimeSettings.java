/*
 * Holds the state of the delay-time settings pages as plain public fields that the pages fill in
 * and read back. The page names double as keys: selectedPage holds one of them, and getSummary
 * compares it by text to choose which values to print. Changing a name field therefore also
 * changes which page a stored selection matches. Nothing here checks or computes values beyond
 * that summary text.
 */
package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Shared.PolygonUsage;
import com.BrasaLin.Windows.Java2D.Paintables.PaintableRegion;

/**
 * What the delay-time settings pages (DelayTimeWizardPage, ModelWizardPanel,
 * WeatheringChoicePage) and the delay edit take in: the page chosen and the
 * values of each page, how each uses the project region (polygonSource), the
 * weathering action, and the columns worked on. DelayTimeProcessor checks
 * them; valid tells that the pages were accepted.
 */
public class DelayTimeSettings
{
	/* what the weathering page chooses to change */
	public enum WeatheringAction
	{
		Nothing,
		ModifyWeathering,
		ModifyElevations
	}

	/* the names of the pages: the page lists show them and the card panels know the pages by them */
	public String firstPageName = "Constant value";
	public String secondPageName = "Range of values";
	public String thirdPageName = "Value and table";
	public String modePageName = "Mode";
	public String listPageName = "Table";
	public String fourthPageName = "Time volume";
	public String mainPageName = "Lower limit";
	public String fifthPageName = "Column";
	public String sixthPageName = "Order";
	/**
	 * This holds the name string itself, so it keeps the old text if firstPageName is reassigned
	 * later.
	 */
	public String selectedPage = firstPageName;

	/* the choices of the pages */
	public String selectedName = "";
	public String thirdListName = "";
	public String fifthSelection = "";
	public String fourthSelection = "";
	public boolean firstModeSelected = true;
	public boolean thirdListUsed = false;
	public boolean sixthFirst = true;
	public boolean fourthFlag = false;
	public double firstValue = 0.0;
	public double secondStart = 0.0;
	public double secondEnd = 0.0;
	public double thirdValue = 1000.0;
	public double thirdStart = 0.0;
	public double thirdEnd = 0.0;
	public double fourthStart = 1000.0;
	public double fourthEnd = 1000.0;
	public double fourthValue = 0.0;
	public double firstLimit = 0.0;
	public PolygonUsage firstPolygonUsage = PolygonUsage.NotUsed;
	public PolygonUsage secondPolygonUsage = PolygonUsage.NotUsed;
	public PolygonUsage thirdPolygonUsage = PolygonUsage.NotUsed;
	public PolygonUsage firstUsage = PolygonUsage.NotUsed;
	public PolygonUsage secondUsage = PolygonUsage.NotUsed;
	public PolygonUsage fourthUsage = PolygonUsage.NotUsed;
	public PolygonUsage polygonUsage = PolygonUsage.NotUsed;

	/* the project region the polygon choices refer to */
	public PaintableRegion polygonSource = new PaintableRegion();

	/* the project's time volume, which the time-volume page needs */
	public boolean hasTimeVolume = false;
	public int timeVolumeType = 0;

	/* the weathering page: what it offers and what it chose */
	public String title = "";
	public boolean weatheringAvailable = false;
	public boolean elevationsAvailable = false;
	public boolean secondaryElevations = false;
	public int layerCount = 0;
	public WeatheringAction action = WeatheringAction.Nothing;

	/* the columns worked on */
	public String columnName = "";
	public String velocityColumn = "";
	public String secondaryColumn = "";

	/* the pages were accepted; errorCount counts what the pages found wrong */
	public boolean valid = false;
	public int errorCount = 0;

	/* the page chosen and its values, as text */
	public String getSummary()
	{
		// Pages are matched with equals on the stored text, not by identity. Example: on the range
		// page with secondStart 10 and secondEnd 20, the text begins "Range of values: 10.0 to
		// 20.0 (" followed by the usage.
		String text = selectedPage + ": ";
		if (selectedPage.equals(firstPageName))
			text += firstValue + " (" + firstPolygonUsage + ")";
		else if (selectedPage.equals(secondPageName))
			text += secondStart + " to " + secondEnd + " (" + secondPolygonUsage + ")";
		else if (selectedPage.equals(thirdPageName))
			text += thirdValue + " (" + thirdPolygonUsage + (thirdListUsed ? ", " + thirdListName : "") + ")";
		else if (selectedPage.equals(modePageName))
			text += firstModeSelected ? "first mode" : "second mode";
		else if (selectedPage.equals(listPageName))
			text += selectedName;
		else if (selectedPage.equals(fourthPageName))
			text += fourthStart + " to " + fourthEnd;
		return text + "; weathering: " + action;
	}
}
