package got.matrix.sparse.vector;

import got.matrix.sparse.assembly.ComplexVectorAssembly;
import got.matrix.sparse.assembly.RealVectorAssembly;

/**
 * Interfaz para vector dinámico de valores complejos.
 */
public interface SparseComplexVector extends SparseVector, ComplexVectorAssembly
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
	 * Establece el valor correspondiente a un número complejo. Si la casilla no existe, se agrega.
	 * 
	 * @param index
	 *          Índice de la casilla a actualizar en el vector.
	 * @param real
	 *          Valor real complejo para el nuevo valor.
	 * @param img
	 *          Valor imaginario complejo para el nuevo valor.
	 */
	public void setElement(final int index, final double real, final double img);

	/**
	 * Establece un mismo valor dado para todos los elementos del vector (sin agregar index nuevos). Después de la operación, todos los elementos existentes contendrán el valor
	 * especificado.
	 * 
	 * @param real
	 *          Valor real a asignar en todas las casillas del vector.
	 * @param img
	 *          Valor imaginario a asignar en todas las casillas del vector.
	 */
	public void setAllElements(final double real, final double img);

	/**
	 * Multiplies each entry by real + i*img and adds only the real part of each product to the
	 * real target.
	 */
	public void addTo(final double real, final double img, final RealVectorAssembly assembly);

	/**
	 * Adds each entry unchanged, with its real and imaginary parts together.
	 */
	public void addTo(final ComplexVectorAssembly assembly);

	/**
	 * Adds each entry multiplied by real + i*img to a complex target.
	 */
	public void addTo(final double real, final double img, final ComplexVectorAssembly assembly);
}
