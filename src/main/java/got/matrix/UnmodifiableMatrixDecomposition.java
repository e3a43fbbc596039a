package got.matrix;

import java.io.PrintStream;

/**
 * Read-only wrapper around another decomposition. Queries, solves, inversions and prints are
 * passed straight through. Every method that would change epsilon, size, capacity or the factored
 * matrix throws UnsupportedOperationException instead.
 */
public class UnmodifiableMatrixDecomposition implements MatrixDecomposition {
    private final MatrixDecomposition matrixDecomposition;

    /**
     * The wrapped decomposition is kept by reference, not copied. Changes made through another
     * reference to it are still visible here. A null argument fails only on the first delegated
     * call.
     */
    public UnmodifiableMatrixDecomposition(final MatrixDecomposition matrixDecomposition) {
        this.matrixDecomposition = matrixDecomposition;
    }

    @Override
    public final double getEpsilon() { return matrixDecomposition.getEpsilon(); }

    /**
     * Only reading epsilon is allowed here; setting it would change the wrapped decomposition.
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
     * Capacity and size are fixed by the wrapped decomposition and cannot be changed through this
     * view.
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
     * Resetting would discard the wrapped factorization, so it is refused like the other mutators.
     */
    @Override
    public final void reset() throws UnsupportedOperationException {
        throwUnsupportedOperationException();
    }

    /**
     * Refused so that no new matrix can be factored through this view.
     */
    @Override
    public final void decompose(final Matrix AA) throws UnsupportedOperationException {
        throwUnsupportedOperationException();
    }

    /**
     * Every query delegates as is, including the IllegalStateException thrown when no
     * decomposition is available.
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

    /**
     * These calls only fill matrices that the caller supplies, so they are allowed on the
     * read-only view.
     */
    @Override
    public final void getG(final Matrix G) throws IllegalStateException { matrixDecomposition.getG(G); }

    @Override
    public final void getH(final Matrix H) throws IllegalStateException { matrixDecomposition.getH(H); }

    /**
     * Inversion and solving write only into caller-owned output matrices, so they are delegated.
     */
    @Override
    public final void invert(final Matrix AAinv) throws IllegalStateException { matrixDecomposition.invert(AAinv); }

    @Override
    public final void invertRefine(final Matrix AAinv, final Matrix E)
            throws IllegalStateException
    {
        matrixDecomposition.invertRefine(AAinv, E);
    }

    @Override
    public final void invertRefine(final Matrix AAinv, final Matrix E, final int iterationNumber)
            throws IllegalStateException
    {
        matrixDecomposition.invertRefine(AAinv, E, iterationNumber);
    }

    @Override
    public final void solve(final Matrix XX, final Matrix BB) throws IllegalStateException {
        matrixDecomposition.solve(XX, BB);
    }

    @Override
    public final void solve(final Matrix XX, final Matrix BB, final boolean transposeA) throws IllegalStateException {
        matrixDecomposition.solve(XX, BB, transposeA);
    }

    @Override
    public final void solveG(final Matrix XX, final Matrix BB) throws IllegalStateException {
        matrixDecomposition.solveG(XX, BB);
    }

    @Override
    public final void solveGt(final Matrix XX, final Matrix BB) throws IllegalStateException {
        matrixDecomposition.solveGt(XX, BB);
    }

    @Override
    public final void solveH(final Matrix XX, final Matrix BB) throws IllegalStateException {
        matrixDecomposition.solveH(XX, BB);
    }

    @Override
    public final void solveH(final Matrix XX, final Matrix BB, final boolean orthogonal)
            throws IllegalStateException
    {
        matrixDecomposition.solveH(XX, BB, orthogonal);
    }

    @Override
    public final void solveHt(final Matrix XX, final Matrix BB) throws IllegalStateException {
        matrixDecomposition.solveHt(XX, BB);
    }

    @Override
    public final void solveHt(final Matrix XX, final Matrix BB, final boolean orthogonal)
            throws IllegalStateException
    {
        matrixDecomposition.solveHt(XX, BB, orthogonal);
    }

    @Override
    public final void solveRefine(final Matrix XX, final Matrix BB, final Matrix E) throws IllegalStateException {
        matrixDecomposition.solveRefine(XX, BB, E);
    }

    @Override
    public final void solveRefine(
            final Matrix XX, final Matrix BB, final Matrix E, final int iterationNumber)
            throws IllegalStateException
    {
        matrixDecomposition.solveRefine(XX, BB, E, iterationNumber);
    }

    @Override
    public final void getDxDx2t(final Matrix DxDx2t) throws IllegalStateException {
        matrixDecomposition.getDxDx2t(DxDx2t);
    }

    @Override
    public final void getDxDyt(final Matrix DxDyt, final Matrix denseDyt)
            throws IllegalStateException
    {
        matrixDecomposition.getDxDyt(DxDyt, denseDyt);
    }

    @Override
    public final void printG(final PrintStream out, final String format) {
        matrixDecomposition.printG(out, format);
    }

    @Override
    public final void printH(final PrintStream out, final String format) {
        matrixDecomposition.printH(out, format);
    }

    @Override
    public final void printGH(final PrintStream out, final String format) {
        matrixDecomposition.printGH(out, format);
    }

    @Override
    public final void printInvAA(final PrintStream out, final String format, final Matrix AAinv) {
        matrixDecomposition.printInvAA(out, format, AAinv);
    }

    /**
     * All refused mutators share this helper, so they all throw the same message.
     */
    private final void throwUnsupportedOperationException() throws UnsupportedOperationException {
        throw new UnsupportedOperationException("UnmodifiableMatrixDecomposition cannot be modified");
    }
}
