package got.matrix;

import java.io.PrintStream;
import java.io.Serializable;

/**
 * Abstract base class for rank-revealing matrix decompositions of the form
 * A = G*H with row and column permutations.
 * The solve(.) methods permute the rows of the right-hand side, solve with G,
 * then with H, and permute the columns of the result back.
 */
public abstract class AbstractMatrixDecomposition implements Serializable, MatrixDecomposition {

    private double epsilon;
    private int maxM, maxN, rank, m, n;
    private double determinant, oneNorm, oneNormOfInverse;
    private int[] rowPerm, colPerm;
    private ColumnVector W_Ik, W_Rk, W_Xk, W_DXk;
    private double[] YY;

    /**
     * Constructs this decomposition with empty dimensions.
     */
    public AbstractMatrixDecomposition() {
        // A negative argument makes setEpsilon pick its default of 1e-16; capacity 0 means the
        // first setSize call allocates the work arrays.
        setEpsilon(-1.0);
        setCapacity(0, 0);
    }

    public final double getEpsilon() {
        return epsilon;
    }

    /**
     * Sets the absolute tolerance (epsilon) for rank-deficient decomposition.
     *
     * @param epsilon  the tolerance; non-positive values select 1e-16.
     */
    public final void setEpsilon(double epsilon) {
        // NaN also fails the test and selects 1e-16, so the tolerance is always positive.
        this.epsilon = (epsilon > 0.0) ? epsilon : 1.0e-16;
    }

    /**
     * Gets m - the maximal size of matrices used in decomposition.
     * 
     * @return the maximal number of rows of a matrix to be decomposed. 
     */
    public final int getMaxRowCount() {
        return maxM;
    }

    /**
     * Gets n - the maximal size of matrices used in decomposition.
     * 
     * @return the maximal number of columns of a matrix to be decomposed. 
     */
    public final int getMaxColumnCount() {
        return maxN;
    }

    /**
     * Sets the maximal size (capacity) of matrices used in decomposition and invalids it.
     *
     * @param m  the maximal number of rows of a matrix to be decomposed.
     * @param n  the maximal number of columns of a matrix to be decomposed.
     */
    public void setCapacity(int m, int n) {
        // Negative capacities are clamped to 0, so the arrays below are never created with a
        // negative length.
        this.maxM = m >= 0 ? m : 0;
        this.maxN = n >= 0 ? n : 0;
        this.rank = -1;    // decomposition is not defined
        this.m = this.n = 0;
        determinant = Double.NaN;
        // A negative value means "not yet computed"; getOneNormOfInverse recomputes only while
        // oneNormOfInverse is negative.
        oneNorm = oneNormOfInverse = -1.;

        // Every call replaces all work arrays, so subvectors taken earlier from W_Ik, W_Rk, W_Xk
        // or W_DXk no longer refer to this object's buffers.
        rowPerm = new int[maxM];
        colPerm = new int[maxN];

        W_Ik = new ColumnVector(maxM + 1);
        W_Rk = new ColumnVector(maxM + 1);
        W_Xk = new ColumnVector(maxN + 1);
        W_DXk = new ColumnVector(maxN + 1);

        // YY holds either an m-long permuted right-hand side or an n-long solution, so it needs
        // the larger of the two sizes.
        YY = new double[Math.max(maxM, maxN)];
    }

    /**
     * Tests if rows count equals to columns count.
     *
     * @throws got.matrix.MatrixException if the decomposed matrix is not square
     */
    protected void checkSquare() throws MatrixException {
        if (m != n) {
            throw new MatrixException("Numbers of rows and columns are different (" + m + "x" + n + ")");
        }
    }

    public final int getRowCount() {
        return m;
    }

    public final int getColumnCount() {
        return n;
    }

    /**
     * Resets this decomposition to given sizes <code>m</code> and <code>n</code>.
     * Resets (increases) the maximum size of matrices <code>maxM</code> and <code>maxN</code>,
     * if new dimensions <code>m</code> and <code>n</code> exceed them.
     * Invalids decomposition.
     * 
     * @param m  the number of rows of a matrix to be decomposed by this object.
     * @param n  the number of columns of a matrix to be decomposed.
     */
    public final void setSize(int m, int n) {
        if (m <= 0) {
            throw new IllegalArgumentException("Wrong number of rows: " + m);
        }
        if (n <= 0) {
            throw new IllegalArgumentException("Wrong number of columns: " + n);
        }
        // Capacity only ever grows here. Going through setCapacity also reallocates the work
        // buffers; either way the cached inverse-norm estimate is discarded below.
        if (m > maxM || n > maxN) {
            setCapacity(m, n);
        }
        else {
            rank = -1;    // decomposition is not defined
        }
        this.m = m;
        this.n = n;
        determinant = Double.NaN;
        oneNormOfInverse = -1.;
    }

    /**
     * Tests if this object has a matrix decomposition available.
     * @return  <code>true</code> if this object has some matrix decomposition available and <code>false</code> otherwise.
     */
    public final boolean isDecompositionAvailable() {
        // rank == -1 is the only "no decomposition" state; setRank accepts values from 0 to min(m,
        // n).
        return rank >= 0;
    }

    /**
     * Checks if some decomposition is available,
     * throws IllegalStateException if none matrix decomposition is available.
     * This method is used by any method or property that requires availability of matrix decomposition.
     * 
     * @throws IllegalStateException if this object has not a matrix decomposition available.
     */
    protected final void checkDecompositionAvailable()
            throws IllegalStateException {
        if (!isDecompositionAvailable()) {
            throw new IllegalStateException("None matrix decomposition is available");
        }
    }

    /**
     * Invalids matrix decomposition.
     */
    public final void reset() {
        rank = -1;
    }

    public final int getRank() throws IllegalStateException {
        checkDecompositionAvailable();
        return rank;
    }

    protected final void setRank(int rank) {
        if (rank < 0 || rank > Math.min(m, n)) {
            throw new IllegalArgumentException("Inconcistant rank " + rank);
        }
        this.rank = rank;
    }

    protected void checkRank() throws RankDeficientException {
        checkDecompositionAvailable();
        // Solving requires full column rank, rank == n. For m < n this always throws, because rank
        // <= min(m, n).
        if (rank < n) {
            throw new RankDeficientException("Matrix is rank deficient"
                    + " (dimension " + m + "x" + n + ", rank " + rank + ")");
        }
    }

    public final double getDeterminant() throws IllegalStateException {
        checkDecompositionAvailable();
        return determinant;
    }

    protected final void setDeterminant(double det) {
        this.determinant = det;
    }

    public final double getOneNorm() throws IllegalStateException {
        checkDecompositionAvailable();
        return oneNorm;
    }

    protected final void setOneNorm(double oneNorm) {
        this.oneNorm = oneNorm;
    }

    /**
     * Estimates the 1-norm of the inverse of the decomposed matrix with Hager's iteration,
     * followed by a check with an alternating-sign test vector.
     * The estimate is a lower bound of the true value. It is cached until the next call of setSize or setCapacity.
     * 
     * @return 1-norm estimation of the inverse matrix.
     */
    public final double getOneNormOfInverse() throws IllegalStateException {
        checkDecompositionAvailable();
        // The estimate is computed once and reused until setSize or setCapacity resets it to -1.
        if (oneNormOfInverse < 0.) {
            int mn = Math.min(m, n);
            ColumnVector yin = new ColumnVector(m);
            ColumnVector temp = new ColumnVector(m);
            ColumnVector yn = new ColumnVector(mn);
            ColumnVector k = new ColumnVector(n);
            ColumnVector z = new ColumnVector(n);
            // Hager's start vector has 1-norm 1. Each pass forms k = A^-1 * yin, then temp = A^-T
            // * sign(k), using the permuted G and H solves.
            yin.setAllElements(1. / m);
            for (int iterates = 1; ; iterates++) {
                solveG(yin, yn);
                solveH(yn, k);
                z.signum(k);
                solveHt(z, yn);
                solveGt(yn, temp);
                double Zinf = temp.normInf();
                // At least two passes always run. The loop stops when no entry of temp beats
                // temp.yin, which means no further growth is expected, or after more than m
                // passes.
                if (iterates > 1 && (Zinf <= temp.dot(yin) || iterates > m)) {
                    break;
                }
                // The next yin is the unit vector at the largest |temp_i|. Because the comparison
                // is strict, the first index wins a tie.
                int j = -1;
                double Zj = -1;
                for (int i = 0; i < m; i++) {
                    double Zi = Math.abs(temp.getElement(i));
                    if (Zi > Zj) {
                        j = i;
                        Zj = Zi;
                    }
                }
                yin.setZero();
                yin.setElement(j, 1.);
            }
            // When the loop breaks, yin is a unit vector, so ||k||_1 alone is the ratio ||A^-1
            // yin||_1 / ||yin||_1.
            oneNormOfInverse = k.norm1();    // second test vector:
            // For m == 1, fac would be 0 and the division would give NaN or infinity, so the
            // second test is skipped.
            if (m > 1) {
                // For m = 3 the test vector is (1, -1.5, 2), with 1-norm 4.5.
                double fac = (1. * m - 1.);    //   x[i]=(-1)^(i+1)*(1+(i-1)/(N-1)),
                int sign = 1;    //   i=1:N
                for (int i = 0; i < m; i++, sign = -sign) {
                    yin.setElement(i, sign * (1. + i / fac));
                }
                solveG(yin, yn);
                solveH(yn, k);
                double K = k.norm1() / yin.norm1();
                // Both ratios are lower bounds of the true norm, so the larger one is kept.
                oneNormOfInverse = Math.max(oneNormOfInverse, K);
            }
        }
        return oneNormOfInverse;
    }

    /**
     * Estimates the 1-norm condition number of the matrix, whose decomposition stored in this object.
     * @return 1-norm condition estimation. 
     */
    public double getConditionEstimation() throws IllegalStateException {
        return getOneNorm() * getOneNormOfInverse();
    }

    protected final void initPermutations() {
        for (int i = 0; i < m; i++) {
            rowPerm[i] = i;
        }
        for (int j = 0; j < n; j++) {
            colPerm[j] = j;
        }
    }

    public final int getRowPermutation(int i) {
        return rowPerm[i];
    }

    public final void getRowPermutations(int[] out) throws IllegalStateException {
        checkDecompositionAvailable();
        for (int i = 0; i < m; i++) {
            out[i] = rowPerm[i];
        }
    }

    protected final void setRowPermutation(int i, int j) {
        // This swaps the two entries rather than assigning one, so rowPerm always stays a
        // permutation of 0..m-1.
        int ii = rowPerm[i];
        rowPerm[i] = rowPerm[j];
        rowPerm[j] = ii;
    }

    public final int getColumnPermutation(int j) {
        return colPerm[j];
    }

    public final void getColumnPermutations(int[] out) throws IllegalStateException {
        checkDecompositionAvailable();
        for (int j = 0; j < n; j++) {
            out[j] = colPerm[j];
        }
    }

    protected final void setColumnPermutation(int j, int k) {
        int jj = colPerm[j];
        colPerm[j] = colPerm[k];
        colPerm[k] = jj;
    }

    public final boolean isDependent(int j) {
        return colPerm[j] < rank;
    }

    public final boolean isFree(int k) {
        return colPerm[k] >= rank;
    }

    protected abstract void getColumnH(int m, int n, int col, double[] column);

// Matrix tools /////////////////////////////////////////////////////////////////

    public void invert(Matrix out) throws IllegalStateException {
        invertRefine(out, null);
    }

    public void invertRefine(Matrix out, Matrix A) throws IllegalStateException {
        invertRefine(out, A, -1);
    }

    public void invertRefine(Matrix out, Matrix A, int maxIterNumber) throws IllegalStateException {
        Matrix.checkEquality(n, out.getRowCount());
        Matrix.checkEquality(m, out.getColumnCount());
        // W_Ik serves only as this unit vector. solveRefine works in W_Rk, W_Xk and W_DXk, so they
        // never overwrite each other.
        ColumnVector Ek = W_Ik.subvector(0, m);
        // Column j of the inverse is the solution for unit vector e_j; out has m columns, one for
        // each row of A.
        for (int j = 0, jb = out.getColumnCount(); j < jb; j++) {
            Ek.setZero();
            Ek.setElement(j, 1.);
            solveRefine(Ek, out.column(j), A, maxIterNumber);
        }
    }

    public final void solve(Matrix yin, Matrix xOut) throws IllegalStateException {
        solve(yin, xOut, false);
    }

    public final void solve(Matrix yin, Matrix xOut, boolean useInputMinNorm) throws IllegalStateException {
        checkDecompositionAvailable();    // NumberOfColumns
        int jb = yin.getColumnCount();
        Matrix.checkEquality(m, yin.getRowCount());
        Matrix.checkEquality(n, xOut.getRowCount());
        Matrix.checkEquality(jb, xOut.getColumnCount());
        for (int j = 0; j < jb; j++) {
            for (int i = 0; i < m; i++) {
                // The gather YY[i] = y[rowPerm[i]] applies the row permutation before G is solved.
                YY[i] = yin.getElement(getRowPermutation(i), j);
            }
            solveG(m, n, rank, YY);
            // With useInputMinNorm, the free components rank..n-1 are read from xOut's current
            // contents, so xOut also serves as input. Otherwise they are zero.
            if (useInputMinNorm) {
                for (int i = rank; i < n; i++) {
                    YY[i] = xOut.getElement(getColumnPermutation(i), j);
                }
            }
            else {
                for (int i = rank; i < n; i++) {
                    YY[i] = 0.;
                }
            }
            solveH(m, n, rank, YY);
            for (int i = 0; i < n; i++) {
                // The scatter x[colPerm[i]] = YY[i] undoes the column permutation.
                xOut.setElement(getColumnPermutation(i), j, YY[i]);
            }
        }
    }

    public void solveG(Matrix yin, Matrix yOut) throws IllegalStateException {
        checkDecompositionAvailable();
        int mn = Math.min(m, n);
        int jb = yin.getColumnCount();
        Matrix.checkEquality(m, yin.getRowCount());
        Matrix.checkEquality(mn, yOut.getRowCount());
        Matrix.checkEquality(jb, yOut.getColumnCount());
        for (int j = 0; j < jb; j++) {
            for (int i = 0; i < m; i++) {
                YY[i] = yin.getElement(getRowPermutation(i), j);
            }
            solveG(m, n, rank, YY);
            yOut.setColumn(j, YY);
        }
    }

    public void solveGt(Matrix yin, Matrix yOut) throws IllegalStateException {
        checkDecompositionAvailable();
        int mn = Math.min(m, n);
        int jb = yin.getColumnCount();
        Matrix.checkEquality(mn, yin.getRowCount());
        Matrix.checkEquality(m, yOut.getRowCount());
        Matrix.checkEquality(jb, yOut.getColumnCount());
        for (int j = 0; j < jb; j++) {
            yin.getColumn(j, YY);
            // When m > n, yin has only n rows. Entries n..m-1 are zeroed so stale data from the
            // previous column cannot leak into the solve; for m <= n the loop is empty.
            for (int i = n; i < m; i++) {
                YY[i] = 0.;
            }
            solveGt(m, n, rank, YY);
            for (int i = 0; i < m; i++) {
                yOut.setElement(getRowPermutation(i), j, YY[i]);
            }
        }
    }

    public void solveH(Matrix yin, Matrix xOut) throws IllegalStateException {
        solveH(yin, xOut, false);
    }

    public void solveH(Matrix yin, Matrix xOut, boolean useInputMinNorm) throws IllegalStateException {
        checkDecompositionAvailable();
        int mn = Math.min(m, n);
        int jb = yin.getColumnCount();
        Matrix.checkEquality(mn, yin.getRowCount());
        Matrix.checkEquality(n, xOut.getRowCount());
        Matrix.checkEquality(jb, xOut.getColumnCount());
        for (int j = 0; j < jb; j++) {
            yin.getColumn(j, YY);
            if (useInputMinNorm) {
                for (int i = rank; i < n; i++) {
                    YY[i] = xOut.getElement(getColumnPermutation(i), j);
                }
            }
            else {
                for (int i = rank; i < n; i++) {
                    YY[i] = 0.;
                }
            }
            solveH(m, n, rank, YY);
            for (int i = 0; i < n; i++) {
                xOut.setElement(getColumnPermutation(i), j, YY[i]);
            }
        }
    }

    public void solveHt(Matrix yin, Matrix xOut) throws IllegalStateException {
        solveHt(yin, xOut, false);
    }

    public void solveHt(Matrix yin, Matrix xOut, boolean useInputMinNorm) throws IllegalStateException {
        checkDecompositionAvailable();
        int mn = Math.min(m, n);
        int jb = yin.getColumnCount();
        int ma = xOut.getRowCount();
        Matrix.checkEquality(n, yin.getRowCount());
        // xOut may have any row count ma with rank <= ma <= min(m, n).
        Matrix.checkEnough(rank, ma);
        Matrix.checkEnough(ma, mn);
        Matrix.checkEquality(jb, xOut.getColumnCount());
        // These entries are zeroed once, before the loop. Each column then rewrites only entries
        // 0..rank-1, plus rank..ma-1 when useInputMinNorm is set.
        for (int i = rank; i < n; i++) {
            YY[i] = 0.;
        }
        for (int j = 0; j < jb; j++) {
            for (int i = 0; i < rank; i++) {
                YY[i] = yin.getElement(getColumnPermutation(i), j);
            }
            if (useInputMinNorm) {
                for (int i = rank; i < ma; i++) {
                    YY[i] = xOut.getElement(i, j);
                }
            }
            solveHt(m, n, rank, YY);
            xOut.setColumn(j, YY);
        }
    }

    protected abstract void solveG(int m, int n, int rank, double[] yz);

    protected abstract void solveGt(int m, int n, int rank, double[] yz);

    protected abstract void solveH(int m, int n, int rank, double[] yz);

    protected abstract void solveHt(int m, int n, int rank, double[] yz);

// Iterative refinement ///////////////////////////////////////////////////////

    public final void solveRefine(Matrix yin, Matrix xOut, Matrix A) throws IllegalStateException {
        solveRefine(yin, xOut, A, -1);
    }

    public final void solveRefine(Matrix yin, Matrix xOut, Matrix A, int maxIterNumber) throws IllegalStateException {
        // A non-positive limit selects 10 refinement steps.
        if (maxIterNumber <= 0) {
            maxIterNumber = 10;
        }
        ColumnVector r = W_Rk.subvector(0, m);
        ColumnVector x = W_Xk.subvector(0, n);
        ColumnVector dx = W_DXk.subvector(0, n);
        for (int j = 0, jb = yin.getColumnCount(); j < jb; j++) {
            ColumnVector y = yin.column(j);
            // This gives the unrefined solution. Without A, it is written out as is.
            solve(y, x);
            if (A != null) {
                r.set(y);
                // r holds the residual of y against A*x; rr is its squared 2-norm, so no square
                // root is needed for the comparison.
                r.mulSubQ(A, x);
                double rr = r.dot(r);
                // refine while the residual norm keeps decreasing
                for (int t = 0; t < maxIterNumber; t++) {
                    solve(r, dx);
                    // dx becomes the candidate x plus correction. It is accepted only if the
                    // squared residual strictly decreases; otherwise the previous x is kept.
                    dx.add(x);
                    r.set(y);
                    r.mulSubQ(A, dx);
                    double rr2 = r.dot(r);
                    if (rr2 >= rr) {
                        break;
                    }
                    rr = rr2;
                    x.set(dx);
                }
            }
            xOut.setColumn(j, x);
        }
    }

    // Dx(k) Dx^t(l), Dx(k)Dy^t(l) /////////////////////////////////////////////////

    public final void getDxDx2t(Matrix out) throws IllegalStateException {
        checkDecompositionAvailable();
        Matrix.checkEquality(n, out.getRowCount());
        Matrix.checkEquality(n, out.getColumnCount());
        // With full rank (s == 0), out stays all zero. With rank 0, only the free-variable
        // diagonal below is set.
        out.setZero();
        int s = n - rank;
        if (rank > 0 && s > 0) {
            // columns of the free variables, expressed through the dependent ones
            for (int k = rank; k < n; k++) {
                getColumnH(m, n, k, YY);
                solveH(m, n, rank, YY);
                int kk = colPerm[k];
                for (int i = 0; i < rank; i++) {
                    // Row colPerm[i] of a dependent variable gets the negated coefficient of free
                    // variable colPerm[k]. Dependent variables' diagonal entries stay 0.
                    out.setElement(colPerm[i], kk, -YY[i]);
                }
            }
        }
        for (int k = rank; k < n; k++) {
            int kk = colPerm[k];
            out.setElement(kk, kk, 1.);
        }
    }

    public final void getDxDyt(Matrix dependent, Matrix free) throws IllegalStateException {
        checkDecompositionAvailable();
        int mn = Math.min(m, n);
        Matrix.checkEquality(m, dependent.getRowCount());
        Matrix.checkEquality(mn, dependent.getColumnCount());
        Matrix.checkEquality(m, free.getRowCount());
        Matrix.checkEquality(mn, free.getColumnCount());
        ColumnVector r = W_Ik.subvector(0, mn);
        // r is a view of W_Ik. Each pass sets entry i to 1 and then clears it again, so r is
        // always a unit vector.
        r.setZero();
        dependent.setZero();
        free.setZero();
        for (int i = 0; i < mn; i++) {
            r.setElement(i, 1.);
            // Unit vectors of the first rank positions fill dependent; the rest fill free. The
            // unused columns of each stay zero from setZero.
            if (i < rank) {
                solveGt(r, dependent.column(i));
            }
            else {
                solveGt(r, free.column(i));
            }
            r.setElement(i, 0.);
        }
    }

    public void printG(PrintStream out, String startLine) {
        int mn = Math.min(m, n);
        Matrix g = new Matrix(m, mn);
        getG(g);
        out.println(startLine + "\n" + g);
    }

    public void printH(PrintStream out, String startLine) {
        int mn = Math.min(m, n);
        Matrix h = new Matrix(mn, n);
        getH(h);
        out.println(startLine + "\n" + h);
    }

    public void printGH(PrintStream out, String startLine) {
        int mn = Math.min(m, n);
        Matrix g = new Matrix(m, mn);
        Matrix h = new Matrix(mn, n);
        Matrix gh = new Matrix(m, n);
        getG(g);
        getH(h);
        gh.mul(g, h);
        out.println(startLine + "\n" + gh);
    }

    public void printInvAA(PrintStream out, String startLine, Matrix A) {
        Matrix invA = new Matrix(n, m);
        Matrix invAA = new Matrix(n, n);
        invert(invA);
        // The product invA*A is n x n and is near the identity for a full-rank matrix.
        invAA.mul(invA, A);
        out.println(startLine + "\n" + invAA);
    }
}
