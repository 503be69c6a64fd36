/*
 * Grows a double range from a double array, part of a float array and another range, and an int
 * range from an array and one value. It then checks the bounds, that membership includes both
 * ends, and that a cleared range has no maximum.
 */
package com.SoldeBex.Shared;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Double and int ranges grow with values, arrays and other ranges, and tell what lies inside. */
class RangeTest
{
	@Test
	void expandAndTestMembership() throws Exception
	{
		Range_Double d = new Range_Double();
		// An empty range holds nothing, not even 0.
		assertFalse(d.insideRange(0));
		d.expandRange(new double[] { 8.5, 5, 9.25 });
		Range_Double other = new Range_Double();
		// Only the first 2 floats are taken, so 100 never enters: the merged range runs from -1.5
		// to 9.25, and range() gives 9.25 - (-1.5) = 10.75.
		other.expandRange(new float[] { -1.5f, 2f, 100f }, 2);
		d.expandRange(other);
		assertEquals(10.75, d.range());
		assertTrue(d.insideRange(-1.5) && d.insideRange(0) && d.insideRange(9.25));
		assertFalse(d.insideRange(9.3) || d.insideRange(-1.6) || d.insideRange(100));

		Range_Int i = new Range_Int();
		i.expandRange(new int[] { 7, 3, 12 });
		Range_Int more = new Range_Int();
		more.expandRange(-4);
		i.expandRange(more);
		assertEquals(-4, i.rangeMin());
		assertEquals(12, i.rangeMax());
		assertTrue(i.insideRange(-4) && i.insideRange(12));
		assertFalse(i.insideRange(13) || i.insideRange(-5));
		i.clearRange();
		// Once cleared, asking for the maximum throws instead of returning the old 12.
		assertThrows(Exception.class, i::rangeMax);
	}
}
