/*
 * Runs RefractionPickEngine's static pick methods on SyntheticShot gathers and compares each
 * trace's header value with the known arrival plus the wavelet's offset. One test covers which
 * phase a pick snaps to and the manual snap limit. Another covers search regions, time and range
 * limits, and the offset window. The third spoils picks on purpose and checks that pickSecondary
 * and pickExtra repair them. Later calls under the same pick name replace what earlier calls
 * wrote, as the assertion after each call shows.
 */
package com.BrasaLin.Ensemble;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Refraction.PickPhase;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * The picking rules that the workers' own tests don't reach (their settings share one hidden key): where a pick
 * snaps on the wavelet, the region and offset limits, and the passes that make the picks of a gather consistent.
 */
class RefractionPickEngineTest
{
	/**
	 * Checks that trace t's pick lies within tolerance of its arrival plus after; for example
	 * trace 0 arrives at 90 ms, so a peak pick should sit near 90 + PEAK.
	 */
	static void assertPicks(double after, double tolerance, float[] picks)
	{
		for (int t = 0; t < picks.length; t++)
			assertEquals(SyntheticShot.arrival(t) + after, picks[t], tolerance, "trace " + t);
	}

	@Test
	void picksSnapToThePeakOrTheTroughOfTheWavelet() throws Exception
	{
		Ensemble shot = SyntheticShot.create();
		// The same arguments are used for peak, trough and no event; only the phase changes, and
		// each call rewrites FB.
		RefractionPickEngine.pick(shot, "FB", PickPhase.Peak, 0.8f, false, 0, 0, false, 0, 0);
		assertPicks(SyntheticShot.PEAK, 2.0, SyntheticShot.values(shot, Tools_Ensemble.TRACE, "FB"));
		RefractionPickEngine.pick(shot, "FB", PickPhase.Trough, 0.8f, false, 0, 0, false, 0, 0);
		assertPicks(SyntheticShot.TROUGH, 2.0, SyntheticShot.values(shot, Tools_Ensemble.TRACE, "FB"));
		RefractionPickEngine.pick(shot, "FB", PickPhase.NoEvent, 0.8f, false, 0, 0, false, 0, 0);
		// NoEvent leaves the pick at the arrival itself, checked with a wider 4 ms tolerance.
		assertPicks(0.0, 4.0, SyntheticShot.values(shot, Tools_Ensemble.TRACE, "FB"));

		// without a pick name: the first trough at least 20 % of the largest sample deep
		RefractionPickEngine.pick(shot, PickPhase.Trough, 20.0f);
		assertPicks(SyntheticShot.TROUGH, 2.0, SyntheticShot.values(shot, Tools_Ensemble.TRACE, RefractionPickEngine.PHASE_PICK));
		// a manual pick at 0 ms snaps to the nearest peak: the first one of each trace
		RefractionPickEngine.pick(shot, "Manual", PickPhase.Peak, 0.0f, false, 0, true);
		assertPicks(SyntheticShot.PEAK, 2.0, SyntheticShot.values(shot, Tools_Ensemble.TRACE, "Manual"));
		// with the snap limited to 3 samples the pick stays at 0 ms
		RefractionPickEngine.pick(shot, "Manual", PickPhase.Peak, 0.0f, true, 3, true);
		// new float[TRACES] is all zeros, meaning every pick stayed at 0 ms.
		assertArrayEquals(new float[SyntheticShot.TRACES], SyntheticShot.values(shot, Tools_Ensemble.TRACE, "Manual"));
	}

	@Test
	void regionAndLimitsKeepOnlyThePicksAskedFor() throws Exception
	{
		Ensemble shot = SyntheticShot.create();
		// a second arrival at 650 ms on every trace: a region from 600 ms picks it, one after the trace picks nothing
		for (int t = 0; t < shot.traceCount(); t++)
		{
			// Copies each trace's samples out, adds a full-scale wavelet at 650 ms and writes them
			// back.
			float[] samples = new float[SyntheticShot.SAMPLES];
			shot.trace(t).data().copyToArray(samples);
			for (int i = 0; i < samples.length; i++)
				SyntheticShot.add(samples, i, 650.0, 1.0);
			shot.trace(t).data().insertArray(samples, samples.length);
		}
		RefractionPickEngine.pickRegion(shot, "Late", 600.0f, 150.0f);
		for (float pick : SyntheticShot.values(shot, Tools_Ensemble.TRACE, "Late"))
			assertEquals(650.0, pick, 4.0);
		// A region from 900 ms starts beyond the last sample at 798 ms, so every pick comes back
		// 0.
		RefractionPickEngine.pickRegion(shot, "Late", 900.0f, 100.0f);
		assertArrayEquals(new float[SyntheticShot.TRACES], SyntheticShot.values(shot, Tools_Ensemble.TRACE, "Late"));

		// threshold picks searched in the first 200 ms only: the later arrivals get none
		RefractionPickEngine.pick(shot, "FB", 0.2f, true, 0.0f, 200.0f);
		float[] picks = SyntheticShot.values(shot, Tools_Ensemble.TRACE, "FB");
		for (int t = 0; t < picks.length; t++)
			assertEquals(SyntheticShot.arrival(t) <= 200.0 ? SyntheticShot.arrival(t) : 0.0, picks[t], 2.0, "trace " + t);

		RefractionPickEngine.pick(shot, "FB", 0.2f, false, 0.0f, 0.0f);
		// The range limit drops picks after 300 ms (trace 5 arrives at 340), and the offset window
		// drops trace 0 at 100 m, leaving only traces 1 to 4 picked.
		RefractionPickEngine.limitToRange(shot, "FB", 300.0f);
		RefractionPickEngine.limitToOffsetWindow(shot, "FB", 150.0f, 2000.0f);
		picks = SyntheticShot.values(shot, Tools_Ensemble.TRACE, "FB");
		for (int t = 0; t < picks.length; t++)
		{
			boolean kept = SyntheticShot.arrival(t) <= 300.0 && SyntheticShot.offset(t) >= 150.0;
			assertEquals(kept ? SyntheticShot.arrival(t) : 0.0, picks[t], 2.0, "trace " + t);
		}

		// a refraction pick limited to a window of zero samples picks nothing, though the traces carry energy before it
		for (int t = 0; t < shot.traceCount(); t++)
		{
			float[] samples = new float[SyntheticShot.SAMPLES];
			shot.trace(t).data().copyToArray(samples);
			// Zeros every sample from index 350 on, that is from 700 ms, so the 720 to 790 ms
			// window is silent.
			Arrays.fill(samples, 350, samples.length, 0.0f);
			shot.trace(t).data().insertArray(samples, samples.length);
		}
		RefractionPickEngine.pick(shot, "Quiet", PickPhase.NoEvent, 0.8f, true, 720.0f, 790.0f, false, 0, 0);
		assertArrayEquals(new float[SyntheticShot.TRACES], SyntheticShot.values(shot, Tools_Ensemble.TRACE, "Quiet"));
	}

	@Test
	void secondPassesMendACycleSkipAndFillAMissingPick() throws Exception
	{
		Ensemble shot = SyntheticShot.create();
		RefractionPickEngine.pick(shot, "FB", PickPhase.Peak, 0.8f, false, 0, 0, false, 0, 0);
		int entry = shot.dictionary().getEntryIndex(Tools_Ensemble.TRACE, "FB");
		// trace 4 picked a cycle late, traces 7 and 9 not at all
		shot.trace(4).header().putFloat(entry, (float) (SyntheticShot.arrival(4) + SyntheticShot.PEAK + 1000.0 / SyntheticShot.FREQUENCY));
		shot.trace(7).header().putFloat(entry, RefractionPickEngine.NO_PICK);
		shot.trace(9).header().putFloat(entry, RefractionPickEngine.NO_PICK);

		// pickSecondary must move trace 4 back by that whole cycle.
		RefractionPickEngine.pickSecondary(shot, "FB", PickPhase.Peak);
		assertEquals(SyntheticShot.arrival(4) + SyntheticShot.PEAK, shot.trace(4).header().getFloat(entry), 2.0);
		// the extra pick of trace 7 lies on the line of the others; trace 9 is beyond the offset window
		RefractionPickEngine.pickExtra(shot, "FB", 0.0f, 950.0f);
		assertEquals(SyntheticShot.arrival(7) + SyntheticShot.PEAK, shot.trace(7).header().getFloat(entry), 2.0);
		// Trace 9 lies at 1000 m, beyond the window's 950, so it keeps NO_PICK.
		assertEquals(RefractionPickEngine.NO_PICK, shot.trace(9).header().getFloat(entry));
	}
}
