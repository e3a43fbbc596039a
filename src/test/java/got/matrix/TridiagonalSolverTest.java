/*
 * Checks TridiagonalMatrix, built from three arrays with the diagonal second. It does so through
 * its demo, repeated in-place solves and a 1x1 system.
 */
package got.matrix;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TridiagonalSolverTest {

    @Test
    void demoGivesBackTheRightHandSide() throws Throwable {
        final String out = DemoOutput.of(() -> TridiagonalMatrix.TridiagonalMatrixTest.main(new String[0]));
        // Parses the printed list between "p=[" and the last ']', whose first four values must
        // give back 1 to 4.
        final String p = out.substring(out.indexOf("p=[") + 3, out.lastIndexOf(']'));
        final double[] product = new double[4];
        final String[] parts = p.split(", ");
        for (int i = 0; i < 4; i++) {
            product[i] = Double.parseDouble(parts[i]);
        }
        assertArrayEquals(new double[]{1, 2, 3, 4}, product, 1e-12);
    }

    @Test
    void solveKeepsTheMatrixForTheNextCall() {
        final TridiagonalMatrix k = new TridiagonalMatrix(new double[]{0, 1, 1}, new double[]{2, 2, 2},
                new double[]{1, 1, 0});
        // The matrix has 2 on the diagonal and 1 beside it, so (1,1,1) maps to (3,4,3) and (1,2,3)
        // maps to (4,8,8).
        final double[] x = {3, 4, 3};
        k.solve(x);
        assertArrayEquals(new double[]{1, 1, 1}, x, 1e-15);
        final double[] y = k.product(new double[]{1, 2, 3});
        k.solve(y);
        assertArrayEquals(new double[]{1, 2, 3}, y, 1e-15);
        // The diagonal is unchanged after two solves, so the second solve starts from the original
        // matrix.
        assertArrayEquals(new double[]{2, 2, 2}, k.getB());
    }

    @Test
    void aSystemOfSizeOne() {
        final TridiagonalMatrix k = new TridiagonalMatrix(new double[]{0}, new double[]{4}, new double[]{0});
        // A single entry 4 maps 2 to 8, and solve divides 8 back to 2.
        assertArrayEquals(new double[]{8}, k.product(new double[]{2}));
        final double[] x = {8};
        k.solve(x);
        assertArrayEquals(new double[]{2}, x);
        assertTrue(k.toString().startsWith("[[0.0], [4.0]"));
    }
}
