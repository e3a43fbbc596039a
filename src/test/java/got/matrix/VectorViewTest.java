/*
 * Checks that row, column, subvector, diagonal and transposed vectors taken from a Matrix read and
 * write the matrix's own data, so a write through one shows in the matrix and in every other view
 * over it. It also checks that copy() cuts that link while the copy constructor keeps it. The
 * remaining tests cover 3D cross products, including targets that are also inputs or that step by
 * a stride, the length check of dot products, and views of a matrix that refuses writes. Each test
 * builds its own matrix through m33, so no state passes between tests.
 */
package got.matrix;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class VectorViewTest {

    /**
     * Row-major data: element (r, c) holds 3r + c + 1, so column 1 is {2, 5, 8} and row 2 is {7,
     * 8, 9}.
     */
    private static Matrix m33() {
        return new Matrix(3, 3, new double[]{1, 2, 3, 4, 5, 6, 7, 8, 9});
    }

    @Test
    void crossProductDemoPrintsMinus3Six() throws Throwable {
        final String out = DemoOutput.of(() -> ColumnVector.ColumnVectorTest.main(new String[0]));
        // The expected text has a space after every element, so a change in the demo's number
        // formatting fails this match.
        assertTrue(out.contains("V1xV2=-3.0 6.0 -3.0 \n"), out);
    }

    @Test
    void rowColumnAndSubvectorViewsShareTheMatrixData() {
        final Matrix m = m33();
        final ColumnVector c1 = m.column(1);
        final RowVector r2 = m.row(2);
        assertArrayEquals(new double[]{2, 5, 8}, MatrixValues.of(c1));
        assertArrayEquals(new double[]{7, 8, 9}, MatrixValues.of(r2));

        // Arguments are start and length: (1, 2) takes elements 1 and 2 of {2, 5, 8}. Index 1 of
        // this subvector is matrix element (2, 1), which is also element 1 of row 2.
        final ColumnVector lower = c1.subvector(1, 2);
        assertArrayEquals(new double[]{5, 8}, MatrixValues.of(lower));
        lower.setElement(1, 80);
        assertEquals(80, m.getElement(2, 1));
        assertEquals(80, r2.getElement(1));

        final RowVector right = r2.subvector(1, 2);
        // A write made through the matrix after the subvector exists must show in it, so the
        // subvector reads the live data rather than a snapshot.
        m.setElement(2, 2, 90);
        assertArrayEquals(new double[]{80, 90}, MatrixValues.of(right));
        // Index 0 of the right half of row 2 is element (2, 1), the same cell as index 2 of column
        // 1.
        right.setElement(0, 8);
        assertEquals(8, c1.getElement(2));

        // The copy constructor shares the column's data, while copy() takes its own values.
        // Resetting c1 to 2 afterwards leaves the copy at 20.
        final ColumnVector shared = new ColumnVector(c1);
        c1.setElement(0, 20);
        assertEquals(20, shared.getElement(0));
        final ColumnVector copy = c1.copy();
        c1.setElement(0, 2);
        assertEquals(20, copy.getElement(0));

        // Start 2 with length 2 would run past the end of a length-3 vector, and a negative start
        // is refused as well.
        assertThrows(IllegalArgumentException.class, () -> c1.subvector(2, 2));
        assertThrows(IllegalArgumentException.class, () -> r2.subvector(-1, 2));
    }

    @Test
    void transposeIsTheOtherVectorKindOverTheSameData() {
        final Matrix m = m33();
        final ColumnVector c = m.column(2);
        final RowVector ct = c.transpose();
        // transpose() hands back the same object on every call, not a new view each time.
        assertSame(ct, c.transpose());
        assertArrayEquals(new double[]{3, 6, 9}, MatrixValues.of(ct));
        ct.setElement(1, 60);
        assertEquals(60, m.getElement(1, 2));

        final RowVector r = m.row(0);
        final ColumnVector rt = r.transpose();
        assertArrayEquals(new double[]{1, 2, 3}, MatrixValues.of(rt));
        rt.setElement(2, 30);
        assertEquals(30, m.getElement(0, 2));
        // Index 2 of the transposed row 0 is element (0, 2), which is also index 0 of column 2.
        assertEquals(30, c.getElement(0));
    }

    @Test
    void crossProductsAlsoWhenTheTargetIsAnInput() {
        final ColumnVector a = new ColumnVector(new double[]{1, 2, 3});
        final ColumnVector b = new ColumnVector(new double[]{4, 5, 6});

        final ColumnVector target = new ColumnVector(new double[]{1, 1, 1});
        // cross3dAdd adds a × b to what the target already holds: (2·6−3·5, 3·4−1·6, 1·5−2·4) =
        // (−3, 6, −3), plus {1, 1, 1} gives {−2, 7, −2}.
        target.cross3dAdd(a, b);
        assertArrayEquals(new double[]{-2, 7, -2}, MatrixValues.of(target));

        final ColumnVector a1 = a.copy();
        // The target is also the first input here, and the result must match the unaliased
        // product.
        a1.cross3d(a1, b);
        assertArrayEquals(new double[]{-3, 6, -3}, MatrixValues.of(a1));

        final ColumnVector a2 = a.copy();
        // The one-argument form replaces the vector with itself × b.
        a2.cross3d(b);
        assertArrayEquals(new double[]{-3, 6, -3}, MatrixValues.of(a2));

        final ColumnVector b1 = b.copy();
        // Here the second input is the target: {4, 5, 6} + (−3, 6, −3) = {1, 11, 3}.
        b1.cross3dAdd(a, b1);
        assertArrayEquals(new double[]{1, 11, 3}, MatrixValues.of(b1));

        // a column of a 3x3 matrix has a stride of 3
        final Matrix m = m33();
        // (2, 5, 8) × (3, 6, 9) = (5·9−8·6, 8·3−2·9, 2·6−5·3) = (−3, 6, −3), and it is written
        // into column 0 through the same stride.
        m.column(0).cross3d(m.column(1), m.column(2));
        assertArrayEquals(new double[]{-3, 6, -3}, MatrixValues.of(m.column(0)));

        // Cross products need length 3 on every side, so a length-2 argument is refused.
        assertThrows(IllegalArgumentException.class, () -> a.cross3d(new ColumnVector(2)));
    }

    @Test
    void dotRefusesVectorsOfDifferentLength() {
        final ColumnVector c2 = new ColumnVector(new double[]{1, 2});
        final ColumnVector c3 = new ColumnVector(new double[]{1, 2, 3});
        final RowVector r3 = new RowVector(new double[]{4, 5, 6});
        // A row can be dotted with a column or with a row: 4·1 + 5·2 + 6·3 = 32, and 16 + 25 + 36
        // = 77.
        assertEquals(32, r3.dot(c3));
        assertEquals(77, r3.dot(r3));
        assertThrows(IllegalArgumentException.class, () -> c2.dot(c3));
        assertThrows(IllegalArgumentException.class, () -> r3.dot(c2));
        assertThrows(IllegalArgumentException.class, () -> r3.dot(new RowVector(2)));
        assertThrows(IllegalArgumentException.class, () -> c2.dotQ(c3));
    }

    @Test
    void aViewOfAnUnmodifiableMatrixRefusesWrites() {
        // A matrix made by this copy constructor refuses writes, so every write below must throw.
        // This holds whether the write goes through a column, row, subvector, transpose or
        // diagonal.
        final Matrix m = new Matrix(m33());
        assertThrows(UnsupportedOperationException.class, () -> m.column(0).setElement(0, 1));
        assertThrows(UnsupportedOperationException.class, () -> m.row(0).setElement(0, 1));
        assertThrows(UnsupportedOperationException.class, () -> m.column(0).subvector(0, 2).setZero());
        assertThrows(UnsupportedOperationException.class, () -> m.row(1).transpose().negate());
        // Here the diagonal is the target, so the call throws even though column 1 is only read.
        assertThrows(UnsupportedOperationException.class, () -> m.diagonal().cross3d(m.column(1)));
        // Reads still work: diagonal element 1 is (1, 1), which holds 5.
        assertEquals(5, m.diagonal().getElement(1));
    }
}
