/*
 * Checks StatisticCalculator's averages, spreads, length and count checks, colinearity,
 * goodness-of-fit measures and element-wise vector arithmetic. It uses small arrays whose results
 * can be worked out by hand.
 */
package got.matrix;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StatisticsTest {

    /**
     * The mean is 5, the squared deviations 9,1,1,1,0,0,4,16 sum to 32, and the squares of the
     * values sum to 232.
     */
    private static final double[] X = {2, 4, 4, 4, 5, 5, 7, 9};

    @Test
    void averageVarianceAndDeviation() {
        assertEquals(5, StatisticCalculator.average(X));
        // variance divides 32 by n - 1 = 7. The two-argument form divides by n minus the count, 8
        // - 2 = 6, as averageAbs does for the sum 40.
        assertEquals(32.0 / 7, StatisticCalculator.variance(X), 1e-15);
        assertEquals(32.0 / 6, StatisticCalculator.variance(X, 2), 1e-15);
        assertEquals(Math.sqrt(32.0 / 7), StatisticCalculator.standardDeviation(X), 1e-15);
        assertEquals(40.0 / 6, StatisticCalculator.averageAbs(X, 2), 1e-15);
        // average2 is the root mean square, sqrt(232 / 8).
        assertEquals(Math.sqrt(232.0 / 8), StatisticCalculator.average2(X), 1e-15);
        assertEquals(9, StatisticCalculator.max(X));
        assertEquals(2, StatisticCalculator.min(X));
    }

    @Test
    void lengthsAndCountsAreChecked() {
        // The expected refusals are an empty array, a single value for the variance, counts of 0,
        // -1 or the full length, arrays of different lengths, and r2a on a single point.
        assertThrows(IllegalArgumentException.class, () -> StatisticCalculator.average(new double[0]));
        assertThrows(IllegalArgumentException.class, () -> StatisticCalculator.variance(new double[]{1}));
        assertThrows(IllegalArgumentException.class, () -> StatisticCalculator.variance(X, X.length));
        assertThrows(IllegalArgumentException.class, () -> StatisticCalculator.variance(X, 0));
        assertThrows(IllegalArgumentException.class, () -> StatisticCalculator.averageAbs(X, -1));
        assertThrows(IllegalArgumentException.class, () -> StatisticCalculator.dot(X, new double[3]));
        assertThrows(IllegalArgumentException.class, () -> StatisticCalculator.add(X, new double[3]));
        assertThrows(IllegalArgumentException.class, () -> StatisticCalculator.r2(X, new double[3]));
        assertThrows(IllegalArgumentException.class, () -> StatisticCalculator.r2a(new double[1], new double[1], 0));
    }

    @Test
    void colinearGivesTheRatioWithItsSign() {
        final double[] x = {1, 2, 3};
        // colinear returns the factor y/x with its sign, returns NaN when the third pair breaks
        // the ratio, and refuses an all-zero first array.
        assertEquals(2, StatisticCalculator.colinear(x, new double[]{2, 4, 6}, 1e-9), 1e-15);
        assertEquals(-0.5, StatisticCalculator.colinear(x, new double[]{-0.5, -1, -1.5}, 1e-9), 1e-15);
        assertTrue(Double.isNaN(StatisticCalculator.colinear(x, new double[]{1, 2, 4}, 1e-9)));
        assertThrows(IllegalArgumentException.class, () -> StatisticCalculator.colinear(new double[3], x, 1e-9));
    }

    @Test
    void goodnessOfFit() {
        final double[] y = {1, 2, 3, 4};
        assertEquals(1, StatisticCalculator.r2(y, y));
        final double[] fit = {1, 2, 3, 5};
        // For fit {1,2,3,5} the squared residuals sum to 1 and y's squared deviations from 2.5 sum
        // to 5, so r2 = 1 - 1/5; r2a scales 0.2 by (n-1)/(n-2) = 3/2.
        assertEquals(0.8, StatisticCalculator.r2(fit, y), 1e-15);
        assertEquals(1 - 0.2 * 3 / 2, StatisticCalculator.r2a(fit, y, 2), 1e-15);
        assertEquals(1, StatisticCalculator.residue2(fit, y));
    }

    @Test
    void vectorCalculus() {
        final double[] x = {1, -2};
        final double[] y = {3, 4};
        // scaleAdd(x, 2, y) is x + 2y = (1+6, -2+8); dot is 3 - 8 = -5 and norm(y) is sqrt(9+16).
        assertArrayEquals(new double[]{7, 6}, StatisticCalculator.scaleAdd(x, 2, y));
        assertArrayEquals(new double[]{-2, -6}, StatisticCalculator.sub(x, y));
        assertArrayEquals(new double[]{3, 4}, StatisticCalculator.max(x, y));
        assertArrayEquals(new double[]{1, 2}, StatisticCalculator.abs(x));
        assertEquals(-5, StatisticCalculator.dot(x, y));
        assertEquals(5, StatisticCalculator.norm(y));
    }
}
