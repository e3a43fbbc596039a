/*
 * Declares how complex values are added into a matrix, either one at a time or as a range along
 * one row or one column.
 */
package got.matrix.sparse.assembly;

public interface ComplexMatrixAssembly extends MatrixAssembly
{
	public void addElement(final int row, final int column, final double real, final double img);

	public void addElements(final int row, final int[] columns, final double[] values, final int start, final int end);

	public void addElements(final int[] rows, final int column, final double[] values, final int start, final int end);
}
