/*
 * Checks that the Q-suffixed sums and products keep terms a plain double sum loses. It does so
 * through the vector and statistics demos and through direct calls on StatisticCalculator and
 * Matrix.
 */
package got.matrix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ExtendedPrecisionTest {

    private static final String[] NO_ARGS = new String[0];

    @Test
    void demosPrintTheExactSumWhereThePlainOneLosesIt() throws Throwable {
        for (final String out : new String[]{
                DemoOutput.of(() -> ColumnVector.ColumnVectorTest.main(NO_ARGS)),
                DemoOutput.of(() -> RowVector.RowVectorTest.main(NO_ARGS))}) {
            assertTrue(out.contains("P.dot(Q)=0.0\n"), out);
            assertTrue(out.contains("P.dotQ(Q)=3331.0\n"), out);
        }
        assertTrue(DemoOutput.of(() -> RowVector.RowVectorTest.main(NO_ARGS))
                .contains("P.dotQ(Q.transpose())=3331.0\n"));
        final String stat = DemoOutput.of(() -> StatisticCalculator.StatisticCalculatorTest.main(NO_ARGS));
        assertTrue(stat.contains("sumQ(p)=3331.0\n"), stat);
        assertTrue(stat.contains("dotQ(p,q)=3331.0\n"), stat);
    }

    @Test
    void smallTermsSurviveLargeOnesOfOppositeSign() {
        // Near 1e16 doubles are 2 apart, so the plain sum drops each 1 and returns 0, while sumQ
        // keeps both.
        assertEquals(2.0, StatisticCalculator.sumQ(new double[]{1e16, 1, 1, -1e16}));
        assertEquals(0.0, StatisticCalculator.sum(new double[]{1e16, 1, 1, -1e16}));
        // (1 + 2^-30)^2 - 1 - 2^-29 = 2^-60, lost in the rounding of the product
        final double x = 1 + 0x1p-30;
        // The dot product is x*x - 1 - 2^-29; its 2^-60 part survives only because the product's
        // rounding error is carried along.
        assertEquals(0x1p-60, StatisticCalculator.dotQ(new double[]{x, 1, 1}, new double[]{x, -1, -0x1p-29}));
        // A single term comes back unchanged.
        assertEquals(1e-3, StatisticCalculator.sumQ(new double[]{1e-3}));
    }

    @Test
    void mulSubQLeavesThisMinusTheProduct() {
        // element 5 and product sum 2 give 3
        final Matrix m = new Matrix(1, 1, new double[]{5});
        // 5 - (1*1 + 1*1) = 3.
        m.mulSubQ(new Matrix(1, 2, new double[]{1, 1}), new Matrix(2, 1, new double[]{1, 1}));
        assertEquals(3, m.getElement(0, 0));

        // a 2x1 target runs the column-wise loop; both elements cancel to 1e-8 exactly
        final Matrix tall = new Matrix(2, 1, new double[]{1e-8, 1e-8});
        final Matrix lhs = new Matrix(2, 3, new double[]{1e8, 1, -1e8, 1e8, 2, -1e8});
        final Matrix rhs = new Matrix(3, 1, new double[]{1e8, 1, 1e8});
        // Row 0 sums 1e16 + 1 - 1e16 = 1 and row 1 gives 2; in plain double arithmetic the
        // cancelling 1e16 terms would swamp the small ones.
        tall.mulSubQ(lhs, rhs);
        assertEquals(1e-8 - 1, tall.getElement(0, 0));
        assertEquals(1e-8 - 2, tall.getElement(1, 0));

        final Matrix product = new Matrix(2, 1);
        // mulQ gives the same sums without the subtraction.
        product.mulQ(lhs, rhs);
        assertEquals(1, product.getElement(0, 0));
        assertEquals(2, product.getElement(1, 0));
    }
}
