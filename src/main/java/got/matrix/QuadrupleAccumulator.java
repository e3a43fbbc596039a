package got.matrix;

/**
 * Accumulator of sums and products in extended (double-double) precision.
 * <p>
 * The running sum is kept as the unevaluated sum of two doubles, so that small terms are not
 * absorbed by large ones of opposite sign. It is rounded to a double only once, in
 * {@link #doubleValue()}.
 */
public class QuadrupleAccumulator {

    /** Leading part of the sum. */
    private double high;
    /** Rounding error of the leading part; the sum is high + low. */
    private double low;

    /**
     * Constructs an accumulator holding zero.
     */
    public QuadrupleAccumulator() {
    }

    /**
     * Constructs an accumulator holding the given value.
     *
     * @param value initial value of the sum
     */
    public QuadrupleAccumulator( final double value) {
        set( value);
    }

    /**
     * Restarts the sum at the given value.
     *
     * @param value new value of the sum
     */
    public void set( final double value) {
        high = value;
        low = 0.0;
    }

    /**
     * Adds the value to the sum.
     *
     * @param x value to add
     */
    public void add( final double x) {
        // Error-free sum: s + e equals high + x exactly.
        final double s = high + x;
        final double v = s - high;
        final double e = (high - (s - v)) + (x - v);
        // The errors are gathered in low, then the pair is normalized again.
        final double t = low + e;
        high = s + t;
        low = t - (high - s);
    }

    /**
     * Adds the exact product a*b to the sum.
     *
     * @param a first factor
     * @param b second factor
     */
    public void mulAdd( final double a, final double b) {
        final double p = a * b;
        add( p);
        // fma gives the rounding error of the product exactly.
        add( Math.fma( a, b, -p));
    }

    /**
     * Returns the sum rounded to a double.
     *
     * @return value of the sum
     */
    public double doubleValue() {
        return high + low;
    }
}
