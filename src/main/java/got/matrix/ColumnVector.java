package got.matrix;

/**
 * <b>ColumnVector</b> class represents a column vector.
 * It has additional properties and methods compare to general parent <code>Matrix</code> class.
 * 
 */
public class ColumnVector extends Matrix {

    /**
     * Constructs a column vector with given length filled with zero.
     *
     * @param m  the number of entries in the vector, elements of the vector are set to zero.
     */
    public ColumnVector(int m) {
        // This is a Matrix with one column; element i is stored at data[offset + i*rowStride].
        super(m, 1);
    }

    /**
     * Constructs a column vector from the one-dimensional array.
     *
     * @param elements  source array, its length is the number of rows in the vector.
     */
    public ColumnVector(double[] elements) {
        // The whole array is used, so the vector length equals elements.length.
        this(elements.length, elements);
    }

    /**
     * Constructs a <code>m</code>-rows column vector from the first <code>m</code> elements of array source.
     * It is a convenience constructor for <code>new ColumnVector(m,0,1,m,source,true)</code>.
     *
     * @param m  the required number of entries in the vector.
     * @param elements  source array.
     */
    public ColumnVector(int m, double[] elements) {
        this(m, 0, 1, m, elements, true);
    }

    /**
     * Constructs a column vector sharing the data of the argument.
     * It is a convenience constructor for <code>new ColumnVector(M.rows,M.offset,M.rowStride,M.colStride,M.data,false)</code>.
     * 
     * @param M  the column vector whose data are shared.
     */
    public ColumnVector(ColumnVector M) {
        // data, the offset and the strides are shared, so writes through either vector are visible in
        // both.
        this(M.rows, M.offset, M.rowStride, M.colStride, M.data, false);
    }

    /**
     * Constructor that used by other constructors and wrappers, with the same access privileges (protected) as its super(...) class. 
     */
    protected ColumnVector(int m, int offset, int rowStride, int colStride, double[] data, boolean mutable) {
        super(m, 1, offset, rowStride, colStride, data, mutable);
    }

    /**
     * Constructs a deep copy of this matrix
     */
    public ColumnVector copy() {
        // The contents are copied into a fresh array, so the copy shares no storage with this
        // vector.
        double[] copy = new double[getRowCount()];
        get(copy);
        return new ColumnVector(copy);
    }

    public final double getElement(int i) {
        return getElement(i, 0);
    }

    public void setElement(int i, double d) {
        setElement(i, 0, d);
    }

// Transposing ////////////////////////////////////////////////////////////////

    public RowVector transpose() {
        // The transpose is created once and cached. It shares data with rowStride and colStride swapped, so later
        // calls return the same object.
        if (transpose == null) {
            transpose = new RowVector(rows, offset, colStride, rowStride, data, mutable);
        }
        return (RowVector) transpose;
    }

// Linear operations //////////////////////////////////////////////////////////

    /**
     * Maps a subvector <code>M(j,j+m-1)</code> of this vector M.
     * <p>
     * The data are shared between this vector and the subvector.
     * Any action on data of this subvector immediately reflect data of this vector, and vice versa.
     *  
     * @param j  the first row of the subvector.
     * @param m  the number of rows in the subvector.
     */
    public ColumnVector subvector(int j, int m) {
        // Checking the first and the last row keeps the whole range j..j+m-1 inside this vector.
        checkIndexes(j, 0);
        checkIndexes(j + m - 1, 0);
        // The subvector starts at offset + j*rowStride with the same strides; for example, offset = 2,
        // rowStride = 3, j = 4 gives offset 14.
        return new ColumnVector(m, j * rowStride + offset, rowStride, colStride, data, mutable);
    }

// Products ///////////////////////////////////////////////////////////////////

    /**
     * Returns dot product of this column vector M(i,0) with another column vector P(i,0).
     * There is no any optimization in calculation.
     * 
     */
    public double dot(ColumnVector P) {
        // Lengths must match. Each vector is read with its own offset and stride, so views and
        // subvectors work.
        checkEquality(rows, P.rows);
        double sum = 0.0;
        for (int i = 0; i < rows; i++) {
            sum += data[i * rowStride + offset] * P.data[i * P.rowStride + P.offset];
        }
        return sum;
    }

    /**
     * Returns dot product of this column vector M(i,0) with another column vector P(i,0),
     * summed in a quadruple precision accumulator to reduce cancellation errors.
     */
    public double dotQ(ColumnVector P) {
        checkEquality(rows, P.rows);
        // This accumulates in extended precision and rounds to double only once, at the end.
        QuadrupleAccumulator s = new QuadrupleAccumulator(0.0);
        for (int i = 0; i < rows; i++) {
            s.mulAdd(data[i * rowStride + offset], P.data[i * P.rowStride + P.offset]);
        }
        return s.doubleValue();
    }

    /**
     * Computes cross product (3D) of this column vector (3x1) and the second one, assigns the result to this vector.
     * 3D column (3x1) vectors V1=(a, b, c) and V2=(d, e, f) have the cross product:<br>
     * V1 x V2=(b*f - c*e, c*d - a*f, a*e - b*d).
     * 
     * @param V2  input vector (normally 3x1 column vector).
     */
    public void cross3d(ColumnVector V2) {
        checkModifiable();
        // Only the first three entries are used; longer vectors pass the checks.
        checkEnough(3, rows);
        checkEnough(3, V2.rows);


        // All six inputs are read before any write, so V2 may be this same vector.
        double a = data[offset];
        double b = data[offset + rowStride];
        double c = data[offset + rowStride + rowStride];
        double d = V2.data[V2.offset];
        double e = V2.data[V2.offset + V2.rowStride];
        double f = V2.data[V2.offset + V2.rowStride + V2.rowStride];
        data[offset] = b * f - c * e;
        data[offset + rowStride] = c * d - a * f;
        data[offset + rowStride + rowStride] = a * e - b * d;
    }

    public void cross3d(ColumnVector V1, ColumnVector V2) {
        checkModifiable();
        checkEnough(3, rows);
        checkEnough(3, V1.rows);
        checkEnough(3, V2.rows);


        // All inputs are read before writing, so this vector may also be V1 or V2.
        double a = V1.data[V1.offset];
        double b = V1.data[V1.offset + V1.rowStride];
        double c = V1.data[V1.offset + V1.rowStride + V1.rowStride];
        double d = V2.data[V2.offset];
        double e = V2.data[V2.offset + V2.rowStride];
        double f = V2.data[V2.offset + V2.rowStride + V2.rowStride];
        data[offset] = b * f - c * e;
        data[offset + rowStride] = c * d - a * f;
        data[offset + rowStride + rowStride] = a * e - b * d;
    }

    /**
     * Computes cross product (3D) of first and second arguments 
     * (normally column vectors V1(3x1) and V2(3x1)), adding this cross product to this vector.
     */
    public void cross3dAdd(ColumnVector V1, ColumnVector V2) {
        checkModifiable();
        checkEnough(3, rows);
        checkEnough(3, V1.rows);
        checkEnough(3, V2.rows);


        // All inputs are read before adding, so this vector may be V1 or V2.
        double a = V1.data[V1.offset];
        double b = V1.data[V1.offset + V1.rowStride];
        double c = V1.data[V1.offset + V1.rowStride + V1.rowStride];
        double d = V2.data[V2.offset];
        double e = V2.data[V2.offset + V2.rowStride];
        double f = V2.data[V2.offset + V2.rowStride + V2.rowStride];
        data[offset] += b * f - c * e;
        data[offset + rowStride] += c * d - a * f;
        data[offset + rowStride + rowStride] += a * e - b * d;
    }

    static class ColumnVectorTest {

        public static void main(String[] args) {
            double[] a = new double[3333];
            double[] b = new double[a.length];
            for (int i = 0; i < a.length; i++) {
                a[i] = 1.0;
                b[i] = 1.0;
            }
            // The exact P.Q is 1e16 + 3331 - 1e16 = 3331. Plain summation adds each 1 next to
            // 1e16, where the ones are lost to rounding, while dotQ keeps them.
            a[0] = 1.0e+8;
            a[a.length - 1] = -a[0];
            b[0] = 1.0e+8;
            b[b.length - 1] = a[0];
            ColumnVector P = new ColumnVector(a);
            ColumnVector Q = new ColumnVector(b);
            System.out.println("P.dot(Q)=" + P.dot(Q));
            System.out.println("P.dotQ(Q)=" + P.dotQ(Q));

            // P.P is 2e16 + 3331, with no cancellation, so both methods can be compared on a
            // benign sum.
            System.out.println("P.dot(P))=" + P.dot(P));
            System.out.println("P.dotQ(P)=" + P.dotQ(P));

            // The expected result is (1,2,3) x (4,5,6) = (2*6-3*5, 3*4-1*6, 1*5-2*4) = (-3, 6,
            // -3).
            ColumnVector F1 = new ColumnVector(new double[]{1.0, 2.0, 3.0});
            ColumnVector F2 = new ColumnVector(new double[]{4.0, 5.0, 6.0});
            ColumnVector L = new ColumnVector(3);
            L.cross3d(F1, F2);
            System.out.println();
            System.out.println("V1=" + F1.transpose());
            System.out.println("V2=" + F2.transpose());
            System.out.println("V1xV2=" + L.transpose());
        }
    }
}
