/*
 * Checks the dense Matrix, mostly on a 2x3 example that m23 builds fresh for each use. It covers
 * demo output, permutations, shared views and copies, products, element-wise arithmetic, norms,
 * row and column access, and diagonal scaling. Expected arrays are compared with the elements read
 * row by row through MatrixValues.
 */
package got.matrix;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class DenseMatrixTest {

    private static final String[] NO_ARGS = new String[0];

    /**
     * Returns [[1,2,3],[4,5,6]] in row-major order, as a new matrix each call since several tests
     * modify it.
     */
    private static Matrix m23() {
        return new Matrix(2, 3, new double[]{1, 2, 3, 4, 5, 6});
    }

    @Test
    void demoPrintsTheValuesOfItsComments() throws Throwable {
        final String out = DemoOutput.of(() -> Matrix.MatrixTest.main(NO_ARGS));
        // permute(p) moves entry j to position p[j], so row (1,2,3) becomes (3,1,2); the
        // transposed case moves whole rows the same way.
        assertTrue(out.contains("m1.permute(1,2,0)=\n3.0 1.0 2.0 \n6.0 4.0 5.0 \n"), out);
        assertTrue(out.contains("m1.transpose().permute(1,2,0)=\n3.0 6.0 \n1.0 4.0 \n2.0 5.0 \n"));
        assertTrue(out.contains("c0=\n1.0 \n4.0 \n"));
        assertTrue(out.contains("r1.subvector(1,2).dot(c0)=\n29.0\n"));
        assertTrue(out.contains("c0.dot(c1)=\n22.0\n"));
        assertTrue(out.contains("r0.dot(r1)=\n32.0\n"));
        // getDiagonal(k) reads the diagonal k places above the main one, or below it for negative
        // k; on a 2x3 matrix this gives the printed lengths 2, 2, 1 and 1.
        assertTrue(out.contains("m6.getDiagonal().transpose()=4.0 8.0 \n"));
        assertTrue(out.contains("m6.getDiagonal(1).transpose()=5.0 9.0 \n"));
        assertTrue(out.contains("m6.getDiagonal(2).transpose()=6.0 \n"));
        assertTrue(out.contains("m6.getDiagonal(-1).transpose()=7.0 \n"));
    }

    @Test
    void permuteRowsRefusesABadPermutationAndLeavesTheMatrixUnchanged() {
        final Matrix m = m23().transpose().copy();
        final double[] before = MatrixValues.of(m);
        // The index list {0,2,0} repeats 0 and {0,1,3} runs past the three rows; both are refused
        // and the matrix is left as it was.
        assertThrows(IllegalArgumentException.class, () -> m.permuteRows(new int[]{0, 2, 0}, new int[3]));
        assertThrows(IllegalArgumentException.class, () -> m.permuteRows(new int[]{0, 1, 3}, new int[3]));
        assertArrayEquals(before, MatrixValues.of(m));
        // Row 0 (1,4) moves to position 1, row 1 to 2 and row 2 to 0, giving rows (3,6), (1,4),
        // (2,5).
        m.permuteRows(new int[]{1, 2, 0}, new int[3]);
        assertArrayEquals(new double[]{3, 6, 1, 4, 2, 5}, MatrixValues.of(m));
    }

    @Test
    void viewsShareDataAndTheUnmodifiableViewRefusesWrites() {
        final Matrix m = m23();
        // The one-argument constructor gives a read-only view on m's data: writes through it, its
        // submatrices or its transpose are refused, while changes made through m show in it.
        final Matrix view = new Matrix(m);
        assertFalse(view.isModifiable());
        assertThrows(UnsupportedOperationException.class, () -> view.setElement(0, 0, 1));
        assertThrows(UnsupportedOperationException.class, () -> view.submatrix(0, 0, 1, 1).setZero());
        assertThrows(UnsupportedOperationException.class, () -> view.transpose().scale(2));
        m.setElement(1, 2, 60);
        assertEquals(60, view.getElement(1, 2));
        assertEquals(60, view.transpose().getElement(2, 1));
        // transpose() returns the same object on every call.
        assertSame(m.transpose(), m.transpose());

        final Matrix sub = m.submatrix(1, 1, 1, 2);
        sub.setElement(0, 0, 50);
        // Writing the submatrix's element (0,0) changed m(1,1), so submatrices share storage.
        assertEquals(50, m.getElement(1, 1));
        final Matrix copy = view.copy();
        assertTrue(copy.isModifiable());
        copy.setElement(0, 0, -1);
        // The copy is writable and detached, so m(0,0) keeps 1.
        assertEquals(1, m.getElement(0, 0));
        // This block runs past m's two rows and is refused; a zero row count is refused as well.
        assertThrows(IllegalArgumentException.class, () -> m.submatrix(1, 1, 2, 1));
        assertThrows(IllegalArgumentException.class, () -> new Matrix(0, 2));
    }

    @Test
    void productsGoOverRowsOrColumnsAlike() {
        final Matrix a = m23();
        final Matrix wide = new Matrix(2, 2);
        wide.mul(a, a.transpose());
        // a*a^T: 1+4+9 = 14, 4+10+18 = 32, 16+25+36 = 77.
        assertArrayEquals(new double[]{14, 32, 32, 77}, MatrixValues.of(wide));
        final Matrix tall = new Matrix(3, 3);
        tall.mul(a.transpose(), a);
        assertArrayEquals(new double[]{17, 22, 27, 22, 29, 36, 27, 36, 45}, MatrixValues.of(tall));
        final Matrix q = new Matrix(3, 3);
        q.mulQ(a.transpose(), a);
        assertArrayEquals(MatrixValues.of(tall), MatrixValues.of(q));
        // mulAdd with -1 subtracts the same product and leaves exact zeros, since these integer
        // sums are exact in double.
        tall.mulAdd(-1, a.transpose(), a);
        assertArrayEquals(new double[9], MatrixValues.of(tall), 0.0);
        // Both operands are 2x3, so the shapes do not fit and the call is refused.
        assertThrows(IllegalArgumentException.class, () -> wide.mul(a, a));
    }

    @Test
    void elementWiseOperationsNormsAndTrace() {
        final Matrix a = m23();
        final Matrix b = new Matrix(2, 3);
        b.setAllElements(2);
        final Matrix c = new Matrix(2, 3);
        c.add(a, b);
        c.sub(b);
        assertArrayEquals(MatrixValues.of(a), MatrixValues.of(c));
        // scaleAdd adds -2 times b, so each element of a drops by 4.
        c.scaleAdd(-2, b);
        assertArrayEquals(new double[]{-3, -2, -1, 0, 1, 2}, MatrixValues.of(c));
        c.signum();
        assertArrayEquals(new double[]{-1, -1, -1, 0, 1, 1}, MatrixValues.of(c));
        // 2a divided by 2 and negated gives -a; squaring and then the square root return a.
        c.mulElement(a, b);
        c.divElement(b);
        c.negate();
        assertArrayEquals(new double[]{-1, -2, -3, -4, -5, -6}, MatrixValues.of(c));
        c.mulElement(c);
        c.sqrtElement();
        assertArrayEquals(MatrixValues.of(a), MatrixValues.of(c));
        // Column sums 5, 7 and 9 give norm1 9, row sums 6 and 15 give normInf 15, the squares sum
        // to 91, and the trace of the 2x3 matrix is 1+5.
        assertEquals(9, a.norm1());
        assertEquals(15, a.normInf());
        assertEquals(Math.sqrt(91), a.norm(), 1e-12);
        assertEquals(6, a.getTrace());

        final Matrix id = new Matrix(3, 3);
        id.setIdentity();
        id.identityMinus();
        assertArrayEquals(new double[9], MatrixValues.of(id), 0.0);
        final Matrix h = Matrix.hilbert(3);
        // Hilbert entries are 1/(i+j+1), so (2,2) is 1/5.
        assertEquals(1.0 / 5, h.getElement(2, 2), 1e-15);
    }

    @Test
    void rowsColumnsAndArraysGoInAndOut() {
        final Matrix m = new Matrix(2, 3);
        m.setRow(0, new double[]{1, 2, 3});
        m.setColumn(1, new double[]{7, 8});
        final double[] row = new double[3];
        m.getRow(0, row);
        // setColumn overwrote column 1 after setRow, so row 0 reads 1, 7, 3.
        assertArrayEquals(new double[]{1, 7, 3}, row);
        final double[] column = new double[2];
        m.getColumn(1, column);
        assertArrayEquals(new double[]{7, 8}, column);
        m.set(new double[]{6, 5, 4, 3, 2, 1});
        m.swapRows(0, 1);
        m.swapColumns(0, 2);
        // Rows 6,5,4 / 3,2,1 swapped, then columns 0 and 2 swapped, give back 1 to 6.
        assertArrayEquals(new double[]{1, 2, 3, 4, 5, 6}, MatrixValues.of(m));
        final double[] scattered = new double[6];
        // The reversing index list returns the row-major values in reverse order.
        m.get(scattered, new int[]{5, 4, 3, 2, 1, 0});
        assertArrayEquals(new double[]{6, 5, 4, 3, 2, 1}, scattered);
    }

    @Test
    void diagonalScalingLeavesScaledEntriesOfUnitSize() {
        final Matrix h = Matrix.hilbert(4);
        final double[] rows = new double[4];
        final double[] cols = new double[4];
        h.diagonalScaling(rows, cols);
        for (int i = 0; i < 4; i++) {
            // After scaling, every diagonal entry is 1. rows and cols receive the factors that
            // scaleInv uses to undo it, bringing h(3,3) back to 1/7.
            assertEquals(1.0, h.getElement(i, i), 1e-12);
        }
        h.scaleInv(rows, cols);
        assertEquals(1.0 / 7, h.getElement(3, 3), 1e-12);
    }
}
