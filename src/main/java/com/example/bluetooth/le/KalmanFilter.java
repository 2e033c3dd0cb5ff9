/*
 * Runs a linear Kalman filter over plain double[][] arrays. The caller fills the public matrices
 * (F, H, Q, R and the starting x and P), writes each new measurement into observation, and then
 * calls update. update predicts and corrects in one pass and replaces state_estimate.data and
 * estimate_covariance.data with newly allocated arrays. The private helpers always allocate their
 * result and never write to their inputs, so F, H, Q and R stay unchanged between calls. update
 * needs the shapes set by the constructor and an innovation covariance that can be inverted.
 */
package com.example.bluetooth.le;

/**
 * 卡尔曼滤波：每次 update 先预测再用 observation 校正
 */
public class KalmanFilter {
    //状态转移矩阵 F (n×n)
    public Matrix state_transition;
    //观测矩阵 H (m×n)
    public Matrix observation_model;
    //过程噪声协方差 Q (n×n)
    public Matrix process_noise_covariance;
    //观测噪声协方差 R (m×m)
    public Matrix observation_noise_covariance;
    //本次观测值 z (m×1)
    public Matrix observation;
    //状态估计 x (n×1)
    public Matrix state_estimate;
    //估计协方差 P (n×n)
    public Matrix estimate_covariance;

    /**
     * Every matrix starts as all zeros. If F is left at zero, every update predicts x = 0 and P =
     * Q, so F and H must be filled before the first update.
     */
    public KalmanFilter(int state_dimension, int observation_dimension) {
        state_transition = new Matrix(state_dimension, state_dimension);
        observation_model = new Matrix(observation_dimension, state_dimension);
        process_noise_covariance = new Matrix(state_dimension, state_dimension);
        observation_noise_covariance = new Matrix(observation_dimension, observation_dimension);
        observation = new Matrix(observation_dimension, 1);
        state_estimate = new Matrix(state_dimension, 1);
        estimate_covariance = new Matrix(state_dimension, state_dimension);
    }

    public void update() {
        double[][] f = state_transition.data;
        double[][] h = observation_model.data;

        //预测：x = F x，P = F P F' + Q
        double[][] x = multiply(f, state_estimate.data);
        // The prediction reads the old estimate_covariance before either field is replaced, and
        // both predicted values must exist before the correction below uses them.
        double[][] p = add(multiply(multiply(f, estimate_covariance.data), transpose(f)), process_noise_covariance.data);

        //校正：K = P H' (H P H' + R)^-1，x = x + K (z - H x)，P = (I - K H) P
        double[][] innovation = subtract(observation.data, multiply(h, x));
        // Worked 1-D example: with P = 2, H = 1 and R = 2, S = 4, so the gain on the next line is
        // 2 / 4 = 0.5 and the estimate moves halfway toward the measurement.
        double[][] innovation_covariance = add(multiply(multiply(h, p), transpose(h)), observation_noise_covariance.data);
        double[][] gain = multiply(multiply(p, transpose(h)), inverse(innovation_covariance));
        state_estimate.data = add(x, multiply(gain, innovation));
        // P - (K H) P is the same as (I - K H) P, computed without building an identity matrix.
        estimate_covariance.data = subtract(p, multiply(multiply(gain, h), p));
    }

    /**
     * Triple loop that returns a new a.length by b[0].length array. The inner index runs over b's
     * row count, so a must have at least that many columns.
     */
    private static double[][] multiply(double[][] a, double[][] b) {
        double[][] c = new double[a.length][b[0].length];
        for (int i = 0; i < a.length; i++) {
            for (int j = 0; j < b[0].length; j++) {
                for (int k = 0; k < b.length; k++) {
                    c[i][j] += a[i][k] * b[k][j];
                }
            }
        }
        return c;
    }

    /**
     * The result has the shape swapped, so an m×n input gives an n×m output.
     */
    private static double[][] transpose(double[][] a) {
        double[][] t = new double[a[0].length][a.length];
        for (int i = 0; i < a.length; i++) {
            for (int j = 0; j < a[0].length; j++) {
                t[j][i] = a[i][j];
            }
        }
        return t;
    }

    /**
     * The result takes its shape from a, and b must be at least as large.
     */
    private static double[][] add(double[][] a, double[][] b) {
        double[][] c = new double[a.length][a[0].length];
        for (int i = 0; i < a.length; i++) {
            for (int j = 0; j < a[0].length; j++) {
                c[i][j] = a[i][j] + b[i][j];
            }
        }
        return c;
    }

    /**
     * Same shape rule as add: the size comes from a.
     */
    private static double[][] subtract(double[][] a, double[][] b) {
        double[][] c = new double[a.length][a[0].length];
        for (int i = 0; i < a.length; i++) {
            for (int j = 0; j < a[0].length; j++) {
                c[i][j] = a[i][j] - b[i][j];
            }
        }
        return c;
    }

    //高斯-约当消元求逆（列主元）
    private static double[][] inverse(double[][] a) {
        // Builds the augmented matrix [A | I], which is 2n wide. Row operations turn the left half
        // into I, and the right half then holds the inverse.
        int n = a.length;
        double[][] m = new double[n][2 * n];
        for (int i = 0; i < n; i++) {
            System.arraycopy(a[i], 0, m[i], 0, n);
            m[i][n + i] = 1;
        }
        for (int col = 0; col < n; col++) {
            // Chooses the row at or below col with the largest magnitude in this column, so that
            // tiny pivots do not blow up rounding error.
            int pivot = col;
            for (int row = col + 1; row < n; row++) {
                if (Math.abs(m[row][col]) > Math.abs(m[pivot][col])) {
                    pivot = row;
                }
            }
            // Swaps only the row references, so no values are copied.
            double[] swap = m[col];
            m[col] = m[pivot];
            m[pivot] = swap;
            // Divides the whole 2n-wide row so the pivot becomes 1. The identity half receives the
            // same scaling.
            double scale = m[col][col];
            for (int j = 0; j < 2 * n; j++) {
                m[col][j] /= scale;
            }
            // Clears this column in every other row, both above and below the pivot. Rows that are
            // already zero in this column are skipped.
            for (int row = 0; row < n; row++) {
                if (row != col && m[row][col] != 0) {
                    double factor = m[row][col];
                    for (int j = 0; j < 2 * n; j++) {
                        m[row][j] -= factor * m[col][j];
                    }
                }
            }
        }
        // Copies the right half of the augmented matrix out as the result.
        double[][] inv = new double[n][n];
        for (int i = 0; i < n; i++) {
            System.arraycopy(m[i], n, inv[i], 0, n);
        }
        return inv;
    }
}
