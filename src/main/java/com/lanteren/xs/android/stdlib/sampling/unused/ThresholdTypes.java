/*
 * Three comparison kinds for a threshold: larger, smaller, equal.
 */
package com.lanteren.xs.android.stdlib.sampling.unused;

enum ThresholdTypes {
    Larger, Smaller, Equal
}
