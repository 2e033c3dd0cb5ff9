/*
 * Tests BlocationCalculator's position fix from beacon sightings, where each sighting carries the
 * beacon's location and its distance as the accuracy. Positions are built as offsets in metres and
 * turned into degrees by SCALE, and every call goes through the getIns singleton with the same
 * origin.
 */
package com.pelnezo.bls;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BlocationCalculatorTest {
	/**
	 * The two values are metres per degree of longitude and of latitude, as the divisions below
	 * use them.
	 */
	private static final BlsScale SCALE = new BlsScale(96199.23025849472, 111319.49079327301);
	private static final BlsLocation ORIGIN = new BlsLocation(120, 30);
	/** 10 m east and 10 m north of the origin, in degrees */
	private static final double EAST_10M = 10 / SCALE.lngScale;
	private static final double NORTH_10M = 10 / SCALE.latScale;

	private static BlsTransmission seen(double lng, double lat, double accuracy) {
		// Only the beacon's location and the accuracy, which serves as its distance, change
		// between sightings.
		return new BlsTransmission(new BlsBeacon(1, 1, -59, new BlsLocation(lng, lat, 0)), 0L, -70, accuracy);
	}

	private static int calc(BlsTransmission[] ts, int n, BlsScale scale, BlsLocation out) {
		return BlocationCalculator.getIns().calcPosition(ts, n, ORIGIN, new BlsLocation(), scale, out);
	}

	@Test
	public void threeBeaconsGiveTheirCentroidWeightedByInverseSquareDistance() {
		BlsTransmission[] ts = { seen(120, 30, 2), seen(120 + EAST_10M, 30, 2), seen(120, 30 + NORTH_10M, 2) };
		BlsLocation out = new BlsLocation();
		assertEquals(0, calc(ts, 3, SCALE, out));
		// Equal distances give equal weights, so the fix is the plain average, (0 + EAST_10M + 0)
		// / 3 east of the origin.
		assertEquals(120 + EAST_10M / 3, out.getLng(), 1e-9);
		assertEquals(30 + NORTH_10M / 3, out.getLat(), 1e-9);

		// 1 m from the first beacon, 2 m from the others: weights 1, 1/4, 1/4 put the fix 10/6 m
		// east and north of the first one
		ts[0].setAccuracy(1);
		assertEquals(0, calc(ts, 3, SCALE, out));
		assertEquals(120 + EAST_10M / 6, out.getLng(), 1e-9);
		assertEquals(30 + NORTH_10M / 6, out.getLat(), 1e-9);
	}

	@Test
	public void returnCodes() {
		BlsLocation out = new BlsLocation();
		BlsTransmission[] one = { seen(120 + EAST_10M, 30 + NORTH_10M, 3) };
		// 4: bad parameters (no scale, count beyond the array, no output)
		assertEquals(4, calc(one, 1, new BlsScale(), out));
		// A count of 2 for a one-element array counts as bad parameters.
		assertEquals(4, calc(one, 2, SCALE, out));
		assertEquals(4, calc(one, 1, SCALE, null));
		// 3: nothing scanned
		assertEquals(3, calc(new BlsTransmission[0], 0, SCALE, out));
		// 1: scanned, but no distance known
		assertEquals(1, calc(new BlsTransmission[] { seen(121, 31, -1) }, 1, SCALE, out));
		// 2: fewer than three usable beacons; the position is still given
		assertEquals(2, calc(one, 1, SCALE, out));
		// With one beacon, the fix is that beacon's own location.
		assertEquals(120 + EAST_10M, out.getLng(), 1e-9);
		assertEquals(30 + NORTH_10M, out.getLat(), 1e-9);
	}
}
