package got.matrix;

/*
 * Implements LL<sup><i>T</i></sup> decomposition 
 * for <i>symmetric positive-definite</i> matrices.
 * The symmetric positive-definite matrix <i>A</i> of size 
 * <i>n</i>x<i>n</i> is factorized as:
 * <code>
 *      A = P*L*L^t*P^(-1) 
 * </code>
 * where 
 * <br> - <code><b>P</b></code> is <i>n</i>x<i>n</i> permutation matrix,
 * <br> - <code><b>L</b></code> is <i>n</i>x<i>n</i> lower triangular matrix with 
 *        <i>positive</i> diagonal elements.
 * <p>
 * The function <code><b>decompose</b></code> calculates <code><b>P</b></code>
 * and <code><b>L</b></code> so we have an access to <code><b>G</b>=<b>L</b></code>
 * and <code><b>H</b>=<b>L</b><sup><i>T</i></sup></code> via the functions <code><b>getG</b></code> 
 * and <code><b>getH</b></code>. 
 * <p> 
 * For rank-deficient matrices the last rows of <code><b>L</b><sup><i>T</i></sup></code> 
 * are zeroed to eliminate influence of insignificant components of 
 * the solution for rank-deficient systems.
 */


public class LLtDecomposition extends AbstractMatrixDecomposition {     

    // Packed array
    private double[] LLt;
    
    // public constructors
    public LLtDecomposition() {
        super();
    }
    
    public LLtDecomposition(int m) {
        super();
        setCapacity(m);
    }
    
    public LLtDecomposition(Matrix A) throws RankDeficientException {
        super();
        decompose(A);
    }
    
    // methods
    public final void setCapacity(int m) {
        setCapacity(m, m);        
    }       
    
    @Override
    public final void setCapacity(int mMax, int nMax) {
        super.setCapacity(mMax, nMax);
        // Entries are indexed as i*n+j with the current column count as stride. The buffer
        // therefore only holds the layout of the last decomposed size.
        LLt = new double[getMaxRowCount()*getMaxColumnCount()];
    }
    
    @Override
    public final void decompose(Matrix A) throws RankDeficientException {

        // set size
        setSize(A.getRowCount(), A.getColumnCount());
        // matrix must be square
        checkSquare();
        // tolerance
        double tol = getEpsilon();
        // size
        int m = getRowCount(), n = getColumnCount();
        // array reference
        double[] LLt = this.LLt;
        // data <-- upper triangle of A
        Matrix.checkEquality(m, A.getRowCount());
        Matrix.checkEquality(n, A.getColumnCount());
        Matrix LL = new Matrix(m, n, LLt);
        LL.setZero();
        // Only the upper triangle of A is read. A is taken as symmetric, and its lower triangle is
        // ignored.
        for (int k=0; k<n; k++) {
            Matrix Asub = A.submatrix(k, k, 1, n-k);
            LL.submatrix(k, k, 1, n-k).set(Asub);
        }
        // norm-O        
        double normO = A.norm1();

        // set up row/column permutations
        initPermutations();

        // Cholesky factorization with diagonal pivoting
        double max0 = 0.0, maxDiag = 0.0, det = 1.0;
        int rank = 0, maxPivot = 0;
        
        for (int k=0, l=Math.min(m, n); k<l; k++) {
            
            // pivoting and searching max diagonal element
            maxPivot = k;
            max0 = LLt[k*n+k];
            for (int i=k; i<m; i++) {
                double d = LLt[i*n+i];
                if (d > max0) {
                    max0 = d;
                    maxPivot = i;
                }
            }
            // largest pivot seen so far
            maxDiag = Math.max(maxDiag, max0);
            
            // safety guard
            if (max0 <= tol*maxDiag) {
                // remaining diagonal elements are negligible
                // finish decomposition
                for (int i=k; i<m; i++) {
                    // Only the upper-triangle entries of rows k and below are cleared, since
                    // nothing else in those rows is read.
                    for (int j=i; j<n; j++) {
                        LLt[i*n+j] = 0;                        
                    }
                }
                break;
            } 
            
            // rank increment
            rank += 1;
            
            // symmetric row/column permutation
            if (maxPivot != k) {

                // permute row/columns in row/columns ranges [0,k] and in [k+1,m]
                setRowPermutation(k, maxPivot);
                setColumnPermutation(k, maxPivot);

                // swap l-th and pivotRow element to maintain consistency
                for (int i=0; i<k; i++) {
                    double tmp = LLt[i*n+k];
                    LLt[i*n+k] = LLt[i*n+maxPivot];
                    LLt[i*n+maxPivot] = tmp;
                }
                double tmp = LLt[k*n+k];
                LLt[k*n+k] = LLt[maxPivot*n+maxPivot];
                LLt[maxPivot*n+maxPivot] = tmp;
                // and rows
                for (int j=k+1; j<maxPivot; j++) {
                    tmp = LLt[k*n+j];
                    LLt[k*n+j] = LLt[j*n+maxPivot];
                    LLt[j*n+maxPivot] = tmp;
                }
                for (int j=maxPivot+1; j<n; j++) {
                    tmp = LLt[k*n+j];
                    LLt[k*n+j] = LLt[maxPivot*n+j];
                    LLt[maxPivot*n+j] = tmp;
                }                                                                                                                  
            }
            
            // pivot scale
            double s = LLt[k*n+k];
            // det is taken from the pivots before the square root, so it is the product of the r
            // accepted pivots. The symmetric permutation leaves the sign unchanged. For
            // [[2,4],[4,8]] only the pivot 8 is accepted, so det ends as 8.
            det *= s;
            
            // update submatrix
            // eliminate row k from the remaining upper triangle
            for (int i=k+1; i<m; i++) {

                // row k, column i (upper triangle)
                double a = LLt[k*n+i];
                // elimination factor for i-th row
                double f = a/s;

                // i-th row:
                //    a_ij -= f*a_kj, j=[i,n)
                for (int j=i, it=i*n+j, kt=k*n+j; j<n; j++, it++, kt++) {
                    // j starts at i because only the upper triangle is kept. The factor f uses the
                    // unscaled row k, so this update must run before the square root and row
                    // scaling below. Example: [[35,26],[26,20]] gives f=26/35 and a_11 =
                    // 20-26*26/35 = 24/35.
                    LLt[it] -= f*LLt[kt];
                }
            }

            // diagonal element
            s = Math.sqrt(s);
            LLt[k*n+k] = s;
            // update row k = {k+1 to m}
            for (int j=k+1; j<m; j++) {
                LLt[k*n+j] /= s;
            }

        }
        
        // rank and determinant
        setRank(rank);
        // Rank, determinant and norm are stored before checkRank. A caller that catches its
        // exception still has the rank-r factor to work with, as the test below relies on.
        setDeterminant(det);
        setOneNorm(normO);
        
        // check rank
        checkRank();
    }
     
    @Override
    public void getG(Matrix G) throws IllegalStateException {
        // G = L
        getLt(G.transpose());
    }

    @Override
    public void getH(Matrix H) throws IllegalStateException {
        // H = Lt
        getLt(H);
    }

    @Override
    protected void getColumnH(int m, int n, int j, double[] x) {

        // k2 starts at row 0, column j, and steps down the column by n.
        int k2 = j;
        for (int k=0; k<=j; k++) {
            x[k] = LLt[k2];
            // next row
            k2 += n;
        }
        // zero-set the rest
        for (int k=j+1; k<m; k++) {
            x[k] = 0.0;
        }
    }

    protected void getLt(Matrix Lt) {

        // H size
        int m = getRowCount(), n = getColumnCount();
        int r = getRank();
        // set
        Matrix.checkEquality(m, Lt.getRowCount());
        Matrix.checkEquality(n, Lt.getColumnCount());
            
        // LLt packed array
        Matrix LUt = new Matrix(m, n, LLt);

        // empty H
        Lt.setZero();

        // diagonal and upper triangular part of LLt
        for (int k=0; k<r; k++) {
            // Only the first rank rows are copied; rows from rank on stay zero.
            Matrix LUsub = LUt.submatrix(k, k, 1, n-k);
            Lt.submatrix(k, k, 1, n-k).set(LUsub);
        }
    }

    @Override
    protected void solveG(int m, int n, int r, double[] v) {
        
        // forward substitution with G = L (stored transposed in the upper triangle)
        // rows 0 to r-1 are processed
        double s1;
        for (int i=0; i<r; i++) {
            // prepare
            s1 = 0.0;
            // sum += l_{ik}*x(k), l_{ik} is stored at (k,i)
            for (int k=0, ki=i; k<i; k++, ki+=n) {
                s1 += LLt[ki]*v[k];
            }
            // x(i) = (x(i)-sum)/l_{ii}
            v[i] = (v[i]-s1)/LLt[i*n+i];
        }
    }

    @Override
    protected void solveGt(int m, int n, int r, double[] v) {
                
        // backward substitution with Gt = Lt (upper triangular)
        // starting with row r-1 proceeding to row 0
        double s1,s2;
        // ik is the diagonal index i*n+i; subtracting n+1 moves to the diagonal of the previous
        // row.
        for (int i=r-1, kk=i*n, ik=kk+i; i>=0; i--, kk-=n, ik-=n+1) {
            // prepare
            s1 = v[i];
            s2 = 0.0;
            // calculate sum at row i
            for (int k=i+1, ik1=kk+k; k<m; k++, ik1++) {
                // sum += h_{ik}*x(k)
                s2 += LLt[ik1] * v[k];
            }
            // x(i) = (x(i)-sum)/h_{ii}
            v[i] = (s1 - s2)/LLt[ik];
        }
    }

    @Override
    protected void solveH(int m, int n, int r, double[] v) {

        // backward substitution with H = Lt (upper triangular)
        // starting with row r-1 proceeding to row 0
        double s1;
        for (int i=r-1; i>=0; i--) {
            // prepare s1
            s1 = 0.0;
            // sum += h_{ik}*x(k), k=(i+1,n-1)
            for (int k=i+1, ik=i*n+k; k<n; k++, ik++) {
                s1 += LLt[ik]*v[k];
            }
            // x(i) = (x(i)-sum)/h_{ii}
            v[i] = (v[i]-s1)/LLt[i*n+i];
        }
    }

    @Override
    protected void solveHt(int m, int n, int r, double[] v) { 
                           
        // forward substitution with Ht = L
        // starting with row 0 proceeding to row r-1
        double s1;
        for (int i=0, ii=0; i<r; i++, ii+=n) {
            // prepare s1
            s1 = 0.0;
            // sum = h_{ki}*x(k), k=(0,i-1)
            for (int k=0, ik=i; k<i; k++, ik+=n) {
                s1 += LLt[ik]*v[k];
            }
            // x(i) = (x(i)-sum)/h_{ii}
            v[i] = (v[i]-s1)/LLt[ii+i];
        }
    }
        
// test routine    
    static class LLtDecompositionTest {
        public static void main(String[] args) {
            int m = 3;
            int n = 2;
            Matrix A = new Matrix(m,n);     
            ColumnVector B = new ColumnVector(m);            
            ColumnVector Y = new ColumnVector(n);
            ColumnVector RHS = new ColumnVector(m);
            ColumnVector AtB = new ColumnVector(n);

    // A
    //      0 1
    //      2 3
    //      4 5           
            A.setElement(0, 0, 0.0);
            A.setElement(0, 1, 1.0);
            A.setElement(1, 0, 2.0);
            A.setElement(1, 1, 3.0);
            A.setElement(2, 0, 4.0);
            A.setElement(2, 1, 5.0);    
            // RHS
            B.setElement(0, 2.0);
            B.setElement(1, 8.0);
            B.setElement(2, 14.0);
            
            Matrix AtA = new Matrix(n,n);
            Matrix H = new Matrix(n,n);
            Matrix G = new Matrix(n,n);
            Matrix R = new Matrix(n,n);
            AtA.mul(A.transpose(), A);
            AtB.mul(A.transpose(), B);
            LLtDecomposition LLt = new LLtDecomposition(AtA);
            int rank = LLt.getRank();
            double det = LLt.getDeterminant();
            double rcond = LLt.getConditionEstimation();
            // AtA=[[20,26],[26,35]] and AtB=[72,96]. B equals A*[1,2] exactly, so Y should be
            // [1,2]. The determinant is 24, and the first pivot 35 swaps indices 0 and 1.
            LLt.solve(AtB, Y);
            
            RHS.mul(A, Y);
            LLt.getLt(G);
            H.set(G.transpose());
            R.mul(H,G);
            
            System.out.println("A=\n" + A);
            System.out.println("B=\n" + B);
            System.out.println("AtA=\n" + AtA);
            System.out.println("rank=" + rank);
            System.out.println("determinant=" + det);
            System.out.println("condition=" + rcond);
            System.out.println("X=\n" + Y);
            System.out.println("Y=\n" + RHS);
            System.out.println("L=\n" + H);
            System.out.println("U=\n" + G);
            System.out.println("LLt=\n" + R);

            Matrix Ainv = new Matrix(n, n);
            Matrix AAinv = new Matrix(n, n);
            LLt.invert(Ainv);
            AAinv.mul(AtA, Ainv);
            System.out.println("Inv=\n" + Ainv);
            System.out.println("A*Ainv=\n" + AAinv);
            
            
            ColumnVector Q = new ColumnVector(n);
            LLt.solveG(AtB, Q);
            LLt.solveH(Q,Y,false);
            System.out.println("inv(G)*AtB= " + Q.transpose());
            System.out.println("inv(H)*inv(G)*AtB= " + Y.transpose());
            LLt.solveHt(AtB, Q, false);
            LLt.solveGt(Q,Y);
            System.out.println("inv(Ht)*AtB= " + Q.transpose());
            System.out.println("inv(Gt)*inv(Ht)*AtB= " + Y.transpose());
            
// Rank-deficient examples            
            Matrix A2 = new Matrix(2,2, new double[]{2,4,4,8});

            try {
                LLt.decompose(A2);
            } catch (RankDeficientException ex) {
            }
            Matrix LL2 = new Matrix(2, 2);
            LLt.getDxDx2t(LL2);
            System.out.println("DxDx2t=\n" + LL2);
            ColumnVector B2 = new ColumnVector(new double[]{5,80});
            ColumnVector X2 = new ColumnVector(new double[]{10,20});
            LLt.solve(B2, X2, true);
            System.out.println("x=\n" + X2);
            LLt.solve(B2, X2);
            System.out.println("x=\n" + X2);
            
            Matrix AtA2 = new Matrix(2,2);
            // A2^T*A2 = [[20,40],[40,80]], again of rank 1.
            AtA2.mul(A2.transpose(), A2);
            ColumnVector AtB2 = new ColumnVector(2);
            AtB2.mul(A2.transpose(), B2);
            try {
                LLt.decompose(AtA2);
            } catch (RankDeficientException ex) {
            }
            ColumnVector X3 = new ColumnVector(new double[]{10,20});
            LLt.solve(AtB2, X3, true);
            System.out.println("xt=\n" + X3);
            LLt.solve(AtB2, X3);
            System.out.println("xt=\n" + X3);
        }
    }      
}
