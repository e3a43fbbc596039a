/*
 * Wraps another MatrixDecomposition as a read-only view: every query, solve, invert and print call
 * is forwarded unchanged to the wrapped object, while setEpsilon, setCapacity, setSize, reset and
 * decompose always throw UnsupportedOperationException. The only state is the wrapped
 * decomposition in one final field, so anything done to that object directly still shows through
 * here. Since decompose is blocked, the wrapped object must already hold a factorization before
 * callers use the getters and solvers that declare IllegalStateException.
 */
package got.matrix;

import java.io.PrintStream;

public class UnmodifiableMatrixDecomposition implements MatrixDecomposition {
    /**
     * The single delegate for every forwarded call; the wrapper keeps no copy of its data, so
     * results always reflect the wrapped object's current state.
     */
    private final MatrixDecomposition matrixDecomposition;

    /**
     * The argument is stored without a null check, so a null delegate makes every forwarded call
     * fail with NullPointerException, while the five blocked methods still throw
     * UnsupportedOperationException.
     */
    public UnmodifiableMatrixDecomposition(final MatrixDecomposition matrixDecomposition) {
        this.matrixDecomposition = matrixDecomposition;
    }

    @Override
    public final double getEpsilon() { return matrixDecomposition.getEpsilon(); }

    /**
     * Blocked because changing the tolerance would change how the wrapped object behaves for every
     * holder of this view; getEpsilon still reports the current value.
     */
    @Override
    public final void setEpsilon(final double epsilon) throws UnsupportedOperationException {
        throwUnsupportedOperationException();
    }

    @Override
    public final int getMaxRowCount() { return matrixDecomposition.getMaxRowCount(); }

    @Override
    public final int getMaxColumnCount() {
        return matrixDecomposition.getMaxColumnCount();
    }

    /**
     * Resizing would discard or reshape the wrapped object's storage, so both setCapacity and
     * setSize refuse instead of forwarding.
     */
    @Override
    public final void setCapacity(final int rowCount, final int columnCount) throws UnsupportedOperationException {
        throwUnsupportedOperationException();
    }

    @Override
    public final void setSize(final int rowCount, final int columnCount) throws UnsupportedOperationException {
        throwUnsupportedOperationException();
    }

    @Override
    public final int getRowCount() { return matrixDecomposition.getRowCount(); }

    @Override
    public final int getColumnCount() {
        return matrixDecomposition.getColumnCount();
    }

    @Override
    public final boolean isDecompositionAvailable() {
        return matrixDecomposition.isDecompositionAvailable();
    }

    /**
     * reset and decompose are the two calls that would replace or clear the factorization, so the
     * view cannot drop or swap the result it exposes.
     */
    @Override
    public final void reset() throws UnsupportedOperationException {
        throwUnsupportedOperationException();
    }

    @Override
    public final void decompose(final Matrix A) throws UnsupportedOperationException {
        throwUnsupportedOperationException();
    }

    /**
     * Forwarded without a prior isDecompositionAvailable check, so any IllegalStateException comes
     * from the wrapped object unchanged; the same holds for the other getters and solvers below.
     */
    @Override
    public final int getRank() throws IllegalStateException { return matrixDecomposition.getRank(); }

    @Override
    public final double getDeterminant() throws IllegalStateException {
        return matrixDecomposition.getDeterminant();
    }

    @Override
    public final double getOneNorm() throws IllegalStateException { return matrixDecomposition.getOneNorm(); }

    @Override
    public final double getOneNormOfInverse() throws IllegalStateException {
        return matrixDecomposition.getOneNormOfInverse();
    }

    @Override
    public final double getConditionEstimation() throws IllegalStateException {
        return matrixDecomposition.getConditionEstimation();
    }

    /**
     * Permutation lookups pass the index straight through; range checks, if any, belong to the
     * wrapped object.
     */
    @Override
    public final int getRowPermutation(final int i) { return matrixDecomposition.getRowPermutation(i); }

    @Override
    public final void getRowPermutations(final int[] permutations) throws IllegalStateException {
        matrixDecomposition.getRowPermutations(permutations);
    }

    @Override
    public final int getColumnPermutation(final int i) {
        return matrixDecomposition.getColumnPermutation(i);
    }

    @Override
    public final void getColumnPermutations(final int[] permutations) throws IllegalStateException {
        matrixDecomposition.getColumnPermutations(permutations);
    }

    @Override
    public final boolean isDependent(final int j) {
        return matrixDecomposition.isDependent(j);
    }

    @Override
    public final boolean isFree(final int j) {
        return matrixDecomposition.isFree(j);
    }

    @Override
    public final void getG(final Matrix G) throws IllegalStateException { matrixDecomposition.getG(G); }

    @Override
    public final void getH(final Matrix H) throws IllegalStateException { matrixDecomposition.getH(H); }

    /**
     * Matrices passed as arguments are handed over as is, so this view does not restrict what the
     * wrapped object does with them; only the five methods listed above are refused.
     */
    @Override
    public final void invert(final Matrix inverse) throws IllegalStateException { matrixDecomposition.invert(inverse); }

    /**
     * Both invertRefine overloads forward separately, so a default step count, if any, is chosen
     * by the wrapped object and not here.
     */
    @Override
    public final void invertRefine(final Matrix inverse, final Matrix A)
            throws IllegalStateException
    {
        matrixDecomposition.invertRefine(inverse, A);
    }

    @Override
    public final void invertRefine(final Matrix inverse, final Matrix A, final int maxSteps)
            throws IllegalStateException
    {
        matrixDecomposition.invertRefine(inverse, A, maxSteps);
    }

    @Override
    public final void solve(final Matrix B, final Matrix X) throws IllegalStateException {
        matrixDecomposition.solve(B, X);
    }

    /**
     * The useInputMinNorm overloads of solve, solveH and solveHt each forward their flag
     * unchanged.
     */
    @Override
    public final void solve(final Matrix B, final Matrix X, final boolean useInputMinNorm) throws IllegalStateException {
        matrixDecomposition.solve(B, X, useInputMinNorm);
    }

    @Override
    public final void solveG(final Matrix B, final Matrix X) throws IllegalStateException {
        matrixDecomposition.solveG(B, X);
    }

    @Override
    public final void solveGt(final Matrix B, final Matrix X) throws IllegalStateException {
        matrixDecomposition.solveGt(B, X);
    }

    @Override
    public final void solveH(final Matrix B, final Matrix X) throws IllegalStateException {
        matrixDecomposition.solveH(B, X);
    }

    @Override
    public final void solveH(final Matrix B, final Matrix X, final boolean useInputMinNorm)
            throws IllegalStateException
    {
        matrixDecomposition.solveH(B, X, useInputMinNorm);
    }

    @Override
    public final void solveHt(final Matrix B, final Matrix X) throws IllegalStateException {
        matrixDecomposition.solveHt(B, X);
    }

    @Override
    public final void solveHt(final Matrix B, final Matrix X, final boolean useInputMinNorm)
            throws IllegalStateException
    {
        matrixDecomposition.solveHt(B, X, useInputMinNorm);
    }

    @Override
    public final void solveRefine(final Matrix B, final Matrix X, final Matrix A) throws IllegalStateException {
        matrixDecomposition.solveRefine(B, X, A);
    }

    @Override
    public final void solveRefine(
            final Matrix B, final Matrix X, final Matrix A, final int maxSteps)
            throws IllegalStateException
    {
        matrixDecomposition.solveRefine(B, X, A, maxSteps);
    }

    @Override
    public final void getDxDx2t(final Matrix DxDx2t) throws IllegalStateException {
        matrixDecomposition.getDxDx2t(DxDx2t);
    }

    @Override
    public final void getDxDyt(final Matrix dependent, final Matrix free)
            throws IllegalStateException
    {
        matrixDecomposition.getDxDyt(dependent, free);
    }

    /**
     * The print methods forward the stream and title as given, so output format and null handling
     * are decided by the wrapped object.
     */
    @Override
    public final void printG(final PrintStream out, final String title) {
        matrixDecomposition.printG(out, title);
    }

    @Override
    public final void printH(final PrintStream out, final String title) {
        matrixDecomposition.printH(out, title);
    }

    @Override
    public final void printGH(final PrintStream out, final String title) {
        matrixDecomposition.printGH(out, title);
    }

    @Override
    public final void printInvAA(final PrintStream out, final String title, final Matrix A) {
        matrixDecomposition.printInvAA(out, title, A);
    }

    /**
     * Shared by all five blocked methods so each throws the same exception type and message; it
     * always throws and never returns normally.
     */
    private final void throwUnsupportedOperationException() throws UnsupportedOperationException {
        throw new UnsupportedOperationException("UnmodifiableMatrixDecomposition cannot be modified");
    }
}
