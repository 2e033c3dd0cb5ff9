/*
 * Holds a rows×cols array of doubles. KalmanFilter reads and replaces data directly, while rows
 * and cols keep the shape given at construction for the setters.
 */
package com.example.bluetooth.le;

/**
 * KalmanFilter 用的矩阵，data[行][列]
 */
public class Matrix {
    final int rows;
    final int cols;
    public double[][] data;

    public Matrix(int rows, int cols) {
        this.rows = rows;
        this.cols = cols;
        this.data = new double[rows][cols];
    }

    //单位矩阵（方阵）
    public void set_identity_matrix() {
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                data[i][j] = i == j ? 1 : 0;
            }
        }
    }

    //按行依次赋值
    public void set_matrix(double... values) {
        // Fills the cells row by row. With cols = 2, the values 1, 2, 3 land in [0][0], [0][1] and
        // [1][0]. Extra values are ignored, and cells not reached keep their old contents.
        for (int i = 0; i < values.length && i < rows * cols; i++) {
            data[i / cols][i % cols] = values[i];
        }
    }
}
