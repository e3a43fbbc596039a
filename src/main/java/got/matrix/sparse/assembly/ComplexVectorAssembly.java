/*
 * Declares reading and accumulating complex vector entries by index, either singly or over a
 * start-to-end range of index arrays.
 */
package got.matrix.sparse.assembly;

public interface ComplexVectorAssembly extends VectorAssembly
{
	public void getElement(final int index, final double[] values, final int start);

	public void getElements(final int[] indexes, final double[] values, final int start, final int end);

	public void addElement(final int element, final double real, final double img);

	public void addElements(final int[] elements, final double[] values, final int start, final int end);
}
