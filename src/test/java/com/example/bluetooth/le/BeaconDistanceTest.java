/*
 * Tests HkaBeacon's RSSI filter on a steady signal, and the distances DistanceCalculator gives for
 * a measured power of -59.
 */
package com.example.bluetooth.le;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BeaconDistanceTest {

    @Test
    public void filteredRssiConvergesOnASteadySignal() {
        HkaBeacon beacon = new HkaBeacon();
        // first step from state 0, covariance 10: predicted covariance 20.2, gain 20.2 / (20.2 + 100)
        assertEquals(-60 * 20.2 / 120.2, beacon.update_rssi(-60), 1e-9);
        double estimate = 0;
        for (int i = 1; i < 100; i++) {
            estimate = beacon.update_rssi(-60);
        }
        // After 100 identical readings the estimate is expected to lie within 0.01 of -60.
        assertEquals(-60, estimate, 0.01);
    }

    @Test
    public void distanceIsAboutOneMetreAtTheMeasuredPowerAndGrowsAsTheSignalFades() {
        DistanceCalculator calculator = new DistanceCalculator();
        // The first argument is the measured power and the second the RSSI; equal values are
        // expected to give about 1 m.
        assertEquals(1.0, calculator.calculateDistance(-59, -59), 0.02);
        // For -50 the ratio is 50/59, about 0.847, and the distance is expected to be exactly that
        // ratio to the tenth power, about 0.19 m.
        assertEquals(Math.pow(50.0 / 59, 10), calculator.calculateDistance(-59, -50), 1e-9);
        double far = calculator.calculateDistance(-59, -80);
        assertTrue(far > 15 && far < 25);
        // An RSSI of 0 is expected to give -1 instead of a distance.
        assertEquals(-1, calculator.calculateDistance(-59, 0), 0);
    }
}
