package got.matrix.sparse.assembly;

/**
 * Column-oriented matrix in which each column is exposed as its own vector.
 */
public interface ColumnMatrixAssembly extends MatrixAssembly
{
	/**
	 * Gets a vector that corresponds to the specified column of this matrix.
	 * 
	 * @param column
	 *          Column from which to retrieve data.
	 * @return Vector that represents column.
	 */
	public VectorAssembly getColumn(final int column);
}
