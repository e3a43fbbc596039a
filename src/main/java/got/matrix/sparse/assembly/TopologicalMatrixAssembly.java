/*
 * Declares recording which row and column positions are present, with no values, singly or along
 * one row or column.
 */
package got.matrix.sparse.assembly;

public interface TopologicalMatrixAssembly extends MatrixAssembly
{
	public void addIndex(final int row, final int column);

	public void addIndexes(final int row, final int[] indexes, final int start, final int end);

	public void addIndexes(final int[] indexes, final int column, final int start, final int end);
}
