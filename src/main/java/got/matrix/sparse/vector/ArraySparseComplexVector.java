/*
 * Stores a sparse complex vector as a sorted index array plus a value array with two doubles per
 * entry: the real part at 2*pos and the imaginary part at 2*pos+1. The base class finds positions
 * by binary search and calls the allocate and insert hooks overridden here, so the value array
 * grows and shifts in step with the indexes. Reads of absent indexes return zero, while set and
 * add create the missing entry first.
 */
package got.matrix.sparse.vector;

import got.matrix.sparse.assembly.ComplexVectorAssembly;
import got.matrix.sparse.assembly.RealVectorAssembly;

import java.util.Arrays;

/**
 * Implementación de un vector complejo disperso, el cual almacena y asume que los índices están ordenados y sin duplicados.
 */
public class ArraySparseComplexVector extends ArraySparseVector implements SparseComplexVector
{
	/**
	 * Valor de cada índice.
	 */
	protected double[] values;

	public ArraySparseComplexVector()
	{
		this((Integer) null);
	}

	/**
	 * A capacity of -1 makes the base constructor fall back to its default of 10.
	 */
	public ArraySparseComplexVector(final Integer vectorId)
	{
		this(vectorId, -1);
	}

	public ArraySparseComplexVector(final Integer vectorId, final Integer initialCapacity)
	{
		super(vectorId, initialCapacity);
		values = new double[2 * capacity];
	}

	/**
	 * Runs after ensureCapacity has raised capacity, and copies only the first size indexes and
	 * 2*size doubles.
	 */
	@Override
	protected void allocate()
	{
		final int[] newIndexes = new int[capacity];
		final double[] newValues = new double[2 * capacity];

		System.arraycopy(indexes, 0, newIndexes, 0, size);
		System.arraycopy(values, 0, newValues, 0, 2 * size);

		indexes = newIndexes;
		values = newValues;
	}

	@Override
	public final void getElement(final int index, final double[] output, final int offset)
	{
		final int pos = getPosition(index);

		// A negative search result means the index is absent, which reads as 0+0i. Output is also
		// addressed in pairs, so offset 3 writes output[6] and output[7].
		if (pos >= 0)
		{
			output[2 * offset] = values[2 * pos];
			output[2 * offset + 1] = values[2 * pos + 1];
		}
		else
			output[2 * offset] = output[2 * offset + 1] = 0;
	}

	@Override
	public final void getElements(final int[] indexes, final double[] output, final int start, final int end)
	{
		// getElement already doubles the offset for the real/imaginary pair
		for (int i = start; i < end; i++)
			getElement(indexes[i], output, i);
	}

	@Override
	public final int getAllElements(final int[] outIndexes, final double[] outValues, final int offset)
	{
		// outValues receives pairs starting at 2*offset, so it needs 2*(offset+size) doubles,
		// while outIndexes needs offset+size ints.
		System.arraycopy(indexes, 0, outIndexes, offset, size);
		System.arraycopy(values, 0, outValues, 2 * offset, 2 * size);

		return size;
	}

	@Override
	public final void setElement(final int index, final double real, final double img)
	{
		final int idx = getCreatePosition(index);
		values[2 * idx] = real;
		values[2 * idx + 1] = img;
	}

	@Override
	public final void setAllElements(final double real, final double img)
	{
		for (int i = 0; i < size; i++)
		{
			values[2 * i] = real;
			values[2 * i + 1] = img;
		}
	}

	@Override
	public final void addElement(final int index, final double real, final double img)
	{
		final int idx = getCreatePosition(index);
		values[2 * idx] += real;
		values[2 * idx + 1] += img;
	}

	/**
	 * Values are read in pairs by source position k. ensureCapacity is asked only for end - start
	 * slots, and getCreatePosition grows the arrays further as entries are inserted.
	 */
	@Override
	public final void addElements(final int[] elements, final double[] values, final int start, final int end)
	{
		ensureCapacity(end - start);

		for (int k = start; k < end; k++)
			addElement(elements[k], values[2 * k], values[2 * k + 1]);
	}

	@Override
	protected void insert(final int pos, final int index)
	{
		// Shifts the indexes from pos by one slot and the matching pairs by two doubles. The new
		// pair is then zeroed because clear leaves old values in the arrays, so addElement's +=
		// always starts from zero.
		System.arraycopy(indexes, pos, indexes, pos + 1, size - pos);
		System.arraycopy(values, 2 * pos, values, 2 * (pos + 1), 2 * (size - pos));

		indexes[pos] = index;
		values[2 * pos] = values[2 * pos + 1] = 0;
	}

	@Override
	public final void addTo(final double real, final double img, final RealVectorAssembly assembly)
	{
		// Only the real part of the product is added: factor (1+2i) times entry (3+4i) adds 3-8 =
		// -5.
		for (int i = 0; i < size; i++)
		{
			final double real2 = values[2 * i];
			final double img2 = values[2 * i + 1];
			assembly.addElement(indexes[i], real * real2 - img * img2);
		}
	}

	@Override
	public final void addTo(final ComplexVectorAssembly assembly)
	{
		for (int i = 0; i < size; i++)
		{
			final double real = values[2 * i];
			final double img = values[2 * i + 1];
			assembly.addElement(indexes[i], real, img);
		}
	}

	@Override
	public final void addTo(final double real, final double img, final ComplexVectorAssembly assembly)
	{
		// Adds the full product: (1+2i)(3+4i) adds -5 to the real part and 10 to the imaginary
		// part.
		for (int i = 0; i < size; i++)
		{
			final double real2 = values[2 * i];
			final double img2 = values[2 * i + 1];
			assembly.addElement(indexes[i], real * real2 - img * img2, real * img2 + img * real2);
		}
	}

	/**
	 * Obtiene un vector comprimido equivalente.
	 * 
	 * @return {@link TreeSparseComplexVector} con los mismos valores y posiciones.
	 */
	@Override
	public TreeSparseComplexVector toTreeSparseVector()
	{
		final TreeSparseComplexVector vect = new TreeSparseComplexVector(vectorId);
		addTo(vect);

		return vect;
	}

	@Override
	public void trimToSize()
	{
		// The arrays only shrink, and the value array is cut to 2*size doubles.
		if (capacity > size)
		{
			capacity = size;
			indexes = Arrays.copyOf(indexes, capacity);
			values = Arrays.copyOf(values, 2 * capacity);
		}
	}

	@Override
	protected void toString(final int index, final StringBuilder builder)
	{
		final double real = values[2 * index];
		final double img = values[2 * index + 1];

		builder.append("(");
		builder.append(indexes[index]);
		builder.append(":");
		builder.append(real);
		builder.append(",");
		builder.append(img);
		builder.append(")");
	}

	static
	class ArraySparseComplexVectorTest
	{
		public static void main(final String[] args)
		{
			// Starting from capacity 0, inserts grow the capacity to 1, 2, 4 and then 7. Index 4
			// is added twice, so five entries remain (0, 1, 4, 8, 9), with index 4 holding (44044,
			// -44044).
			final ArraySparseComplexVector instanceTest = new ArraySparseComplexVector(23, 0);
			instanceTest.addElement(4, 44, -44);
			instanceTest.addElement(1, 11, -11);
			instanceTest.addElement(8, 88, -88);
			instanceTest.addElement(4, 44000, -44000);
			instanceTest.addElement(0, 0.001, -0.001);
			instanceTest.addElement(9, 99000, -99000);

			final int size = instanceTest.getSize();
			final int[] indexes = new int[size];
			final double[] values = new double[2 * size];
			instanceTest.getAllElements(indexes, values, 0);
			System.out.println("Number of coefficients: " + instanceTest.getSize());
			System.out.println("Coefficients: " + instanceTest);
			System.out.println("indexes: " + Arrays.toString(indexes));
			System.out.println("values: " + Arrays.toString(values));
		}
	}
}
