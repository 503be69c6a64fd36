/*
 * Names the value types a column or header entry can hold. Each constant carries a description
 * text that typeFromDescription matches back to the constant, ignoring case.
 */
package com.SoldeBex.Data;

/**
 * The value type of a table column or header entry, with its description.
 */
public enum DataType
{
	Int("Int"), Short("Short"), Long("Long"), Float("Float"), Double("Double"), Bool("Bool"), Text("Text"), FloatIBM("FloatIBM");

	public final String Description;

	private DataType(String description)
	{
		Description = description;
	}

	/* the type whose description matches, ignoring case; null when none does */
	public static DataType typeFromDescription(String description)
	{
		for (DataType type : values())
		{
			// A null description never matches, because equalsIgnoreCase gives false for null, so
			// it falls through to the null result.
			if (type.Description.equalsIgnoreCase(description))
				return type;
		}
		return null;
	}
}
