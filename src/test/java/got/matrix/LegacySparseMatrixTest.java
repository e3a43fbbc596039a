/*
 * Checks LegacySparseMatrix on a 3x3 symmetric positive definite A whose solution is X. It covers
 * the ICCG solver, the LU and Cholesky factors, and the row storage that keeps one sorted entry
 * per column. The LU solves work in place on the array passed, so the tests hand them clones of B.
 */
package got.matrix;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class LegacySparseMatrixTest {

    private static final double[] X = {1, 2, 3};
    /** A*X for A = [[4,1,0],[1,3,1],[0,1,2]]. */
    private static final double[] B = {6, 10, 8};

    /**
     * Stores only the diagonal and upper entries of A, set out of column order so the insertion
     * has to sort them.
     */
    private static LegacySparseMatrix upperOfA() {
        final LegacySparseMatrix a = new LegacySparseMatrix(3, 3);
        a.setElement(2, 2, 2);
        a.setElement(1, 2, 1);
        a.setElement(0, 1, 1);
        a.setElement(1, 1, 3);
        a.setElement(0, 0, 4);
        return a;
    }

    private static LegacySparseMatrix fullA() {
        final LegacySparseMatrix upper = upperOfA();
        // U + U^T holds A's diagonal twice, so the subtracted term has to hold it once for fullA
        // to equal A in the later checks.
        return upper.sum(upper.getTransposed()).difference(upper.MakeLeft().MakeRight());
    }

    @Test
    void iccgAndLuSolveASymmetricPositiveDefiniteSystem() {
        // ICCG works from the upper triangle alone; the clone keeps B for the checks that follow.
        assertArrayEquals(X, upperOfA().ICCG(B.clone()), 1e-12);

        final LegacySparseMatrix a = fullA();
        final LegacySparseMatrix l = new LegacySparseMatrix(3, 3);
        final LegacySparseMatrix u = new LegacySparseMatrix(3, 3);
        // A return of 1 marks success, while the empty-row case below returns 0.
        assertEquals(1, a.LUDecomposition(l, u));
        final double[] x = B.clone();
        l.SolveLeft(x);
        // SolveLeft then SolveRight, in that order on the same array, turn B into X.
        u.SolveRight(x);
        assertArrayEquals(X, x, 1e-12);
        assertArrayEquals(B, l.product(u).product(X), 1e-12);

        // U(1,2) = 1 - 1*1 cancels although A(1,2) = 1 is stored
        final int[][] ones = {{0, 0}, {0, 2}, {1, 0}, {1, 1}, {1, 2}, {2, 1}, {2, 2}};
        final LegacySparseMatrix c = new LegacySparseMatrix(3, 3);
        for (final int[] e : ones) {
            c.setElement(e[0], e[1], 1);
        }
        final double[] cx = {1, 2, 3};
        final LegacySparseMatrix cl = new LegacySparseMatrix(3, 3);
        final LegacySparseMatrix cu = new LegacySparseMatrix(3, 3);
        assertEquals(1, c.LUDecomposition(cl, cu));
        // The check compares products with cx, so it holds whether the cancelled entry is kept as
        // a zero or dropped.
        assertArrayEquals(c.product(cx), cl.product(cu).product(cx), 1e-12);
    }

    @Test
    void choleskyFactorsMultiplyBackToTheMatrix() {
        final LegacySparseMatrix upperFactor = new LegacySparseMatrix(3, 3);
        final LegacySparseMatrix lowerFactor = new LegacySparseMatrix(3, 3);
        // Only the upper triangle is given, and lowerFactor*upperFactor must match the full A
        // entry by entry.
        upperOfA().Cholesky(upperFactor, lowerFactor);
        final LegacySparseMatrix product = lowerFactor.product(upperFactor);
        final LegacySparseMatrix a = fullA();
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                assertEquals(a.getElement(i, j), product.getElement(i, j), 1e-12);
            }
        }
    }

    @Test
    void luRefusesAMatrixWithAnEmptyRow() {
        final LegacySparseMatrix a = upperOfA();
        // resetRow empties row 1.
        a.resetRow(1);
        assertEquals(0, a.LUDecomposition(new LegacySparseMatrix(3, 3), new LegacySparseMatrix(3, 3)));
    }

    @Test
    void rowsStaySortedWithOneEntryPerColumn() {
        final LegacySparseMatrix a = new LegacySparseMatrix(2, 10);
        a.setElement(0, 4, 4);
        a.setElement(0, 1, 1);
        a.setElement(0, 9, 9);
        a.setElement(0, 4, 40);
        // The second write to column 4 replaces 4 with 40, so the row still has 3 entries.
        assertEquals(3, a.getNumRowElements(0));
        // getNonZeroColumn counts from 1 and returns the columns in ascending order 1, 4, 9,
        // although they were set as 4, 1, 9.
        assertEquals(1, a.getNonZeroColumn(0, 1));
        assertEquals(4, a.getNonZeroColumn(0, 2));
        assertEquals(9, a.getNonZeroColumn(0, 3));
        assertEquals(40, a.getElement(0, 4));
        // A column with no entry reads as 0.
        assertEquals(0, a.getElement(0, 5));

        a.removeElement(0, 4);
        a.removeElement(0, 1);
        // Removing the absent column 7 changes nothing.
        a.removeElement(0, 7);
        assertEquals(1, a.getNumRowElements(0));
        assertEquals(9, a.getNonZeroColumn(0, 1));
        assertEquals(0, a.getNumRowElements(1));

        final LegacySparseMatrix copy = a.copy();
        // setZero on a leaves the copy intact; product(2.0) scales 9 to 18, and the transpose
        // moves (0,9) to (9,0).
        a.setZero();
        assertEquals(9, copy.getElement(0, 9));
        assertEquals(0, a.getNumRowElements(0));
        assertEquals(18, copy.product(2.0).getElement(0, 9));
        assertEquals(9, copy.getTransposed().getElement(9, 0));
    }
}
