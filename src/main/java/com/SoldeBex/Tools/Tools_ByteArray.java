/*
 * Converts IBM single-precision floats to Java floats by rebuilding the value from its fields.
 */
package com.SoldeBex.Tools;

/**
 * Conversions of raw byte arrays, as read from SEG-Y files.
 * IBM System/360 single precision floats are big-endian: one sign bit, a 7-bit base-16 exponent
 * biased by 64 and a 24-bit fraction, value = (-1)^sign * 0.fraction * 16^(exponent - 64).
 */
public class Tools_ByteArray
{
	/* the IBM float whose four bytes start at offset */
	public static float extractFloatUsingIBM(byte[] bytes, int offset)
	{
		int first = bytes[offset] & 0xFF;
		int fraction = ((bytes[offset + 1] & 0xFF) << 16) | ((bytes[offset + 2] & 0xFF) << 8) | (bytes[offset + 3] & 0xFF);
		int exponent = (first & 0x7F) - 64;
		// The fraction is a 24-bit integer, so it is scaled by 2^(4*exponent - 24). Example: bytes
		// 41 10 00 00 give exponent 1 and fraction 0x100000 = 2^20, so the value is 2^20 * 2^-20 =
		// 1.0.
		double value = Math.scalb((double) fraction, 4 * exponent - 24);
		if ((first & 0x80) != 0)
			value = -value;
		// Large exponents give values beyond the float range, and the cast turns them into
		// infinity.
		return (float) value;
	}

	/* fills values with the IBM floats held one after another in bytes, four bytes each */
	public static void populateFloatUsingIBM(byte[] bytes, float[] values)
	{
		// bytes must hold at least 4 * values.length bytes starting at index 0, or the call throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < values.length; i++)
			values[i] = extractFloatUsingIBM(bytes, 4 * i);
	}
}
