/*
 * Fills a ParameterTree with every value type, a child tree two levels deep and a key after it. It
 * then saves the tree as text, reads it into a new tree and compares each value.
 */
package com.SoldeBex.Data;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Nested trees and typed values survive save and read; a missing key gives the default. */
class ParameterTreeTest
{
	@Test
	void savesAndReadsNestedTypedValues(@TempDir java.nio.file.Path dir) throws Exception
	{
		ParameterTree tree = new ParameterTree();
		// The title holds an equals sign, braces, a newline and a trailing space, so the file
		// format must carry them without splitting the value or trimming it.
		tree.string_put("title", "a = b {x}\nline ");
		tree.string_put("empty", "");
		tree.int_put("count", -42);
		tree.long_put("big", 1L << 40);
		tree.double_put("ratio", 0.125);
		tree.bool_put("on", true);
		// The list holds an empty item and one containing an equals sign; both must come back in
		// place.
		tree.stringList_put("files", List.of("one.sgy", "", "two = 2"));
		// ParameterTree_get returns a child tree for a key not yet set, and the child is saved
		// with its parent.
		ParameterTree grid = tree.ParameterTree_get("grid");
		grid.double_put("angle", -1.25);
		grid.ParameterTree_get("deeper").int_put("level", 3);
		// A key written after the nested block checks that reading returns to the top level once
		// the block ends.
		tree.int_put("after", 9);

		String path = dir.resolve("p.txt").toString();
		tree.save(path);
		ParameterTree back = new ParameterTree();
		back.read(path);

		assertEquals("a = b {x}\nline ", back.string_get("title"));
		assertEquals("", back.string_get("empty"));
		assertEquals(-42, back.int_get("count"));
		assertEquals(1L << 40, back.long_get("big"));
		assertEquals(0.125, back.double_get("ratio"));
		assertTrue(back.bool_get("on"));
		assertEquals(List.of("one.sgy", "", "two = 2"), back.stringList_get("files"));
		assertEquals(-1.25, back.ParameterTree_get("grid").double_get("angle"));
		assertEquals(3, back.ParameterTree_get("grid").ParameterTree_get("deeper").int_get("level"));
		assertEquals(9, back.int_get("after"));

		// Only the overload without a default throws on a missing key.
		assertEquals(5, back.int_get("nothing", 5));
		assertThrows(Exception.class, () -> back.int_get("nothing"));
	}
}
