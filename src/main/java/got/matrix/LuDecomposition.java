package got.matrix;

/**
 * This class represents LU decomposition of a square real matrix <code>A</code>
 * satisfying
 * <code>A = P<sup>T</sup>*G*H*Q<sup>T</sup></code>.<br>
 * <br>
 * <code>P</code> and <code>Q</code> are  row and column <i>permutation</i>s, respectively.<br>
 * <br>
 * <code>G</code> is a lower-triangular <i>unit diagonal matrix</i>
 * corresponding to the strictly lower triangular part of the LU decomposed matrix.<br>
 * <br>
 * <code>H</code> is an upper-triangular matrix with <code>r</code> nonzero rows
 * corresponding to the upper triangular part of the LU decomposed matrix.<br>
 * <br>
 * Parameter <code>r</code> is the <i>numerical rank</i> of matrix <code>A</code>
 * computed using Gauss elimination method with row and column pivots.
 * <br>
 * <br>
 * <i>Computing:</i><br>
 * before calling this method the parameters can be set<br>
 * <code>epsilon</code> - (double) relative tolerance below which a pivot is treated as zero<br>
 * <br>
 * after calling this method the parameters can be retrieved
 * <br>
 * <code>rank</code> = r (int), numerical rank of the matrix<br>
 * <br>
 * <code>determinant</code> - the product of the pivots, with the sign
 * of the row and column permutations<br>
 * <br>
 * <code>oneNorm</code> - the one-norm of a matrix <code>A</code> equals the
 * maximum of absolute column sums<br>
 */
public class LuDecomposition extends AbstractMatrixDecomposition {

    /**
     * array for internal storage of the LU decomposed matrix
     */
    private double[] LU;

    /**
     * Default constructor
     */
    public LuDecomposition() {
    }

    /**
     * Constructor preallocate capacity
     *
     * @param capacity
     */
    public LuDecomposition(int capacity) {
        setCapacity(capacity);
    }

    /**
     * Construct and compute LU decomposition
     * with complete pivoting
     *
     * @param A
     */
    public LuDecomposition(Matrix A) throws RankDeficientException {
        // A null pivoting mode selects complete row and column pivoting, the same as
        // decompose(Matrix).
        this(A, null);
    }

    /**
     * Construct and compute LU decomposition
     * using the given pivoting mode
     *
     * @param A
     * @param isRowPivoting
     */
    public LuDecomposition(Matrix A, Boolean isRowPivoting) throws RankDeficientException {
        decompose(A, isRowPivoting);
    }

    /**
     * Pre-allocate capacity
     *
     * @param capacity
     */
    public final void setCapacity(int capacity) {
        setCapacity(capacity, capacity);
    }

    /**
     * Pre-allocate capacity
     *
     * @param maxRowCount
     * @param maxColumnCount
     */
    @Override
    public final void setCapacity(int maxRowCount, int maxColumnCount) {
        // Storage is sized from the maximum counts, but decompose indexes it with the current
        // column count as stride, so any matrix up to capacity occupies a packed prefix.
        super.setCapacity(maxRowCount, maxColumnCount);
        // LU internal storage
        LU = new double[getMaxRowCount() * getMaxColumnCount()];
    }

    /**
     * Decomposes given matrix, setting the current size,
     * with complete pivoting
     *
     * @param A
     * @throws RankDeficientException
     */
    @Override
    public final void decompose(Matrix A) throws RankDeficientException {
        // complete pivoting by default
        decompose(A, null);
    }

    /**
     * Decomposes given matrix, setting the current size
     * <p>
     * If <code>isRowPivoting</code> is false, only row pivoting is used,
     * otherwise complete (row/column) pivoting
     *
     * @param A
     * @param isRowPivoting
     * @throws RankDeficientException
     */
    public final void decompose(Matrix A, Boolean isRowPivoting) throws RankDeficientException {

        // set the current size
        setSize(A.getRowCount(), A.getColumnCount());
        // check if square
        checkSquare();

        // accuracy
        final double epsilon = getEpsilon();
        // local size
        final int m = getRowCount();
        // Element (i, j) of the working matrix lives at LU[i * n + j] throughout this method and
        // the solvers below.
        final int n = getColumnCount();
        // local reference to the internal storage
        final double LU[] = this.LU;

        // check matrix dimensions
        Matrix.checkEquality(m, A.getRowCount());
        Matrix.checkEquality(n, A.getColumnCount());

        // copy input matrix to internal LU storage
        A.get(LU);
        // copy 1-norm
        final double oneNorm = A.norm1();

        // initialize row and column permutations
        initPermutations();

        // running row/column pivot indices
        int ip, jp;
        // rank, determinant and maximum absolute value
        int rank = 0;
        // This holds the signed product of the pivots: each row or column swap negates it and each
        // accepted pivot multiplies into it.
        double determinant = 1.0;
        // vMax is the largest pivot magnitude so far; a candidate pivot is rejected when it is at
        // most epsilon times vMax. With epsilon 1e-12 and an earlier pivot 4, a pivot of 3e-12 is
        // rejected (3e-12 <= 4e-12) and the rank stops growing.
        double vMax = 0;

        // main loop
        int k = 0;
        // k is declared outside the loop because a rejected pivot leaves the loop through break,
        // not through the bound.
        for (final int kn = Math.min(m, n); k < kn; ) {
            // specify row and column number of pivot
            ip = k;
            // The search starts from the diagonal and replaces it only on a strictly larger value,
            // so on ties no swap is made and the determinant sign is not flipped.
            jp = k;
            // start with the diagonal element
            double uMax = Math.abs(LU[ip * n + jp]);

            // find pivot within the reduced matrix:
            if (isRowPivoting == null || isRowPivoting) {

                // complete row/col pivoting
                for (int i = k, ipn = k * n; i < m; i++, ipn += n) {
                    // Complete pivoting scans the whole reduced block, rows k..m-1 and columns
                    // k..n-1.
                    for (int jpn = ipn + k, j = k; j < n; j++, jpn++) {
                        double u = Math.abs(LU[jpn]);
                        if (u > uMax) {
                            // continue saving new maximum
                            ip = i;
                            jp = j;
                            uMax = u;
                        }
                    }
                }

            } else {

                // row pivoting only: search in column k
                for (int i = k, ipn = k * n + k; i < m; i++, ipn += n) {
                    // Row pivoting scans only column k from the diagonal down; jp stays k, so no
                    // column swap follows.
                    double u = Math.abs(LU[ipn]);
                    if (u > uMax) {
                        // found new maximum
                        ip = i;
                        uMax = u;
                    }
                }
            }

            // maximum absolute value in reduced matrix
            vMax = Math.max(vMax, uMax);
            // possible zero or dependent row/column
            if (uMax <= epsilon * vMax) {
                // zero the remaining reduced matrix
                for (int i = k, ipn = k * n + k; i < m; i++, ipn += n) {
                    // for rows starting from k
                    for (int jpn = ipn, j = k; j < n; j++, jpn++) {
                        // The rejected block is zeroed so U keeps exact zeros in rows from k on.
                        // The multipliers already stored left of column k are kept.
                        LU[jpn] = 0;
                    }
                }
                // <<k MAIN LOOP is now breaking
                break;
            }
            // increment rank
            rank++;

            // nontrivial pivot is found: make row permutation
            if (ip != k) {
                // negate determinant
                determinant = -determinant;
                // memorize permutation
                setRowPermutation(k, ip);
                // local indexes, stride = 1
                int kjn, ijn, j;
                // Whole rows are swapped, including multipliers already stored in columns below k,
                // so the rows of G follow the same permutation as the rows of H.
                for (kjn = k * n, ijn = ip * n, j = 0; j < n; j++, kjn++, ijn++) {
                    // swap
                    double u = LU[kjn];
                    LU[kjn] = LU[ijn];
                    LU[ijn] = u;
                }
            }

            // make column permutation
            if (jp != k) {
                // negate determinant
                determinant = -determinant;
                // memorize permutation
                setColumnPermutation(k, jp);
                // local indexes, stride = n
                int ikn, ijn, i;
                // The column swap runs over all m rows, including rows above k that already belong
                // to H. In the comma initializer i is set to 0 before ijn is computed, so ijn
                // starts at jp.
                for (ikn = i = 0, ijn = i * n + jp; i < m; ikn += n, ijn += n, i++) {
                    // swap
                    double u = LU[ikn + k];
                    LU[ikn + k] = LU[ijn];
                    LU[ijn] = u;
                }
            }

            // main k-th diagonal element
            final double LUk = LU[k * n + k];
            // update determinant with the pivot
            determinant *= LUk;

            // update the k-th column below the pivot
            for (int kpn = (k + 1) * n + k, i = k + 1; i < m; kpn += n, i++) {
                // multiplier for row i
                double a = LU[kpn] / LUk;
                // The multiplier overwrites the entry it eliminates, so the strictly lower part of
                // LU becomes G with an implied unit diagonal.
                LU[kpn] = a;

                // update submatrix right and below the pivot:
                // iterate over the pivot row starting from its left element + 1 (stride = 1)
                int ijn, ikn, j;
                // Only columns k+1..n-1 of row i are updated from the pivot row; column k of row i
                // now holds the multiplier and must not be touched.
                for (ikn = k * n + k + 1, ijn = i * n + k + 1, j = k + 1; j < n; j++, ijn++, ikn++) {
                    LU[ijn] -= a * LU[ikn];
                }
            }
            // increase main diagonal running index
            k++;
        } // <<k
        // store rank, determinant and one-norm
        setRank(rank);
        // Rank, determinant and norm are stored before checkRank runs, so they are set even if it
        // throws. The test below reads the decomposition after catching RankDeficientException.
        setDeterminant(determinant);
        // The one-norm was taken from the input before elimination changed the working copy.
        setOneNorm(oneNorm);
        // check rank
        checkRank();
    }

    ///// getters /////

    /**
     * Get the <code>G</code>-matrix of the decomposition
     *
     * @param G (Matrix), the lower-triangular matrix <code>G</code>
     *          of the decomposition
     */
    @Override
    public void getG(Matrix G) throws IllegalStateException {
        // retrieve internal L-matrix
        getL(G);
    }

    /**
     * Get the <code>H</code>-matrix of the decomposition
     *
     * @param H (Matrix), the upper-triangular matrix <code>H</code>
     *          of the decomposition
     */
    @Override
    public void getH(Matrix H) throws IllegalStateException {
        // retrieve internal U-matrix
        getU(H);
    }

    /**
     * Utility method to retrieve r-th column of matrix H
     * associated with rank deficiency of matrix A
     *
     * @param n
     * @param stride
     * @param r
     * @param column
     */
    @Override
    protected void getColumnH(int n, int stride, int r, double[] column) {
        // copy upper part of column r
        for (int i = 0, k = i * stride + r; i <= r; i++, k += stride) {
            // read
            column[i] = LU[k];
        }
        // Rows 0..r of column r are read with the given stride and the remaining rows up to n are
        // zeroed. For example, r = 1 with stride 3 reads LU[1] and LU[4].
        for (int i = r + 1; i < n; i++) {
            // trim matrix H
            column[i] = 0;
        }
    }

    /**
     * Get the <code>L</code> part of LU decomposition
     *
     * @param L
     */
    protected void getL(Matrix L) {
        // local size
        final int m = getRowCount();
        // The unit diagonal comes from setIdentity, and row i copies only its first i entries.
        // Rows past the rank still carry the multipliers from the accepted steps.
        final int n = getColumnCount();

        // matrix dimension check
        Matrix.checkEquality(m, L.getRowCount());
        Matrix.checkEquality(n, L.getColumnCount());

        // map this.LU array to LU matrix
        final Matrix LU = new Matrix(m, n, this.LU);

        // identity matrix
        L.setIdentity();
        // copy elements of LU the strictly-lower triangular part to L
        for (int i = 1; i < m; i++) {
            // read data
            final Matrix LUi = LU.submatrix(i, 0, 1, i);
            // write into
            L.submatrix(i, 0, 1, i).set(LUi);
        }
    }

    /**
     * Get the <code>U</code> part of the LU decomposition,
     * limited to the first <code>rank</code> rows
     *
     * @param U
     */
    protected void getU(Matrix U) {
        // local size
        final int m = getRowCount();
        // Only the first rank rows are copied, from the diagonal to the end. The rows below stay
        // zero, so H has r nonzero rows.
        final int n = getColumnCount();
        // rank
        final int r = getRank();

        // matrix dimension check
        Matrix.checkEquality(m, U.getRowCount());
        Matrix.checkEquality(n, U.getColumnCount());

        // map this.LU array to the LU matrix
        final Matrix LU = new Matrix(m, n, this.LU);

        // reset U
        U.setZero();
        // copy elements of LU the upper-triangular part to U
        for (int i = 0; i < r; i++) {
            // read data
            final Matrix LUi = LU.submatrix(i, i, 1, n - i);
            // write into
            U.submatrix(i, i, 1, n - i).set(LUi);
        }
    }

    ///// internal solvers /////

    /**
     * Solve <code>Gx=b</code> by forward substitution
     *
     * @param m
     * @param n
     * @param r
     * @param x
     */
    @Override
    protected void solveG(int m, int n, int r, double[] x) {
        // G has an implied unit diagonal, so no division is needed. Only x[0..r-1] are changed.
        for (int i = 0; i < r; i++) {
            // accumulate dot products
            double d = 0;
            for (int k = 0, ikn = i * n; k < i; k++, ikn++) {
                d += LU[ikn] * x[k];
            }
            // subtract
            x[i] -= d;
        }
    }

    /**
     * Solve linear system <code>G<sup>T</sup>x=y</code> by backward substitution
     * by taking the transposed access to LU elements
     *
     * @param m
     * @param n
     * @param r
     * @param x
     */
    @Override
    protected void solveGt(int m, int n, int r, double[] x) {
        // Row i of G transposed is column i of G below the diagonal, read with stride n. The sum
        // runs to m, so it also uses entries of x at index r or above, which this method leaves
        // unchanged.
        for (int i = r - 1; i >= 0; i--) {
            // accumulate dot products
            double d = 0;
            for (int k = i + 1, kin = k * n + i; k < m; k++, kin += n) {
                d += LU[kin] * x[k];
            }
            // subtract
            x[i] -= d;
        }
    }

    /**
     * Solver of linear system <code>Hx = y</code> by back-substitution
     *
     * @param m
     * @param n
     * @param r
     * @param y
     */
    @Override
    protected void solveH(int m, int n, int r, double[] y) {
        // The divisor is an accepted pivot, with magnitude above epsilon times vMax, so it is
        // nonzero for nonnegative epsilon. The sum uses every y[k] up to n, not only those below
        // r.
        for (int i = r - 1; i >= 0; i--) {
            // accumulate dot products
            double d = 0;
            for (int k = i + 1, ikn = i * n + k; k < n; k++, ikn++) {
                d += LU[ikn] * y[k];
            }
            y[i] = (y[i] - d) / LU[i * n + i];
        }
    }

    /**
     * Solver of linear system <code>H<sup>T</sup>y=z</code> by forward substitution
     *
     * @param m
     * @param n
     * @param r
     * @param z
     */
    @Override
    protected void solveHt(int m, int n, int r, double[] z) {
        // LU[k * n + i] reads column i of H as row i of H transposed.
        for (int i = 0; i < r; i++) {
            // accumulate dot products
            double d = 0;
            for (int k = 0; k < i; k++) {
                d += LU[k * n + i] * z[k];
            }
            z[i] = (z[i] - d) / LU[i * n + i];
        }
    }

    /**
     * Test class
     */
    static class LuDecompositionTest {

        public static void main(String[] args) {

            // define a full-rank matrix
            final int m = 3;
            final int n = 2;
            final Matrix A = new Matrix(m, n);
            final ColumnVector B = new ColumnVector(m);
            final ColumnVector X = new ColumnVector(n);
            final ColumnVector AX = new ColumnVector(m);
            final ColumnVector AtAX = new ColumnVector(n);

            // create a tall matrix
            A.setElement(0, 0, 0.);
            A.setElement(0, 1, 1.);
            A.setElement(1, 0, 2.);
            A.setElement(1, 1, 3.);
            A.setElement(2, 0, 4.);
            A.setElement(2, 1, 5.);

            // suppose we want to minimize || A*X - B ||
            B.setElement(0, 2);
            B.setElement(1, 8);
            B.setElement(2, 14);

            // normal equations
            final Matrix MS = new Matrix(n, n);
            final ColumnVector Y = new ColumnVector(n);
            final Matrix G = new Matrix(n, n);
            final Matrix H = new Matrix(n, n);
            final Matrix GH = new Matrix(n, n);

            // At*A and At*B
            MS.mul(A.transpose(), A);
            Y.mul(A.transpose(), B);

            // decompose
            LuDecomposition decomp = new LuDecomposition(MS);

            // retrieve decomposition
            int rank = decomp.getRank();
            double determinant = decomp.getDeterminant();
            double cond = decomp.getConditionEstimation();

            // solve
            decomp.solve(Y, X);

            // CHECK
            // A*X
            AX.mul(A, X);

            // retrieve LU
            decomp.getL(G);
            decomp.getU(H);
            GH.mul(G, H);

            // print
            System.out.println(" ");
            System.out.println("A=\n" + A);
            System.out.println("B= " + B.transpose());
            System.out.println("At*A=\n" + MS);
            System.out.println("rank=" + rank);
            System.out.println("determinant=" + determinant);
            System.out.println("condition=" + cond);
            System.out.println("X= " + X.transpose());
            System.out.println("A*X= " + AX.transpose());
            System.out.println("L=\n" + G);
            System.out.println("U=\n" + H);
            System.out.println("L*U=\n" + GH);

            // IMPLEMENT HEURISTIC PRECONDITIONING
            final Matrix As = new Matrix(n, n);
            final ColumnVector Bs = new ColumnVector(n);
            final Matrix Hs = new Matrix(n, n);
            final Matrix Gs = new Matrix(n, n);

            // normal equations
            As.mul(A.transpose(), A);
            As.set(As);

            // heuristic diagonal scaling
            final double[] vsR = new double[n];
            final double[] vsC = new double[n];
            As.diagonalScaling(vsR, vsC);

            // At*B
            Bs.mul(A.transpose(), B);
            // scale
            Bs.scaleRow(vsR);

            // decompose
            final LuDecomposition decomp2 = new LuDecomposition(As);

            // retrieve rank, determinant and condition
            rank = decomp2.getRank();
            determinant = decomp2.getDeterminant();
            cond = decomp2.getConditionEstimation();

            // solve
            decomp2.solve(Bs, X);
            // unscale
            X.scaleRow(vsC);

            // CHECK
            // A*X
            AX.mul(A, X);

            // retrieve LU
            decomp2.getL(Gs);
            decomp2.getU(Hs);

            // print
            System.out.println(" ");
            System.out.println("At*A2=\n" + As);
            System.out.println("rank2=" + rank);
            System.out.println("determinant2=" + determinant);
            System.out.println("condition2=" + cond);
            System.out.println("X= " + X.transpose());
            System.out.println("A*X= " + AX.transpose());
            System.out.println("L2=\n" + Gs);
            System.out.println("U2=\n" + Hs);

            // FURTHER TESTS OF LU DECOMPOSITION
            final Matrix Ainv = new Matrix(n, n);
            final Matrix I = new Matrix(n, n);

            // invert
            decomp.invert(Ainv);

            // multiply with original
            I.mul(MS, Ainv);

            // print
            System.out.println(" ");
            System.out.println("Inv=\n" + Ainv);
            System.out.println("A*Ainv=\n" + I);

            // solve G
            decomp.solveG(Y, AtAX);
            // solve H
            decomp.solveH(AtAX, X, false);

            // print
            System.out.println("inv(G)*AtB= " + AtAX.transpose());
            System.out.println("inv(H)*inv(G)*AtB= " + X.transpose());

            // solve with Ht and Gt
            // solve Ht
            decomp.solveHt(Y, AtAX, false);
            // solve Gt
            decomp.solveGt(AtAX, X);

            // print
            System.out.println("inv(Ht)*AtB= " + AtAX.transpose());
            System.out.println("inv(Gt)*inv(Ht)*AtB= " + X.transpose());

            // decompose a singular matrix
            final Matrix C = new Matrix(2, 2, new double[]{2, 4, 4, 8});

            // C = [[2, 4], [4, 8]] is symmetric, so the storage order does not matter. The pivot
            // is 8, the multiplier is 0.5 and the second pivot is 2 - 0.5 * 4 = 0, so the rank is
            // 1.
            try {
                decomp.decompose(C);
            } catch (RankDeficientException e) {
            }

            final Matrix DxDxt = new Matrix(2, 2);
            // This decomposition is queried after the exception, relying on rank and factors
            // having been stored first.
            decomp.getDxDx2t(DxDxt);
            System.out.println("DxDx2t=\n" + DxDxt);

            final ColumnVector B2 = new ColumnVector(new double[]{5.0, 80.0});
            ColumnVector Cx = new ColumnVector(new double[]{10.0, 20.0});

            decomp.solve(B2, Cx, true);
            System.out.println("x= " + Cx.transpose());

            decomp.solve(B2, Cx);
            System.out.println("x= " + Cx.transpose());

            // normal equations of the singular matrix
            final Matrix CtC = new Matrix(2, 2);
            CtC.mul(C.transpose(), C);

            final ColumnVector CtB2 = new ColumnVector(2);
            CtB2.mul(C.transpose(), B2);

            // CtC = [[20, 40], [40, 80]] is also rank 1, for the same reason as C.
            try {
                decomp.decompose(CtC);
            } catch (RankDeficientException e) {
            }

            Cx = new ColumnVector(new double[]{10.0, 20.0});

            decomp.solve(CtB2, Cx, true);
            System.out.println("xt= " + Cx.transpose());

            decomp.solve(CtB2, Cx);
            System.out.println("xt= " + Cx.transpose());

            // large test
            final int mh = 1000;
            final int nh = mh;
            final RowVector Vh = new RowVector(mh);

            for (int i = 0; i < mh; i++) {
                // values
                Vh.setElement(i, i + 1);
            }
            // create a square matrix
            final Matrix Mh = new Matrix(mh, nh);
            // outer product
            Mh.mul(Vh.transpose(), Vh);
            // subtract from identity
            Mh.identityMinus();

            // start timing
            long t = System.currentTimeMillis();

            // decompose
            final MatrixDecomposition Dh = new LuDecomposition();

            try {
                Dh.decompose(Mh);
            } catch (RankDeficientException e) {
                e.printStackTrace();
            }

            // seconds
            t = (System.currentTimeMillis() - t) / 1000;

            // print
            System.out.println();
            // t was divided as a long, so it holds whole seconds truncated; 1999 ms prints 1.
            System.out.println("Mh.getColumnCount()= " + Mh.getColumnCount());
            System.out.println("MDh.getRank()= " + Dh.getRank());
            System.out.println("MDh.getDeterminant()= " + Dh.getDeterminant());
            System.out.println("MDh.getConditionEstimation()= " + Dh.getConditionEstimation());
            System.out.println("dt= " + t);
        }
    }
}
