package com.BrasaLin.Refraction.DelayTime;

/**
 * How the delay times take the uphole times: the options of the delay-time
 * dialogs, in the order of their choice lists.
 */
public class DelayTimeMethod
{
	public enum Option
	{
		SoftwareDeterminesBest("Software determines best"),
		JustUseUpholeTime("Just use uphole time"),
		None("None");

		/* the text of the option in the choice lists */
		public final String Description;

		Option(String description)
		{
			Description = description;
		}
	}

	/* the option at that place of the choice list; the first one for a place outside it */
	public static Option fromIndex(int index)
	{
		Option[] options = Option.values();
		if (index < 0 || index >= options.length)
			return options[0];
		return options[index];
	}

	/* the option's place in the choice list */
	public static int toIndex(Option option)
	{
		return option.ordinal();
	}
}
