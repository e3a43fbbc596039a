/*
 * Checks the LU and LLt decompositions through their shared interface. It covers the demos'
 * printed output, solving the 2x2 normal equations by every solve path, inversion, refinement, and
 * the factor and permutation getters. It then covers rank-deficient input, calls made before
 * decompose or after reset, printing, and the read-only wrapper. Each test builds its own
 * decomposition objects, so no decomposition state carries between tests. As
 * nothingIsSolvedBeforeADecomposition pins down, a decompose call must come before any solve or
 * query.
 */
package got.matrix;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import org.junit.jupiter.api.Test;

class DecompositionTest {

    private static final String[] NO_ARGS = new String[0];

    /** The normal equations of the demos: A = [[0,1],[2,3],[4,5]], b = A*(1,2). */
    private static final Matrix AtA = new Matrix(2, 2, new double[]{20, 26, 26, 35});
    /**
     * AtA has determinant 20*35 - 26*26 = 24, and AtB is A^T*(2, 8, 14) = (72, 96), so the
     * solution is (1, 2).
     */
    private static final ColumnVector AtB = new ColumnVector(new double[]{72, 96});

    /**
     * The second row is twice the first, so the rank is 1; b = (10, 20) keeps the system
     * consistent.
     */
    private static final Matrix SINGULAR = new Matrix(2, 2, new double[]{2, 4, 4, 8});

    /**
     * Returns undecomposed instances, new on every call, for the tests that need the state before
     * a decompose.
     */
    private static List<AbstractMatrixDecomposition> fresh() {
        return List.of(new LuDecomposition(), new LLtDecomposition());
    }

    @Test
    void luDemoSolvesTheNormalEquationsAndTheLargeDeterminant() throws Throwable {
        final String out = DemoOutput.of(() -> LuDecomposition.LuDecompositionTest.main(NO_ARGS));
        assertTrue(out.contains("rank=2\n"), out);
        assertTrue(out.contains("X= 1.0 2.0 \n"));
        assertTrue(out.contains("inv(H)*inv(G)*AtB= 1.0 2.0 \n"));
        assertTrue(out.contains("MDh.getRank()= 1000\n"));
        // 22 is the length of the label, so det holds just the number before the next line, which
        // is compared with a tolerance of 1.
        final String det = out.substring(out.indexOf("MDh.getDeterminant()= ") + 22, out.indexOf("\nMDh.getCond"));
        assertEquals(-333833499, Double.parseDouble(det), 1);
    }

    @Test
    void lltDemoRunsThroughItsRankDeficientExamples() throws Throwable {
        final String out = DemoOutput.of(() -> LLtDecomposition.LLtDecompositionTest.main(NO_ARGS));
        assertTrue(out.contains("rank=2\n"), out);
        assertTrue(out.contains("inv(Gt)*inv(Ht)*AtB= 1.0 2.0"));
        assertTrue(out.contains("xt=\n"));
    }

    @Test
    void bothSolveTheNormalEquations() {
        // The two-argument LU with false is the row-pivoting variant that rowPivotingSwapsOnlyRows
        // exercises.
        for (final AbstractMatrixDecomposition d : List.of(new LuDecomposition(AtA), new LuDecomposition(AtA, false),
                new LLtDecomposition(AtA))) {
            final ColumnVector x = new ColumnVector(2);
            d.solve(AtB, x);
            assertArrayEquals(new double[]{1, 2}, MatrixValues.of(x), 1e-12);
            assertEquals(2, d.getRank());
            assertEquals(24, d.getDeterminant(), 1e-9);
            // For this AtA the estimate equals the 1-norm condition. The largest column sum is
            // 26+35 = 61, and the inverse [[35,-26],[-26,20]]/24 has column sum 61/24, giving
            // 61*61/24.
            assertEquals(61 * 61.0 / 24, d.getConditionEstimation(), 1e-9);

            final ColumnVector y = new ColumnVector(2);
            // solveG then solveH apply the two factors in turn; the transposed pair taken in
            // reverse order gives the same x only because AtA is symmetric.
            d.solveG(AtB, y);
            d.solveH(y, x);
            assertArrayEquals(new double[]{1, 2}, MatrixValues.of(x), 1e-12);
            d.solveHt(AtB, y);
            d.solveGt(y, x);
            assertArrayEquals(new double[]{1, 2}, MatrixValues.of(x), 1e-12);

            final Matrix inverse = new Matrix(2, 2);
            // invertRefine takes the original matrix as well, and AtA times the result must be the
            // identity.
            d.invertRefine(inverse, AtA);
            final Matrix identity = new Matrix(2, 2);
            identity.mul(AtA, inverse);
            assertArrayEquals(new double[]{1, 0, 0, 1}, MatrixValues.of(identity), 1e-12);
            // The refined solution is held to 1e-14, tighter than the plain solve.
            d.solveRefine(AtB, x, AtA);
            assertArrayEquals(new double[]{1, 2}, MatrixValues.of(x), 1e-14);

            final Matrix g = new Matrix(2, 2);
            final Matrix h = new Matrix(2, 2);
            d.getG(g);
            d.getH(h);
            final Matrix gh = new Matrix(2, 2);
            gh.mul(g, h);
            final int[] rows = new int[2];
            final int[] cols = new int[2];
            d.getRowPermutations(rows);
            d.getColumnPermutations(cols);
            for (int i = 0; i < 2; i++) {
                for (int j = 0; j < 2; j++) {
                    // G*H reproduces AtA with rows and columns taken in the reported permutation
                    // order: gh(i,j) = AtA(rows[i], cols[j]).
                    assertEquals(AtA.getElement(rows[i], cols[j]), gh.getElement(i, j), 1e-12);
                }
            }

            // a second matrix of the same size gets its own condition estimate
            d.decompose(new Matrix(2, 2, new double[]{2, 0, 0, 2}));
            // For diag(2, 2), norm 2 times inverse norm 0.5 gives 1.
            assertEquals(1, d.getConditionEstimation(), 1e-12);
        }
    }

    @Test
    void rowPivotingSwapsOnlyRows() {
        // The zero in the top left forces row 1 to be the first pivot row while column 0 stays
        // put; the determinant is 0*3 - 1*2 = -2, and (1, 2) solves it since 0+2 = 2 and 2+6 = 8.
        final LuDecomposition d = new LuDecomposition(new Matrix(2, 2, new double[]{0, 1, 2, 3}), false);
        assertEquals(0, d.getColumnPermutation(0));
        assertEquals(1, d.getRowPermutation(0));
        assertEquals(-2, d.getDeterminant(), 1e-15);
        final ColumnVector x = new ColumnVector(2);
        d.solve(new ColumnVector(new double[]{2, 8}), x);
        assertArrayEquals(new double[]{1, 2}, MatrixValues.of(x), 1e-15);
    }

    @Test
    void aMatrixThatIsNotSquareIsRefused() {
        for (final AbstractMatrixDecomposition d : fresh()) {
            // A 3x2 matrix is refused with MatrixException by both decompositions.
            assertThrows(MatrixException.class, () -> d.decompose(new Matrix(3, 2)));
        }
    }

    @Test
    void aRankDeficientMatrixThrowsButCanStillBeSolved() {
        final ColumnVector b = new ColumnVector(new double[]{10, 20});
        for (final AbstractMatrixDecomposition d : fresh()) {
            // decompose throws but leaves the partial decomposition in place (rank 1, column 1
            // dependent, column 0 free), and the later calls rely on it.
            assertThrows(RankDeficientException.class, () -> d.decompose(SINGULAR));
            assertEquals(1, d.getRank());
            assertTrue(d.isDependent(1));
            assertTrue(d.isFree(0));

            // the free variable x0 is taken from the input, or 0 without the flag
            final ColumnVector x = new ColumnVector(new double[]{10, 20});
            final ColumnVector check = new ColumnVector(2);
            // With x0 kept at 10, 2*10 + 4*x1 = 10 gives x1 = -2.5; without the flag x0 = 0 and x1
            // = 2.5.
            d.solve(b, x, true);
            check.mul(SINGULAR, x);
            assertEquals(10, x.getElement(0));
            assertArrayEquals(MatrixValues.of(b), MatrixValues.of(check), 1e-12);
            d.solve(b, x);
            check.mul(SINGULAR, x);
            assertEquals(0, x.getElement(0));
            assertArrayEquals(MatrixValues.of(b), MatrixValues.of(check), 1e-12);

            // the columns of DxDx2t span the null space
            final Matrix dx = new Matrix(2, 2);
            d.getDxDx2t(dx);
            // Column 0 is (1, -0.5), and 2*1 + 4*(-0.5) = 0, 4*1 + 8*(-0.5) = 0.
            assertArrayEquals(new double[]{1, 0, -0.5, 0}, MatrixValues.of(dx), 1e-15);
            final Matrix zero = new Matrix(2, 2);
            zero.mul(SINGULAR, dx);
            assertArrayEquals(new double[4], MatrixValues.of(zero), 1e-15);

            // the free column of DxDyt spans the left null space
            final Matrix free = new Matrix(2, 2);
            d.getDxDyt(new Matrix(2, 2), free);
            final Matrix left = new Matrix(1, 2);
            left.mul(free.column(1).transpose(), SINGULAR);
            assertTrue(free.column(1).norm() > 0);
            assertArrayEquals(new double[2], MatrixValues.of(left), 1e-15);
            // A first argument of 2x1 is refused with IllegalArgumentException.
            assertThrows(IllegalArgumentException.class, () -> d.getDxDyt(new Matrix(2, 1), free));
        }
    }

    @Test
    void nothingIsSolvedBeforeADecomposition() {
        for (final AbstractMatrixDecomposition d : fresh()) {
            // Before decompose and again after reset, queries throw IllegalStateException; between
            // them a right-hand side of the wrong length throws IllegalArgumentException instead.
            assertFalse(d.isDecompositionAvailable());
            assertThrows(IllegalStateException.class, () -> d.solve(AtB, new ColumnVector(2)));
            assertThrows(IllegalStateException.class, () -> d.getRank());
            d.decompose(AtA);
            assertThrows(IllegalArgumentException.class, () -> d.solve(new ColumnVector(3), new ColumnVector(2)));
            d.reset();
            assertThrows(IllegalStateException.class, () -> d.getDeterminant());
        }
    }

    @Test
    void printShowsTheFactors() {
        final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        final LuDecomposition d = new LuDecomposition(AtA);
        d.printGH(new PrintStream(buffer, true), "GH");
        d.printInvAA(new PrintStream(buffer, true), "InvAA", AtA);
        final String out = buffer.toString();
        // Only the beginning is checked: the first printed row starts with 35, the largest entry
        // of AtA, rather than 20. printInvAA's output follows in the same buffer after its label.
        assertTrue(out.startsWith("GH\n35.0 26.0 \n26.0 20.0 \nInvAA\n"), out);
    }

    @Test
    void theUnmodifiableViewPassesQueriesAndRefusesChanges() {
        final LuDecomposition lu = new LuDecomposition(AtA);
        final MatrixDecomposition view = new UnmodifiableMatrixDecomposition(lu);
        final ColumnVector expected = new ColumnVector(2);
        final ColumnVector x = new ColumnVector(2);
        lu.solve(AtB, expected);
        view.solve(AtB, x);
        // The wrapper must give exactly the wrapped decomposition's answer, with tolerance zero.
        assertArrayEquals(MatrixValues.of(expected), MatrixValues.of(x), 0);
        assertEquals(lu.getRank(), view.getRank());
        assertEquals(lu.getConditionEstimation(), view.getConditionEstimation());
        assertThrows(UnsupportedOperationException.class, () -> view.setEpsilon(1e-3));
        assertThrows(UnsupportedOperationException.class, () -> view.decompose(AtA));
        assertThrows(UnsupportedOperationException.class, view::reset);
        assertThrows(UnsupportedOperationException.class, () -> view.setSize(2, 2));
        // The refused decompose and reset leave the wrapped decomposition available, so neither
        // call reached it.
        assertTrue(view.isDecompositionAvailable());
    }
}
