package got.matrix;

import java.io.PrintStream;

/**
 * Interface of matrix decompositions
 */
public interface MatrixDecomposition {

    /**
     * @return epsilon used for decomposition
     */
    double getEpsilon();

    /**
     * @param epsilon
     */
    void setEpsilon(double epsilon);

    /**
     * @return maximum row count
     */
    int getMaxRowCount();

    /**
     * @return maximum column count
     */
    int getMaxColumnCount();

    /**
     * @param rowCount
     * @param columnCount
     */
    void setCapacity(int rowCount, int columnCount);

    /**
     * @param rowCount
     * @param columnCount
     */
    void setSize(int rowCount, int columnCount);

    /**
     * @return row count
     */
    int getRowCount();

    /**
     * @return columns count
     */
    int getColumnCount();

    /**
     * @return true if a decomposition is available
     */
    boolean isDecompositionAvailable();

    /**
     * Reset the decomposition
     */
    void reset();

    /**
     * Decompose given data matrix using current size
     *
     * @param A
     */
    void decompose(Matrix A) throws RankDeficientException;

    ///// getters /////

    /**
     * Get rank of matrix
     *
     * @return rank
     * @throws IllegalStateException if no decomposition is available
     */
    int getRank() throws IllegalStateException;

    /**
     * Get determinant
     *
     * @throws IllegalStateException if no decomposition is available
     */
    double getDeterminant() throws IllegalStateException;

    /**
     * Get 1-norm of the matrix decomposed,
     * i.e. the maximum of absolute column sums
     *
     * @throws IllegalStateException
     */
    double getOneNorm() throws IllegalStateException;

    /**
     * Get estimated 1-norm of the inverse matrix
     *
     * @throws IllegalStateException
     */
    double getOneNormOfInverse() throws IllegalStateException;

    /**
     * Compute and retrieve 1-norm condition estimate
     *
     * @throws IllegalStateException
     */
    double getConditionEstimation() throws IllegalStateException;

    /**
     * Get row permutation i
     *
     * @param i
     */
    int getRowPermutation(int i);

    /**
     * Get row permutations
     *
     * @param permutation
     */
    void getRowPermutations(int[] permutation) throws IllegalStateException;

    /**
     * Retrieves column permutation
     *
     * @param j
     */
    int getColumnPermutation(int j);

    /**
     * Retrieves column permutations
     *
     * @param permutation
     */
    void getColumnPermutations(int[] permutation) throws IllegalStateException;

    /**
     * Check if i-th equation is dependent on the rest
     *
     * @param i
     */
    boolean isDependent(int i);

    /**
     * Check if j-th variable is free
     *
     * @param j
     */
    boolean isFree(int j);

    /**
     * Get the G-matrix
     *
     * @param G
     * @throws IllegalStateException
     */
    void getG(Matrix G) throws IllegalStateException;

    /**
     * Get the H-matrix
     *
     * @param H
     * @throws IllegalStateException
     */
    void getH(Matrix H) throws IllegalStateException;

    /**
     * Get the inverse matrix
     *
     * @param inverse
     * @throws IllegalStateException
     */
    void invert(Matrix inverse) throws IllegalStateException;

    /**
     * Get the inverse matrix with improved precision
     * using the iterative refinement technique
     *
     * @param inverse
     * @param A
     * @throws IllegalStateException
     */
    void invertRefine(Matrix inverse, Matrix A) throws IllegalStateException;

    /**
     * Iterative refinement of the inverse matrix
     *
     * @param inverse
     * @param A
     * @param maxSteps
     * @throws IllegalStateException
     */
    void invertRefine(Matrix inverse, Matrix A, int maxSteps) throws IllegalStateException;

    /**
     * Solve AX=B
     *
     * @param B
     * @param X
     * @throws IllegalStateException
     */
    void solve(Matrix B, Matrix X) throws IllegalStateException;

    /**
     * Solve AX=B
     *
     * @param B
     * @param X
     * @param useInputMinNorm
     * @throws IllegalStateException
     */
    void solve(Matrix B, Matrix X, boolean useInputMinNorm) throws IllegalStateException;

    /**
     * Forward solver for the lower-triangular G-matrix:
     * GX = B
     *
     * @param B
     * @param X
     * @throws IllegalStateException
     */
    void solveG(Matrix B, Matrix X) throws IllegalStateException;

    /**
     * Backward solver for the transposed G-matrix:
     * G<sup>T</sup>X = B
     *
     * @param B
     * @param X
     * @throws IllegalStateException
     */
    void solveGt(Matrix B, Matrix X) throws IllegalStateException;

    /**
     * Backward solver for the upper-triangular H-matrix:
     * HX = B
     *
     * @param B input right hand side
     * @param X output solution vector
     */
    void solveH(Matrix B, Matrix X) throws IllegalStateException;

    /**
     * Backward solver for the upper-triangular H-matrix:
     * HX = B
     *
     * @param B      input right hand side
     * @param X      output solution vector
     * @param useInputMinNorm take the free components of X from its current contents, not zero
     */
    void solveH(Matrix B, Matrix X, boolean useInputMinNorm) throws IllegalStateException;

    /**
     * Forward solver for the transposed H-matrix:
     * H<sup>T</sup>X = B
     *
     * @param B
     * @param X
     */
    void solveHt(Matrix B, Matrix X) throws IllegalStateException;

    /**
     * Forward solver for the transposed H-matrix:
     * H<sup>T</sup>X = B
     *
     * @param B
     * @param X
     * @param useInputMinNorm
     */
    void solveHt(Matrix B, Matrix X, boolean useInputMinNorm) throws IllegalStateException;

    /**
     * Iterative refinement of the solution x of the system equation 'A*x=b'
     *
     * @param B
     * @param X
     * @param A
     * @throws IllegalStateException
     */
    void solveRefine(Matrix B, Matrix X, Matrix A) throws IllegalStateException;

    /**
     * Iterative refinement of the solution x of the system equation 'A*x=b'
     * with a maximum number of steps
     *
     * @param B
     * @param X
     * @param A
     * @param maxSteps
     * @throws IllegalStateException
     */
    void solveRefine(Matrix B, Matrix X, Matrix A, int maxSteps) throws IllegalStateException;

    /**
     * @param DxDx2t
     * @throws IllegalStateException
     */
    void getDxDx2t(Matrix DxDx2t) throws IllegalStateException;

    /**
     * @param dependent
     * @param free
     * @throws IllegalStateException
     */
    void getDxDyt(Matrix dependent, Matrix free) throws IllegalStateException;

    /**
     * Print G matrix with title
     *
     * @param out
     * @param title
     */
    void printG(PrintStream out, String title);

    /**
     * Print H matrix with title
     *
     * @param out
     * @param title
     */
    void printH(PrintStream out, String title);

    /**
     * Print the product GH with title
     *
     * @param out
     * @param title
     */
    void printGH(PrintStream out, String title);

    /**
     * Print inv(AA) with title
     *
     * @param out
     * @param title
     * @param A
     */
    void printInvAA(PrintStream out, String title, Matrix A);
}
