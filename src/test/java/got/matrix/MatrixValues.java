package got.matrix;

/**
 * Reads a matrix's elements row by row, for comparing with an array.
 */
final class MatrixValues {

    private MatrixValues() {
    }

    static double[] of(final Matrix matrix) {
        final double[] values = new double[matrix.getRowCount() * matrix.getColumnCount()];
        matrix.get(values);
        return values;
    }
}
