package got.matrix.sparse.assembly;

/**
 * The two addElements forms differ only in which coordinate stays fixed while the other runs over
 * an index array.
 */
public interface RealMatrixAssembly extends MatrixAssembly
{
	/**
	 * Adds value to the entry at (row, column).
	 */
	public void addElement(final int row, final int column, final double value);

	/**
	 * Adds a series of values to a specified row, in columns {@code colIndexes[start]} to {@code colIndexes[end - 1]}. If specified, uses
	 * {@code colValues[start]} to {@code colValues[end - 1]} as values to add; otherwise, adds 1 to the specified row and columns.
	 */
	public void addElements(final int row, final int[] colIndexes, final double[] colValues, final int start, final int end);

	/**
	 * Adds a series of values to a specified column, in rows {@code rowIndexes[start]} to {@code rowIndexes[end - 1]}. If specified, uses
	 * {@code rowValues[start]} to {@code rowValues[end - 1]} as values to add; otherwise, adds 1 to the specified column and rows.
	 */
	public void addElements(final int[] rowIndexes, final int column, final double[] rowValues, final int start, final int end);
}
