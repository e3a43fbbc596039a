package got.matrix.sparse.vector;

import got.matrix.sparse.assembly.RealVectorAssembly;

/**
 * Interfaz para vector dinámico de valores reales.
 */
public interface SparseRealVector extends SparseVector, RealVectorAssembly
{
	/**
	 * Obtiene todos los elementos a partir de un desplazamiento respecto al inicial del arreglo de salida, en números reales.
	 * 
	 * @param outIndexes
	 *          Arreglo de salida (sin inicializar, o inicializado previamente).
	 * @param outValues
	 *          Arreglo de salida (sin inicializar, o inicializado previamente).
	 * @param offset
	 *          Desplazamiento inicial respecto al arreglo de salida.
	 * @return Número de elementos agregados.
	 */
	public int getAllElements(final int[] outIndexes, final double[] outValues, final int offset);

	/**
	 * Establece el valor correspondiente a un número real. Si la casilla no existe, se agrega.
	 * 
	 * @param index
	 *          Índice de la casilla a actualizar en el vector.
	 * @param value
	 *          Valor real para el nuevo valor.
	 */
	public void setElement(final int index, final double value);

	/**
	 * Establece un mismo valor dado para todos los elementos del vector (sin agregar index nuevos). Después de la operación, todos los elementos existentes contendrán el valor
	 * especificado.
	 * 
	 * @param value
	 *          Valor real a asignar en todas las casillas del vector.
	 */
	public void setAllElements(final double value);

	/**
	 * Adds every stored (index, value) pair to the target at the same index.
	 */
	public void addTo(final RealVectorAssembly assembly);

	/**
	 * Works like addTo(assembly), but scales each value by real first.
	 */
	public void addTo(final double real, final RealVectorAssembly assembly);
}
