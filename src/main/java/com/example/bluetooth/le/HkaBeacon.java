/*
 * Smooths RSSI readings with a two-state Kalman filter in which the transition adds the second
 * state to the first and only the first state is observed. The constructor sets every matrix once.
 * Each update_rssi call then feeds one reading into the filter and returns the filtered first
 * state.
 */
package com.example.bluetooth.le;

public class HkaBeacon {
    private KalmanFilter filter;
    HkaBeacon(){
        double process_noise_transition=0.2;
        double observation_noise_covariance = 100;
        this.filter = new KalmanFilter(2,1);
        this.filter.state_transition.set_identity_matrix();
        this.filter.state_transition.data[0][1]=1;
        this.filter.observation_model.set_matrix(1,0);
        this.filter.process_noise_covariance.set_matrix(process_noise_transition, 0, 0, process_noise_transition);
        this.filter.observation_noise_covariance.set_matrix(observation_noise_covariance);
        this.filter.state_estimate.set_matrix(0,0);
        this.filter.estimate_covariance.set_identity_matrix();
        this.filter.estimate_covariance.set_matrix(10,0,0,10);
    }
    double update_rssi(double rssi){
        this.filter.observation.set_matrix(rssi);
        this.filter.update();
        return this.filter.state_estimate.data[0][0];

    }
}
