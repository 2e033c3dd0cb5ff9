/*
 * Estimates a distance from a negative RSSI reading by its ratio to the measured power, and
 * returns -1 for zero or positive readings.
 */
package com.example.bluetooth.le;

public class DistanceCalculator {
    //参数为拟合算法的参数
    private double coefficientA = 0.64956518;
    private double coefficientB = 11.25548494;
    private double coefficientC = 0.36498617;

    public double calculateDistance(int measuredPower, double rssi) {
        if (rssi >= 0) { // Cannot determine accuracy, return -1.
            return -1;
        }

        double accuracy;
        double ratio = rssi * 1.0 / measuredPower;
        // For example, an rssi of -70 over a power of -59 gives a ratio of about 1.19, so the
        // fitted curve branch is used.
        if (ratio < 1.0) {
            accuracy = Math.pow(ratio, 10);
        } else {
            //使用异次多项式拟合
            accuracy = (coefficientA * Math.pow(ratio, coefficientB)) + coefficientC;
        }
        return accuracy;
    }

}
