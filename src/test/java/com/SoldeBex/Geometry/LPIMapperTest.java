/*
 * Adds ids under ensemble, trace and sequence keys to an LPIMapper and reads them back both from
 * its column arrays and through getID. This is done once with the ensemble in the key and once
 * without it.
 */
package com.SoldeBex.Geometry;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Ids are kept with ensemble, trace and sequence and found from them; a key taken twice is refused. */
class LPIMapperTest
{
	@Test
	void mapsIdsAndBack() throws Exception
	{
		LPIMapper m = new LPIMapper();
		m.add(11, 1001, 1, 7);
		m.add(12, 1001, 2, 7);
		m.add(13, 1002, 1, 8);
		assertThrows(Exception.class, () -> m.add(99, 1001, 2, 7));
		assertEquals(3, m.count());
		// Row 2 holds the third add, so the columns keep insertion order.
		assertArrayEquals(new int[] { 13, 1002, 1, 8 }, new int[] { m.idColumn.getInt(2),
				m.ensembleColumn.getInt(2), m.traceColumn.getInt(2), m.sequenceColumn.getInt(2) });
		assertEquals(11, m.getID(1001, 1, 7));
		assertEquals(12, m.getID(1001, 2, 7));
		assertEquals(13, m.getID(1002, 1, 8));

		LPIMapper noEnsemble = new LPIMapper();
		noEnsemble.useEnsemble = false;
		noEnsemble.add(21, 5, 3, 4);
		// With useEnsemble off, getID ignores the ensemble, so 777 still finds 21, and trace 3
		// with sequence 4 under ensemble 6 counts as a duplicate.
		assertEquals(21, noEnsemble.getID(777, 3, 4));
		assertThrows(Exception.class, () -> noEnsemble.add(22, 6, 3, 4));
	}
}
