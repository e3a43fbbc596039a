/*
 * Times how long sparse vectors and matrices take to fill, printing one line per class and pass.
 * Each vector class gets a batch of instances that are filled in ascending index order, then
 * cleared and refilled in descending order, then converted to the other storage kind. Each matrix
 * class has positions added forward row by row, is cleared, and is refilled backward. main picks
 * the sizes so that every run touches ten million entries.
 */
package got.matrix.sparse;

import got.matrix.sparse.vector.ArraySparseRealVector;
import got.matrix.sparse.vector.ArraySparseVector;
import got.matrix.sparse.vector.SparseRealVector;
import got.matrix.sparse.vector.TreeSparseRealVector;
import got.matrix.sparse.vector.TreeSparseVector;

import java.lang.reflect.InvocationTargetException;

public class SparseTest
{
	protected SparseTest()
	{
	}

	/**
	 * Entry i of both arrays holds i, so the forward pass feeds strictly ascending indexes and the
	 * reverse pass strictly descending ones. Instances come from newInstance, so each class needs
	 * a no-argument constructor.
	 */
	@SuppressWarnings("unchecked")
	protected static void testVectorCreation(final int repeat, final Class<? extends SparseRealVector>[] classes, final int vectorCount, final int elementCount)
	{
		for (int r = 0; r < repeat; r++)
		{
			final int[] indexes = new int[elementCount];
			final double[] values = new double[elementCount];

			for (int i = 0; i < elementCount; i++)
			{
				indexes[i] = i;
				values[i] = i;
			}

			for (int c = 0; c < classes.length; c++)
			{
				final SparseRealVector[] vectors = new SparseRealVector[vectorCount];

				for (int j = 0; j < vectorCount; j++)
					try
					{
						vectors[j] = classes[c].newInstance();
					}
					catch (InstantiationException ex)
					{
						ex.printStackTrace();
					}
					catch (IllegalAccessException ex)
					{
						ex.printStackTrace();
					}

				long start = System.currentTimeMillis();

				// With ascending indexes, each binary search misses past the end, so the entry is
				// appended and nothing is shifted.
				for (int j = 0; j < vectorCount; j++)
				{
					vectors[j].clear();

					for (int i = 0; i < elementCount; i++)
						vectors[j].addElement(indexes[i], values[i]);
				}

				long end = System.currentTimeMillis();
				System.out.println("rowCount=" + vectorCount + " columnCount=" + elementCount + " Class=" + classes[c].getName() + " \t(direct insert) \tTime=" + (end - start) + " ms");
				start = System.currentTimeMillis();

				for (int j = 0; j < vectorCount; j++)
				{
					// The reverse pass reuses the filled vectors, so the array-backed ones already
					// have room. Each descending index lands at position 0 and shifts every stored
					// entry: the 1000th insert moves 999 entries.
					vectors[j].clear();

					for (int i = elementCount - 1; i >= 0; i--)
						vectors[j].addElement(indexes[i], values[i]);
				}

				end = System.currentTimeMillis();
				System.out.println("rowCount=" + vectorCount + " columnCount=" + elementCount + " Class=" + classes[c].getName() + " \t(reverse insert) \tTime=" + (end - start) + " ms");
				start = System.currentTimeMillis();

				// The converted copy is trimmed and then dropped. The cast chooses the direction
				// from the storage kind, so each class must extend TreeSparseVector or
				// ArraySparseVector.
				for (int j = 0; j < vectorCount; j++)
					if (vectors[j] instanceof TreeSparseVector)
						((TreeSparseVector) vectors[j]).toArraySparseVector().trimToSize();
					else
						((ArraySparseVector) vectors[j]).toTreeSparseVector().trimToSize();

				end = System.currentTimeMillis();
				System.out.println("rowCount=" + vectorCount + " columnCount=" + elementCount + " Class=" + classes[c].getName() + " \t(change storage) \tTime=" + (end - start) + " ms");
			}

			System.out.println();
		}
	}

	@SuppressWarnings("unchecked")
	protected static void testMatrixCreation(
		final int repeat,
		final Class<? extends SparseMatrix>[] classes,
		final int rowCount,
		final int columnCount) throws SecurityException, NoSuchMethodException, IllegalArgumentException, InstantiationException, IllegalAccessException,
			InvocationTargetException
	{
		for (int r = 0; r < repeat; r++)
		{
			final int[] indexes = new int[columnCount];
			final double[] values = new double[columnCount];

			for (int i = 0; i < columnCount; i++)
			{
				indexes[i] = i;
				values[i] = i;
			}

			for (int c = 0; c < classes.length; c++)
			{
				// Each matrix class needs a public (int, int, Integer) constructor, which is given
				// the rows, the columns and null; otherwise getConstructor throws
				// NoSuchMethodException.
				final SparseMatrix matrix = classes[c].getConstructor(int.class, int.class, Integer.class).newInstance(rowCount, columnCount, null);

				long start = System.currentTimeMillis();

				for (int j = 0; j < rowCount; j++)
					for (int i = 0; i < columnCount; i++)
						matrix.addIndex(j, indexes[i]);

				long end = System.currentTimeMillis();
				System.out.println("rowCount=" + rowCount + " columnCount=" + columnCount + " Class=" + classes[c].getName() + " \t(direct insert) \tTime=" + (end - start) + " ms");
				// Clearing makes the reverse pass start from an empty matrix instead of re-adding
				// positions that are already present.
				matrix.clear();
				start = System.currentTimeMillis();

				for (int j = rowCount - 1; j >= 0; j--)
					for (int i = columnCount - 1; i >= 0; i--)
						matrix.addIndex(j, indexes[i]);

				end = System.currentTimeMillis();
				System.out.println("rowCount=" + rowCount + " columnCount=" + columnCount + " Class=" + classes[c].getName() + " \t(reverse insert) \tTime=" + (end - start) + " ms");
			}

			System.out.println();
		}
	}

	@SuppressWarnings("unchecked")
	public static void main(final String[] args) throws SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException,
		InvocationTargetException
	{
		final int total = 10000000;
		final Class<?>[] classes = new Class[] { TreeSparseRealVector.class, ArraySparseRealVector.class };

		// i takes 10, 100, 1000 and 10000, giving 1000000, 100000, 10000 and 1000 vectors with
		// that many entries each.
		for (int i = 10; i < total / 100; i *= 10)
			SparseTest.testVectorCreation(1, (Class<? extends SparseRealVector>[]) classes, total / i, i);

		final Class<?>[] matrixClasses = new Class[] { CrsSparseComplexMatrix.class, CcsSparseComplexMatrix.class };

		// i runs from 10 up to 1000000, so the shape goes from 1000000 rows of 10 columns to 10
		// rows of 1000000 columns.
		for (int i = 10; i < total; i *= 10)
			SparseTest.testMatrixCreation(1, (Class<? extends SparseMatrix>[]) matrixClasses, total / i, i);
	}
}
