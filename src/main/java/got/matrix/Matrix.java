package got.matrix;

import got.matrix.sparse.assembly.RealMatrixAssembly;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Matrix implementation in terms of an array of {@code double} values.
 * <p>
 * The values of the matrix are stored in the {@link #data} field.
 * They can be accessed with the formula
 * <pre>
 *     data[i*rowStride+j*colStride+offset]
 * </pre>
 */
public class Matrix implements Serializable, RealMatrixAssembly {

    /** Number of rows. */
    protected final int rows;
    /** Number of columns. */
    protected final int cols;
    /** Offset of the data. */
    protected final int offset;
    /** Index increment to access next row. */
    protected final int rowStride;
    /** Index increment to access next column. */
    protected final int colStride;
    /** Array with values. */
    protected final double[] data;
    /** Flag that specifies if the data is modifiable through this matrix.
     * Views created by the copy constructor share the elements
     * with the original matrix and are not modifiable. */
    protected final boolean mutable;

    /** The transposed form. */
    protected transient Matrix transpose = null;

    /**
     * Constructs zero matrix with the given shape.
     *
     * @param rows number of rows
     * @param cols number of columns
     * @throws IllegalArgumentException if the number of rows or columns is less than 1
     */
    public Matrix( final int rows, final int cols) {
        checkSizes( rows, cols);
        this.rows = rows;
        this.cols = cols;
        this.offset = 0;
        // The default layout is row-major: (i,j) is at i*cols+j, so in a 2x3 matrix (1,2) is at 5.
        this.rowStride = cols;
        this.colStride = 1;
        this.data = new double[rows*cols];
        this.mutable = true;
    }


    /**
     * Constructs matrix from the array.
     * The array will be used directly for the matrix.
     * Changes in the array will change the matrix, but the
     * reverse is also true. This feature allows to directly
     * change values in the matrix without special methods.
     *
     * @param rows number of rows
     * @param cols number of columns
     * @param data array
     * @throws IllegalArgumentException if the number of rows or the number of cols
     *                                  is less than 1
     */
    public Matrix( final int rows, final int cols, final double[] data) {
        // data is shared, not copied, and must hold at least rows*cols values. Its length is not
        // checked here.
        this( rows, cols, 0, cols, 1, data, true);
    }


    /**
     * Creates an unmodifiable view that shares the data of the given matrix.
     *
     * @param matrix matrix to view
     */
    public Matrix( final Matrix matrix) {
        // The view shares data and layout with matrix but gets mutable = false, so the checked
        // methods of the view throw UnsupportedOperationException.
        this( matrix.rows, matrix.cols, matrix.offset, matrix.rowStride, matrix.colStride, matrix.data, false);
    }


    /**
     * Constructor that is used by some methods to make the matrix.
     *
     * @param rows number of rows
     * @param cols number of columns
     * @param offset start of the matrix in the array
     * @param rowStride elements stride for the row of the matrix
     * @param colStride elements stride for the column of the matrix
     * @param data array with the data to construct the matrix from
     * @param mutable if the data is mutable in the matrix
     */
    protected Matrix( final int rows, final int cols,
                         final int offset, final int rowStride, final int colStride, 
                         final double[] data, final boolean mutable) {
        // Only the shape is checked. offset and strides are taken as given, so they must keep
        // every (i,j) inside data.
        checkSizes( rows, cols);
        this.rows = rows;
        this.cols = cols;
        this.offset = offset;
        this.rowStride = rowStride;
        this.colStride = colStride;
        this.data = data;
        this.mutable = mutable;
    }


    /**
     * Returns the copy of the matrix.
     * Result constains only the necessary data.
     * All internal parameters of the new matrix are fresh.
     *
     * @return clone of the matrix data
     */
    public Matrix copy() {
        // The copy is always row-major with offset 0 and is modifiable, even when this is an
        // unmodifiable view.
        final double[] copidata = new double[rows*cols];
        get( copidata);
        return new Matrix( rows, cols, copidata);
    }


    /**
     * Checks if the matrix is modifiable.
     * Check is performed for methods that modify matrix data.
     *
     * @throws UnsupportedOperationException if matrix data is unmodifiable
     */
    protected final void checkModifiable() {
        // Every mutating method except addElement and addElements calls this first.
        if ( !mutable)
            throw new UnsupportedOperationException( "Unmodifiable Matrix cannot be modified");
    }


    /**
     * Returns {@code true} if matrix allows modification of it's data.
     * When matrix is unmodifiable, attempts to modify the matrix using
     * its checked methods throw {@link UnsupportedOperationException}.
     *
     * @return {@code true} if matrix allows modification of it's data
     */
    public final boolean isModifiable() {
        return mutable;
    }


    /**
     * Returns the number of rows.
     *
     * @return number of rows
     */
    @Override
    public final int getRowCount() { return rows;}


    /**
     * Returns the number of columns.
     *
     * @return number of columns
     */
    @Override
    public final int getColumnCount() { return cols;}


    /**
     * Returns the value stored at the (row,col) position.
     *
     * @param row row index
     * @param col colmn index
     * @return value of the element
     */
    public final double getElement( final int row, final int col) {
        // No index check is made here. The position comes straight from the stride formula.
        return data[ row*rowStride + col*colStride + offset];
    }


    /**
     * Assigns i-th row values to the array.
     * There is no check on the array size.
     *
     * @param i row index
     * @param x output
     */
    public final void getRow( int i, double[] x) {
        for (int j = 0, k = i*rowStride + offset; j < cols; j++, k += colStride)
            x[j] = data[k];
    }


    /**
     * Assigns i-th row values to the array.
     * There is no check for the array size.
     *
     * @param i row index
     * @param x output
     * @param idx output indexes for array
     */
    public final void getRow( final int i, final double[] x, final int[] idx) {
        for (int j = 0, k = i*rowStride + offset; j < cols; j++, k += colStride)
            x[idx[j]] = data[k];
    }


    /**
     * Assigns i-th row values to the array.
     * There is no check for the array size.
     *
     * @param i row index
     * @param x output
     * @param idx output indexes for array, null means no index change
     * @param idy column indexes in the matrix
     */
    public final void getRow( final int i, final double[] x, final int[] idx, final int[] idy) {
        // idy[j] picks the matrix column for output position j, so idy must have at least cols
        // entries. With idx null the values go to x[j].
        if ( idx == null)
            for (int j = 0; j < cols; j++)
                x[j] = data[ i*rowStride + idy[j]*colStride + offset];
        else
            for (int j = 0; j < cols; j++)
                x[idx[j]] = data[ i*rowStride + idy[j]*colStride + offset];
    }


    public final void getRow( final int i, final RowVector row) {
        // Writes go through the vector's setElement after its own modifiability check. The
        // vector's length is not checked against cols.
        row.checkModifiable();      
        for (int j = 0, k = i*rowStride + offset; j < cols; j++, k += colStride)
            row.setElement( j, data[k]);
    }


    /**
     * Assigns j-th column values to the array.
     * There is no check for the array size.
     *
     * @param j column index
     * @param x output
     */
    public final void getColumn( int j, double[] x) {
        for (int i = 0, k = j*colStride + offset; i < rows; i++, k += rowStride)
            x[i] = data[k];
    }


    /**
     * Assigns j-th column values to the array.
     * There is no check for the array size.
     *
     * @param j column index
     * @param x output
     * @param idx output indexes for array
     */
    public final void getColumn( final int j, final double[] x, final int[] idx) {
        for (int i = 0, k = j*colStride + offset; i < rows; i++, k += rowStride)
            x[idx[i]] = data[k];
    }


    /**
     * Assigns j-th column values to the array.
     * There is no check for the array size.
     *
     * @param j column index
     * @param x output
     * @param idx output indexes for array, null means no index change
     * @param idy row indexes in the matrix
     */
    public final void getColumn( final int j, final double[] x, final int[] idx, final int[] idy) {
        // idy[i] picks the matrix row for output position i. With idx null the values go to x[i].
        if ( idx == null)
            for (int i = 0; i < rows; i++)
                x[i] = data[ idy[i]*rowStride + j*colStride + offset];
        else
            for (int i = 0; i < rows; i++)
                x[idx[i]] = data[ idy[i]*rowStride + j*colStride + offset];
    }


    public final void getColumn( final int j, final ColumnVector column) {
        // Writes go through the vector's setElement after its own modifiability check. The
        // vector's length is not checked against rows.
        column.checkModifiable();
        for (int i = 0, k = j*colStride + offset; i < rows; i++, k += rowStride)
            column.setElement( i, data[k]);
    }


    /**
     * Assigns values of the submatrix starting at the given corner to the destination.
     *
     * @param firstrow row of the starting corner
     * @param firstcol column of the starting corner
     * @param matrix destination matrix
     */
    public final void getSubmatrix( final int firstrow, final int firstcol, final Matrix matrix) {
        // Reads the block of the destination's shape at (firstrow, firstcol). The destination's
        // modifiability is checked by set.
        matrix.set( submatrix( firstrow, firstcol, matrix.rows, matrix.cols));
    }


    /**
     * Assigns values of the matrix to the array.
     * There is no check on the array size.
     *
     * @param matrix array to assign matrix values
     */
    public final void get( final double[] matrix) {
        // The loop order only picks which index runs in the inner loop (always the longer
        // dimension), not the result. The output is always row-major at i*cols+j, whatever this
        // matrix's strides. Example: {{1,2,3},{4,5,6}} gives {1,2,3,4,5,6}.
        if ( rows <= cols) {
            for (int i = 0; i < rows; i++)
                for (int j = 0, k = i*rowStride + offset; j < cols; j++, k += colStride)
                    matrix[i*cols+j] = data[k];
        } else {
            for (int j = 0; j < cols; j++)
                for (int i = 0, k = j*colStride + offset; i < rows; i++, k += rowStride)
                    matrix[i*cols+j] = data[k];
        }
    }


    /**
     * Assigns values of the matrix to the array.
     * There is no check on the array size.
     *
     * @param matrix array to assign matrix values
     * @param idx indexes in the array
     */
    public final void get( final double[] matrix, final int[] idx) {
        // Scatter: element (i,j) goes to matrix[idx[i*cols+j]]. Example: idx {5,4,3,2,1,0} on
        // {{1,2,3},{4,5,6}} fills the array with {6,5,4,3,2,1}.
        if ( rows <= cols) {
            for (int i = 0; i < rows; i++)
                for (int j = 0, k = i*rowStride + offset; j < cols; j++, k += colStride)
                    matrix[idx[i*cols+j]] = data[k];
        } else {
            for (int j = 0; j < cols; j++)
                for (int i = 0, k = j*colStride + offset; i < rows; i++, k += rowStride)
                    matrix[idx[i*cols+j]] = data[k];
        }
    }


    /**
     * Assigns values of the internal matrix to the destination matrix.
     * The destination matrix should be modifiable and compatible in sizes.
     *
     * @param matrix destination matrix
     */
    public final void get( final Matrix matrix) {
        matrix.checkModifiable();
        checkCompatibility( this, matrix);
        if ( rows <= cols) {
            for (int i = 0; i < rows; i++)
                for (int j = 0, k = i*rowStride + offset, l = i*matrix.rowStride + matrix.offset; j < cols; j++, k += colStride, l += matrix.colStride)
                    matrix.data[l] = data[k];
        } else {
            for (int j = 0; j < cols; j++)
                for (int i = 0, k = j*colStride + offset, l = j*matrix.colStride + matrix.offset; i < rows; i++, k += rowStride, l += matrix.rowStride)
                    matrix.data[l] = data[k];
        }
    }


    /**
     * The trace is sum of the diagonal elements.
     *
     * @return sum of the diagonal elements
     */
    public final double getTrace() {
        double trace = 0;
        // Sums only the first min(rows, cols) diagonal elements, so non-square matrices are
        // accepted. For {{1,2,3},{4,5,6}} the result is 1+5 = 6.
        if ( rows <= cols)
            for (int i = 0; i < rows; i++)
                trace += data[ i*rowStride+i*colStride + offset];
        else
            for (int i = 0; i < cols; i++)
                trace += data[ i*rowStride+i*colStride + offset];
        return trace;
    }


    /**
     * Sets the value stored at the (row,col) position.
     *
     * @param row row index
     * @param col colmn index
     * @param x new value of the element
     */
    public void setElement( final int row, final int col, final double x) {
        checkModifiable();
        data[ row*rowStride + col*colStride + offset] = x;
    }


    /**
     * Sets i-th row to the values of the array.
     *
     * @param i row index
     * @param x row values
     */
    public void setRow( int i, double[] x) {
        checkModifiable();
        for (int j = 0, k = i*rowStride + offset; j < cols; j++, k += colStride)
            data[k] = x[j];
    }


    /**
     * Sets i-th row to the values of the array.
     *
     * @param i row index
     * @param x row values
     * @param idx indexes in the array
     */
    public void setRow( int i, double[] x, int[] idx) {
        checkModifiable();
        for (int j = 0, k = i*rowStride + offset; j < cols; j++, k += colStride)
            data[k] = x[idx[j]];
    }


    /**
     * Sets i-th row to the values of the array.
     *
     * @param i row index
     * @param x row values
     * @param idx indexes in the array, null means no index change
     * @param idy column indexes in the matrix
     */
    public void setRow( int i, double[] x, int[] idx, int[] idy) {
        checkModifiable();
        if ( idx == null)
            for (int j = 0; j < cols; j++)
                data[ i*rowStride + idy[j]*colStride + offset] = x[j];
        else
            for (int j = 0; j < cols; j++)
                data[ i*rowStride + idy[j]*colStride + offset] = x[idx[j]];
    }


    public void setRow( final int i, final RowVector row) {
        checkModifiable();
        for (int j = 0, k = i*rowStride + offset; j < cols; j++, k += colStride)
            data[k] = row.getElement( j);
    }


    /**
     * Sets a column to the values of the array.
     *
     * @param j column index
     * @param x column values
     */
    public void setColumn( final int j, final double[] x) {
        checkModifiable();
        for (int i = 0, k = j*colStride + offset; i < rows; i++, k += rowStride)
            data[k] = x[i];
    }


    /**
     * Sets a column to the values of the array.
     *
     * @param j column index
     * @param x column values
     * @param idx indexes in the array
     */
    public void setColumn( final int j, final double[] x, final int[] idx) {
        checkModifiable();
        for (int i = 0, k = j*colStride + offset; i < rows; i++, k += rowStride)
            data[k] = x[idx[i]];
    }


    /**
     * Sets a column to the values of the array.
     *
     * @param j column index
     * @param x column values
     * @param idx indexes in the array, null means no index change
     * @param idy row indexes in the matrix
     */
    public void setColumn( final int j, final double[] x, final int[] idx, final int[] idy) {
        checkModifiable();
        if ( idx == null)
            for (int i = 0; i < rows; i++)
                data[ idy[i]*rowStride + j*colStride + offset] = x[i];
        else
            for (int i = 0; i < rows; i++)
                data[ idy[i]*rowStride + j*colStride + offset] = x[idx[i]];
    }


    public void setColumn( final int j, final ColumnVector column) {
        checkModifiable();
        for (int i = 0, k = j*colStride + offset; i < rows; i++, k += rowStride)
            data[k] = column.getElement( i);
    }

    /**
     * Assigns values of the given matrix to the submatrix.
     *
     * @param firstrow row of the starting corner
     * @param firstcol column of the starting corner
     * @param matrix source matrix
     */
    public void setSubmatrix( final int firstrow, final int firstcol, final Matrix matrix) {
        // The submatrix view inherits this matrix's mutable flag, so set throws when this matrix
        // is unmodifiable.
        submatrix( firstrow, firstcol, matrix.rows, matrix.cols).set( matrix);
    }


    /**
     * Sets values of the matrix to the given array.
     * There is no check for the array size.
     *
     * @param matrix array to assign matrix values
     */
    public void set( final double[] matrix) {
        checkModifiable();
        if ( rows <= cols) {
            for (int i = 0; i < rows; i++)
                for (int j = 0, k = i*rowStride + offset; j < cols; j++, k += colStride)
                    data[k] = matrix[i*cols+j];
        } else {
            for (int j = 0; j < cols; j++)
                for (int i = 0, k = j*colStride + offset; i < rows; i++, k += rowStride)
                    data[k] = matrix[i*cols+j];
        }
    }


    /**
     * Sets values of the matrix to the given array.
     * There is no check for the array size.
     *
     * @param matrix array to assign matrix values
     * @param idx indexes of elements in array 
     */
    public void set( final double[] matrix, final int[] idx) {
        // Gather: element (i,j) is read from matrix[idx[i*cols+j]], the reverse direction of
        // get(double[], int[]).
        checkModifiable();
        if ( rows <= cols) {
            for (int i = 0; i < rows; i++)
                for (int j = 0, k = i*rowStride + offset; j < cols; j++, k += colStride)
                    data[k] = matrix[idx[i*cols+j]];
        } else {
            for (int j = 0; j < cols; j++)
                for (int i = 0, k = j*colStride + offset; i < rows; i++, k += rowStride)
                    data[k] = matrix[idx[i*cols+j]];
        }
    }


    /**
     * Sets values of the internal matrix using given matrix.
     * Result matrix should be compatible with the given matrix in size.
     *
     * @param matrix source matrix
     */
    public void set( final Matrix matrix) {
        checkModifiable();
        checkCompatibility(this, matrix);
        if ( rows <= cols) {
            for (int i = 0; i < rows; i++)
                for (int j = 0, k = i*rowStride + offset, l = i*matrix.rowStride + matrix.offset; j < cols; j++, k += colStride, l += matrix.colStride)
                    data[k] = matrix.data[l];
        } else {
            for (int j = 0; j < cols; j++)
                for (int i = 0, k = j*colStride + offset, l = j*matrix.colStride + matrix.offset; i < rows; i++, k += rowStride, l += matrix.rowStride)
                    data[k] = matrix.data[l];
        }
    }

    
    /**
     * Assigns all elements of the matrix to the given value.
     *
     * @param value The value to be assigned to all elements
     */
    public void setAllElements( final double value) {
        checkModifiable();
        if ( rows <= cols) {
            for (int i = 0; i < rows; i++)
                for (int j = 0, k = i*rowStride + offset; j < cols; j++, k += colStride)
                    data[k] = value;
        } else {
            for (int j = 0; j < cols; j++)
                for (int i = 0, k = j*colStride + offset; i < rows; i++, k += rowStride)
                    data[k] = value;
        }
    }
    
    
    /**
     * Sets the matrix to zero matrix.
     *
     */
    public void setZero() {
        setAllElements( 0);
    }


    /**
     * Sets identity matrix (ones on the main diagonal, zeros elsewhere).
     */
    public void setIdentity() {
        checkModifiable();
        setZero();
        // Only the first min(rows, cols) diagonal positions are set to 1, so a non-square matrix
        // gets a partial identity.
        if ( rows <= cols)
            for (int i = 0; i < rows; i++)
                data[ i*rowStride + i*colStride + offset] = 1;
        else
            for (int i = 0; i < cols; i++)
                data[ i*rowStride + i*colStride + offset] = 1;
    }


    /**
     * Replace the matrix by its complement to the identity matrix.
     */
    public void identityMinus() {
        checkModifiable();
        // The negation must come first. Adding 1 and then negating would give -(A+I) instead of
        // I-A. Example: {{2,1},{0,3}} becomes {{-1,-1},{0,-2}}.
        negate();
        if ( rows <= cols)
            for (int i = 0; i < rows; i++)
                data[ i*rowStride + i*colStride + offset] += 1;
        else
            for (int i = 0; i < cols; i++)
                data[ i*rowStride + i*colStride + offset] += 1;
    }


    /**
     * Swaps Rows i and j.
     *
     * @param i first row to swap
     * @param j second row to swap
     */
    public void swapRows( final int i, final int j) {
        checkModifiable();
        // With i == j each element is swapped with itself and nothing changes.
        for (int k1 = i*rowStride + offset, k2 = j*rowStride + offset,
             k0 = 0; k0 < cols; k0++, k1 += colStride, k2 += colStride) {
            // swap with tmp
            final double tmp = data[k1];
            data[k1] = data[k2];
            data[k2] = tmp;
        }
    }
    
    
    /**
     * Swaps Columns i and j.
     *
     * @param i first column to swap
     * @param j second column to swap
     */
    public void swapColumns( final int i, final int j) {
        checkModifiable();
        for (int k1 = i*colStride + offset, k2 = j*colStride + offset,
             k0 = 0; k0 < rows; k0++, k1 += rowStride, k2 += rowStride) {
            // swap with tmp
            final double tmp = data[k1];
            data[k1] = data[k2];
            data[k2] = tmp;
        }
    }


    /**
     * Permutes rows of the matrix.
     * There should not be negative indexes and indexes should be different.
     *
     * @param perm permutation of rows
     * @param aux auxiliary array of length rows
     */
    public void permuteRows( final int[] perm, final int[] aux) {
        // initialise permutation index with -1
        for( int k = 0; k < rows; k++)
            aux[k] = -1;
        // check indexes
        for( int i = 0; i < rows; i++) {
            final int pi = perm[i];
            // The whole permutation is validated before any row moves, so an out-of-range or
            // repeated index throws with the matrix unchanged. aux may be left partly filled. aux
            // must hold at least rows entries.
            if( pi < 0 || pi >= rows  || aux[pi] >= 0)
                throw new IllegalArgumentException( "Wrong permutation index: perm["+i+"]="+pi);
            // aux is the inverse permutation: aux[pi] = i means row i belongs at position pi. A
            // value of -1 marks a position as unused, and later as already placed.
            aux[pi] = i;
        }
        // swap rows
        for( int i = 0; i < rows; i++)
            if( aux[i] >= 0) {
                // Walks each cycle of the permutation by swapping along it and unmarking visited
                // entries, so each row is moved once and the cycle ends when it gets back to i.
                // Example: perm {1,2,0} gives aux {2,0,1}; from i=0 the steps are swap(0,2) then
                // swap(2,1), and original row k ends up at position perm[k], i.e. rows r0,r1,r2
                // become r2,r0,r1. A fixed point (aux[i]==i) does no swap.
                int i1 = i;
                int i2 = aux[i1];
                while( i2 != i) {
                    swapRows( i1, i2);
                    // unmark i1
                    aux[i1] = -1;
                    i1 = i2;
                    i2 = aux[i1];
                }
                // unmark i1
                aux[i1] = -1;
            }
    }


    /**
     * Permutes columns of the matrix.
     * There should not be negative indexes and indexes should be different.
     *
     * @param perm permutation of columns
     * @param aux auxiliary array of length cols
     */
    public void permuteColumns( final int[] perm, final int[] aux) {
        // The transpose shares the data, so permuting its rows permutes this matrix's columns:
        // column k moves to position perm[k]. For this call aux must hold cols entries.
        transpose().permuteRows( perm, aux);
    }
    

    /**
     * Increments the value at position (row,col) of the matrix.
     *
     * @param row row index
     * @param col column index
     * @param x value to add to the element
     */
    @Override
    public void addElement( final int row, final int col, final double x) {
        data[ row*rowStride + col*colStride + offset] += x;
    }


    /**
     * Adds x[k] to the element (row, jj[k]) for every k in [lo, up).
     *
     * @param row is the row
     * @param jj is the array of column indexes to which new values should be added
     * @param x array of values that are added to the row of the matrix
     * @param lo first index to consider
     * @param up index after the last one to consider
     */
    @Override
    public void addElements( final int row, final int[] jj, final double[] x, final int lo, final int up) {
        // Range is [lo, up), and an empty range changes nothing. A column index that appears more
        // than once in jj adds all of its values.
        final int offrow = row*rowStride + offset;
        for ( int k = lo; k < up; k++)
            data[ jj[k]*colStride + offrow] += x[k];
    }


    /**
     * Adds x[k] to the element (ii[k], col) for every k in [lo, up).
     *
     * @param ii is the array of row indexes to which new values should be added
     * @param col is the column
     * @param x array of values that are added to the column of the matrix
     * @param lo first index to consider
     * @param up index after the last one to consider
     */
    @Override
    public void addElements( final int[] ii, final int col, final double[] x, final int lo, final int up) {
        // Range is [lo, up), and an empty range changes nothing. A row index that appears more
        // than once in ii adds all of its values.
        final int offcol = col*colStride + offset;
        for ( int k = lo; k < up; k++)
            data[ ii[k]*rowStride + offcol] += x[k];
    }


    /**
     * Adds the values in given matrix to the values of this matrix.
     *
     * @param matrix the matrix to get the values from
     */
    public void add( final Matrix matrix) {
        checkModifiable();
        checkCompatibility( this, matrix);
        if ( rows <= cols) {
            for (int i = 0; i < rows; i++)
                for ( int j = 0, k = i*rowStride + offset, l = i*matrix.rowStride + matrix.offset; j < cols; j++, k += colStride, l += matrix.colStride)
                    data[k] += matrix.data[l];
        } else {
            for (int j = 0; j < cols; j++)
                for ( int i = 0, k = j*colStride + offset, l = j*matrix.colStride + matrix.offset; i < rows; i++, k += rowStride, l += matrix.rowStride)
                    data[k] += matrix.data[l];
        }
    }


    /**
     * Adds two given matrix to the result.
     *
     * @param lhs left hand matrix
     * @param rhs right hand matrix
     */
    public void add( final Matrix lhs, final Matrix rhs) {
        checkModifiable();
        checkCompatibility( this, lhs);
        checkCompatibility( this, rhs);
        if ( rows <= cols) {
            for (int i = 0; i < rows; i++) {
                for ( int j = 0, k = i*rowStride + offset, l = i*lhs.rowStride + lhs.offset, m = i*rhs.rowStride + rhs.offset; j < cols; j++, k += colStride, l += lhs.colStride, m += rhs.colStride)
                    data[k] = lhs.data[l] + rhs.data[m];
            }
        } else {
            for (int j = 0; j < cols; j++) {
                for ( int i = 0, k = j*colStride + offset, l = j*lhs.colStride + lhs.offset, m = j*rhs.colStride + rhs.offset; i < rows; i++, k += rowStride, l += lhs.rowStride, m += rhs.rowStride)
                    data[k] = lhs.data[l] + rhs.data[m];
            }
        }
    }


    /**
     * Subtracts the values in given matrix from the values of this matrix.
     *
     * @param matrix matrix to subtract
     */
    public void sub( final Matrix matrix) {
        checkModifiable();
        checkCompatibility( this, matrix);
        if ( rows <= cols) {
            for (int i = 0; i < rows; i++)
                for ( int j = 0, k = i*rowStride + offset, l = i*matrix.rowStride + matrix.offset; j < cols; j++, k += colStride, l += matrix.colStride)
                    data[k] -= matrix.data[l];
        } else {
            for (int j = 0; j < cols; j++)
                for ( int i = 0, k = j*colStride + offset, l = j*matrix.colStride + matrix.offset; i < rows; i++, k += rowStride, l += matrix.rowStride)
                    data[k] -= matrix.data[l];
        }
    }


    /**
     * Subtracts the values in given right hand matrix from the values of the left matrix.
     *
     * @param lhs left hand matrix
     * @param rhs right hand matrix
     */
    public void sub( final Matrix lhs, final Matrix rhs) {
        checkModifiable();
        checkCompatibility( this, lhs);
        checkCompatibility( this, rhs);
        if ( rows <= cols) {
            for (int i = 0; i < rows; i++) {
                for ( int j = 0, k = i*rowStride + offset, l = i*lhs.rowStride + lhs.offset, m = i*rhs.rowStride + rhs.offset; j < cols; j++, k += colStride, l += lhs.colStride, m += rhs.colStride)
                    data[k] = lhs.data[l] - rhs.data[m];
            }
        } else {
            for (int j = 0; j < cols; j++) {
                for ( int i = 0, k = j*colStride + offset, l = j*lhs.colStride + lhs.offset, m = j*rhs.colStride + rhs.offset; i < rows; i++, k += rowStride, l += lhs.rowStride, m += rhs.rowStride)
                    data[k] = lhs.data[l] - rhs.data[m];
            }
        }
    }


    /**
     * Negates the values of the matrix -m1 -> m1.
     */
    public void negate() {
        checkModifiable();
        if ( rows <= cols) {
            for (int i = 0; i < rows; i++)
                for ( int j = 0, k = i*rowStride + offset; j < cols; j++, k += colStride)
                    data[k] = -data[k];
        } else {
            for (int j = 0; j < cols; j++)
                for ( int i = 0, k = j*colStride + offset; i < rows; i++, k += rowStride)
                    data[k] = -data[k];
        }
    }
    
    
    /**
     * Negates the values of the second matrix -m2 -> m1.
     *
     * @param matrix right hand matrix
     */
    public void negate( final Matrix matrix) {
        checkModifiable();
        checkCompatibility( this, matrix);
        if ( rows <= cols) {
            for (int i = 0; i < rows; i++)
                for ( int j = 0, k = i*rowStride + offset, l = i*matrix.rowStride + matrix.offset; j < cols; j++, k += colStride, l += matrix.colStride)
                    data[k] = -matrix.data[l];
        } else { 
            for (int j = 0; j < cols; j++)
                for ( int i = 0, k = j*colStride + offset, l = j*matrix.colStride + matrix.offset; i < rows; i++, k += rowStride, l += matrix.rowStride)
                    data[k] = -matrix.data[l];
        }
    }
    
    
    /**
     * Sets m1 = sign(m1).
     * 
     */
    public void signum() {
        // Math.signum keeps the sign of zero and leaves NaN as NaN.
        checkModifiable();
        if ( rows <= cols) {
            for (int i = 0; i < rows; i++)
                for ( int j = 0, k = i*rowStride + offset; j < cols; j++, k += colStride)
                    data[k] = Math.signum( data[k]);
        } else { 
            for (int j = 0; j < cols; j++)
                for ( int i = 0, k = j*colStride + offset; i < rows; i++, k += rowStride)
                    data[k] = Math.signum( data[k]);
        }
    }
    
    
    /**
     * Sets m1 = sign(m2).
     * 
     * @param matrix right hand matrix
     */
    public void signum( final Matrix matrix) {
        checkModifiable();
        checkCompatibility( this, matrix);
        if ( rows <= cols) {
            for (int i = 0; i < rows; i++)
                for ( int j = 0, k = i*rowStride + offset, l = i*matrix.rowStride + matrix.offset; j < cols; j++, k += colStride, l += matrix.colStride)
                    data[k] = Math.signum( matrix.data[l]);
        } else {
            for (int j = 0; j < cols; j++)
                for ( int i = 0, k = j*colStride + offset, l = j*matrix.colStride + matrix.offset; i < rows; i++, k += rowStride, l += matrix.rowStride)
                    data[k] = Math.signum( matrix.data[l]);
        }
    }


    /**
     * Multiplies the values by factor m = alpha*m.
     *
     * @param alpha The factor to multiply by
     */
    public void scale( final double alpha) {
        checkModifiable();
        if ( rows <= cols) {
            for (int i = 0; i < rows; i++)
                for ( int j = 0, k = i*rowStride + offset; j < cols; j++, k += colStride)
                    data[k] *= alpha;
        } else {
            for (int j = 0; j < cols; j++)
                for ( int i = 0, k = j*colStride + offset; i < rows; i++, k += rowStride)
                    data[k] *= alpha;
        }
    }


    /**
     * Multiplies the values by factor m1 = alpha*m2.
     *
     * @param alpha The factor to multiply by
     * @param matrix source matrix
     */
    public void scale( final double alpha, final Matrix matrix) {
        checkModifiable();
        checkCompatibility( this, matrix);
        if ( rows <= cols) {
            for (int i = 0; i < rows; i++)
                for ( int j = 0, k = i*rowStride + offset, l = i*matrix.rowStride + matrix.offset; j < cols; j++, k += colStride, l += matrix.colStride)
                    data[k] = alpha * matrix.data[l];
        } else {
            for (int j = 0; j < cols; j++)
                for ( int i = 0, k = j*colStride + offset, l = j*matrix.colStride + matrix.offset; i < rows; i++, k += rowStride, l += matrix.rowStride)
                    data[k] = alpha * matrix.data[l];
        }
    }
    

    /**
     * Adds values of the given matrix multiplied by the factor.
     *
     * @param alpha The factor of scaling
     * @param matrix matrix to add
     */
    public void scaleAdd( final double alpha, final Matrix matrix) {
        checkModifiable();
        checkCompatibility( this, matrix);
        if ( rows <= cols) {
            for (int i = 0; i < rows; i++)
                for ( int j = 0, k = i*rowStride + offset, l = i*matrix.rowStride + matrix.offset; j < cols; j++, k += colStride, l += matrix.colStride)
                    data[k] += alpha * matrix.data[l];
        } else {
            for (int j = 0; j < cols; j++)
                for ( int i = 0, k = j*colStride + offset, l = j*matrix.colStride + matrix.offset; i < rows; i++, k += rowStride, l += matrix.rowStride)
                    data[k] += alpha * matrix.data[l];
        }
    }
    
    
    /**
     * Multiplies each column of the matrix by the corresponding factor.
     *
     * @param afactor multiplier for columns. Should be (cols) - dimensional.
     */
    public void scaleColumn( final double[] afactor) {
        checkModifiable();
        if ( rows < cols) {
            for (int i = 0; i < rows; i++) {
                for ( int j = 0, k = i*rowStride + offset; j < cols; j++, k += colStride)
                    data[k] *= afactor[j];
            }
        } else {
            for (int j = 0; j < cols; j++) {
                final double aj = afactor[j];
                for ( int i = 0, k = j*colStride + offset; i < rows; i++, k += rowStride)
                    data[k] *= aj;
            }
        }
    }
    
    
    /**
     * Multiplies each row of the matrix by the corresponding factor.
     *
     * @param afactor multiplier for rows. Should be (rows) - dimensional.
     */
    public void scaleRow( final double[] afactor) {
        checkModifiable();
        if ( rows <= cols) {
            for (int i = 0; i < rows; i++) {
                final double ai = afactor[i];
                for ( int j = 0, k = i*rowStride + offset; j < cols; j++, k += colStride)
                    data[k] *= ai;
            }
        } else {
            for (int j = 0; j < cols; j++) {
                for ( int i = 0, k = j*colStride + offset; i < rows; i++, k += rowStride)
                    data[k] *= afactor[i];
            }
        }
    }


    /**
     * Divides each element (i,j) by arow[i]*acol[j].
     *
     * @param arow divisors for rows.
     * @param acol divisors for columns.
     */
    public void scaleInv( final double[] arow, final double[] acol) {
        checkModifiable();
        // A zero divisor gives infinite or NaN elements rather than an exception.
        if ( rows <= cols) {
            for (int i = 0; i < rows; i++) {
                // The row factor is read once per row in this branch and the column factor once
                // per column in the other. Both give a_ij / (arow[i]*acol[j]).
                final double ai = arow[i];
                for ( int j = 0, k = i*rowStride + offset; j < cols; j++, k += colStride)
                    data[k] /= ai*acol[j];
            }
        } else {
            for (int j = 0; j < cols; j++) {
                final double aj = acol[j];
                for ( int i = 0, k = j*colStride + offset; i < rows; i++, k += rowStride)
                    data[k] /= arow[i]*aj;
            }
        }
    }


    /**
     * Scales the matrix from left and right in order to have
     * maximal absolute value 1.0 at all rows and columns.
     * There is no check for validity of the solution,
     * but there is a test to end the loop if the scaling
     * is not improved.
     */
    public final void diagonalScaling( final double[] arow, final double[] acol) {
        diagonalScaling( arow, acol, -1);
    }


    /**
     * Scales the matrix from left and right in order to have
     * maximal absolute value 1.0 at all rows and columns.
     * There is no check for validity of the solution,
     * but there is a test to end the loop if the scaling
     * is not improved.
     * Uses (rows+cols) auxilliary memory.
     *
     * @param arow result left multiplier.
     * @param acol result right multiplier.
     * @param maxit maximal number of iterations. The default (maxit <= 0) is 10.
     */
    public void diagonalScaling( final double[] arow, final double[] acol, int maxit) {
        if ( maxit <= 0)
            maxit = 10;

        // These hold the per-pass row and column maxima and then their square roots. arow and acol
        // collect the product of the reciprocals.
        double[] aux1 = new double[ rows];
        double[] aux2 = new double[ cols];

        // initialize
        for ( int i = 0; i < rows; i++)
            arow[i] = 1;
        for ( int j = 0; j < cols; j++)
            acol[j] = 1;

        boolean toImprove = true;
        final double tol = 1.e-15;
        int iter = 0;
        // maxit was replaced by 10 above when it was not positive, so at least one pass always
        // runs.
        while ( iter < maxit && toImprove) {
            // compute multipliers
            normInfRow( aux1);
            normInfColumn( aux2);

            // take sqrt and scale
            for ( int i = 0; i < rows; i++)
                aux1[ i] = Math.sqrt( aux1[i]);
            for ( int j = 0; j < cols; j++)
                aux2[ j] = Math.sqrt( aux2[j]);
            // Each pass divides a_ij by sqrt(rowmax_i)*sqrt(colmax_j). Example: for the 1x1 matrix
            // [4] the first pass divides by 2*2, giving 1, with arow = acol = 0.5. The second pass
            // sees factors of 1 and stops.
            scaleInv( aux1, aux2);

            // check if we shall stop
            toImprove = false;
            // Stops only when every row and column factor of this pass is within 1e-15 of 1, or
            // after maxit passes. On return the matrix equals diag(arow) * original * diag(acol).
            for ( int i = 0; i < rows; i++) {
                // rescale rows
                arow[i] /= aux1[i];
                if ( Math.abs( aux1[i]-1) >= tol)
                    toImprove = true;
            }
            for ( int j = 0; j < cols; j++) {
                // rescale columns
                acol[j] /= aux2[j];
                if ( Math.abs( aux2[j]-1) >= tol)
                    toImprove = true;
            }

            iter++;
        }
    }


    /**
     * Sets this matrix to lhs * rhs using standard precision.
     *
     * @param lhs left hand matrix
     * @param rhs right hand matrix
     */
    public void mul( final Matrix lhs, final Matrix rhs) {
        checkModifiable();
        // Shapes must satisfy (rows x cols) = (rows x n) * (n x cols). Any mismatch throws before
        // anything is written.
        checkEquality( getRowCount(), lhs.getRowCount());
        checkEquality( lhs.getColumnCount(), rhs.getRowCount());
        checkEquality( rhs.getColumnCount(), getColumnCount());

        if ( rows <= cols) {
            // loop over rows at the outer loop
            for ( int i = 0; i < rows; i++) {
                for ( int j = 0; j < cols; j++) {
                    double sum = 0;
                    // k runs over rhs.rows, which the checks above make equal to lhs's column
                    // count. Each element is written as soon as its sum is done, so this matrix
                    // must not share elements with lhs or rhs.
                    for ( int k = 0, l = i*lhs.rowStride + lhs.offset, m = j*rhs.colStride + rhs.offset; k < rhs.rows; k++, l += lhs.colStride, m += rhs.rowStride)
                        sum += lhs.data[ l] * rhs.data[ m];
                    data[ i*rowStride + j*colStride + offset] = sum;
                }
            }
        } else {
            // loop over columns at the outer loop
            for ( int j = 0; j < cols; j++) {
                for ( int i = 0; i < rows; i++) {
                    double sum = 0;
                    for ( int k = 0, l = i*lhs.rowStride + lhs.offset, m = j*rhs.colStride + rhs.offset; k < rhs.rows; k++, l += lhs.colStride, m += rhs.rowStride)
                        sum += lhs.data[ l] * rhs.data[ m];
                    data[ i*rowStride + j*colStride + offset] = sum;
                }
            }
        }
    }


    /**
     * Sets this matrix to lhs * rhs using extended precision.
     *
     * @param lhs left hand matrix
     * @param rhs right hand matrix
     */
    public void mulQ( final Matrix lhs, final Matrix rhs) {
        checkModifiable();
        checkEquality( getRowCount(), lhs.getRowCount());
        checkEquality( lhs.getColumnCount(), rhs.getRowCount());
        checkEquality( rhs.getColumnCount(), getColumnCount());

        final QuadrupleAccumulator acc = new QuadrupleAccumulator( );

        if ( rows <= cols) {
            // loop over rows at the outer loop
            for ( int i = 0; i < rows; i++)
                for ( int j = 0; j < cols; j++) {
                    // One accumulator is reused for every element, so it must be reset here.
                    // Otherwise the previous element's sum would carry over.
                    acc.set( 0);
                    for ( int k = 0, l = i*lhs.rowStride + lhs.offset, m = j*rhs.colStride + rhs.offset; k < rhs.rows; k++, l += lhs.colStride, m += rhs.rowStride)
                        acc.mulAdd( lhs.data[ l], rhs.data[ m]);
                    data[ i*rowStride + j*colStride + offset] = acc.doubleValue( );
                }
        } else {
            // loop over columns at the outer loop
            for ( int j = 0; j < cols; j++)
                for ( int i = 0; i < rows; i++) {
                    acc.set( 0);
                    for ( int k = 0, l = i*lhs.rowStride + lhs.offset, m = j*rhs.colStride + rhs.offset; k < rhs.rows; k++, l += lhs.colStride, m += rhs.rowStride)
                        acc.mulAdd( lhs.data[ l], rhs.data[ m]);
                    data[ i*rowStride + j*colStride + offset] = acc.doubleValue( );
                }
        }
    }


    /**
     * Sets this matrix to this - lhs * rhs using extended precision.
     *
     * @param lhs left hand matrix
     * @param rhs right hand matrix
     */
    public void mulSubQ( final Matrix lhs, final Matrix rhs) {
        checkModifiable();
        checkEquality( getRowCount(), lhs.getRowCount());
        checkEquality( lhs.getColumnCount(), rhs.getRowCount());
        checkEquality( rhs.getColumnCount(), getColumnCount());

        final QuadrupleAccumulator acc = new QuadrupleAccumulator( );

        if ( rows <= cols) {
            // loop over rows at the outer loop
            for ( int i = 0; i < rows; i++)
                for ( int j = 0; j < cols; j++) {
                    acc.set( 0);
                    for ( int k = 0, l = i*lhs.rowStride + lhs.offset, m = j*rhs.colStride + rhs.offset; k < rhs.rows; k++, l += lhs.colStride, m += rhs.rowStride)
                        acc.mulAdd( lhs.data[ l], rhs.data[ m]);
                    // The old element is subtracted inside the accumulator, before the single
                    // conversion to double, and the sign is flipped on store. This gives this -
                    // lhs*rhs. Example: element 5 and product sum 2 give acc = 2 - 5 = -3, and 3
                    // is stored.
                    acc.add( -data[ i*rowStride + j*colStride + offset]);
                    data[ i*rowStride + j*colStride + offset] = -acc.doubleValue( );
                }
        } else {
            // loop over columns at the outer loop
            for ( int j = 0; j < cols; j++)
                for ( int i = 0; i < rows; i++) {
                    acc.set( 0);
                    for ( int k = 0, l = i*lhs.rowStride + lhs.offset, m = j*rhs.colStride + rhs.offset; k < rhs.rows; k++, l += lhs.colStride, m += rhs.rowStride)
                        acc.mulAdd( lhs.data[ l], rhs.data[ m]);
                    acc.add( -data[ i*rowStride + j*colStride + offset]);
                    data[ i*rowStride + j*colStride + offset] = -acc.doubleValue( );
                }
        }
    }


    /**
     * Adds a*lhs*rhs to this matrix.
     *
     * @param a factor
     * @param lhs left hand matrix
     * @param rhs right hand matrix
     */
    public void mulAdd( final double a, final Matrix lhs, final Matrix rhs) {
        checkModifiable();
        checkEquality( getRowCount(), lhs.getRowCount());
        checkEquality( lhs.getColumnCount(), rhs.getRowCount());
        checkEquality( rhs.getColumnCount(), getColumnCount());

        if ( rows <= cols) {
            // loop over rows at the outer loop
            for ( int i = 0; i < rows; i++) {
                for ( int j = 0; j < cols; j++) {
                    double sum = 0;
                    for ( int k = 0, l = i*lhs.rowStride + lhs.offset, m = j*rhs.colStride + rhs.offset; k < rhs.rows; k++, l += lhs.colStride, m += rhs.rowStride)
                        sum += lhs.data[ l] * rhs.data[ m];
                    // Each product sum is formed in plain double and scaled by a only once, when
                    // added. Example: a = -1 gives this - lhs*rhs at double precision, unlike
                    // mulSubQ.
                    data[ i*rowStride + j*colStride + offset] += a*sum;
                }
            }
        } else {
            // loop over columns at the outer loop
            for ( int j = 0; j < cols; j++) {
                for ( int i = 0; i < rows; i++) {
                    double sum = 0;
                    for ( int k = 0, l = i*lhs.rowStride + lhs.offset, m = j*rhs.colStride + rhs.offset; k < rhs.rows; k++, l += lhs.colStride, m += rhs.rowStride)
                        sum += lhs.data[ l] * rhs.data[ m];
                    data[ i*rowStride + j*colStride + offset] += a*sum;
                }
            }
        }
    }


    /**
     * Performs element to element multiplication of the two matrices.
     *
     * @param matrix specifies the second matrix
     * @throws IllegalArgumentException if the sizes of the matrices differ
     */
    public void mulElement( final Matrix matrix) {
        checkModifiable();
        checkCompatibility( this, matrix);

        if ( rows <= cols)
            for ( int i = 0; i < rows; i++)
                for ( int j = 0, k = i*rowStride + offset, l = i*matrix.rowStride + matrix.offset; j < cols; j++, k += colStride, l += matrix.colStride)
                    data[k] *= matrix.data[l];
        else
            for ( int j = 0; j < cols; j++)
                for ( int i = 0, k = j*colStride + offset, l = j*matrix.colStride + matrix.offset; i < rows; i++, k += rowStride, l += matrix.rowStride)
                    data[k] *= matrix.data[l];
    }


    /**
     * Performs element by element multiplication of elements of matrix lhs by the elements of matrix rhs.
     *
     * @param lhs specifies the first matrix
     * @param rhs specifies the second matrix
     * @throws IllegalArgumentException if the sizes of the matrices differ
     */
    public void mulElement( final Matrix lhs, final Matrix rhs) {
        checkModifiable();
        checkCompatibility( this, lhs);
        checkCompatibility( this, rhs);

        if ( rows <= cols)
            for ( int i = 0; i < rows; i++)
                for ( int j = 0, k = i*rowStride + offset, l = i*lhs.rowStride + lhs.offset, m = i*rhs.rowStride + rhs.offset; j < cols; j++, k += colStride, l += lhs.colStride, m += rhs.colStride)
                    data[k] = lhs.data[l] * rhs.data[m];
        else
            for ( int j = 0; j < cols; j++)
                for ( int i = 0, k = j*colStride + offset, l = j*lhs.colStride + lhs.offset, m = j*rhs.colStride + rhs.offset; i < rows; i++, k += rowStride, l += lhs.rowStride, m += rhs.rowStride)
                    data[k] = lhs.data[l] * rhs.data[m];
    }


    /**
     * Performs element to element division of the two matrices.
     *
     * @param matrix specifies the second matrix
     * @throws IllegalArgumentException if the sizes of the matrices differ
     */
    public void divElement( final Matrix matrix) {
        checkModifiable();
        checkCompatibility( this, matrix);

        // Division by zero follows double arithmetic: it gives infinity or NaN and never throws.
        if ( rows <= cols)
            for ( int i = 0; i < rows; i++)
                for ( int j = 0, k = i*rowStride + offset, l = i*matrix.rowStride + matrix.offset; j < cols; j++, k += colStride, l += matrix.colStride)
                    data[k] /= matrix.data[l];
        else
            for ( int j = 0; j < cols; j++)
                for ( int i = 0, k = j*colStride + offset, l = j*matrix.colStride + matrix.offset; i < rows; i++, k += rowStride, l += matrix.rowStride)
                    data[k] /= matrix.data[l];
    }


    /**
     * Performs element by element division of elements of matrix lhs by the elements of matrix rhs.
     *
     * @param lhs specifies the first matrix
     * @param rhs specifies the second matrix
     * @throws IllegalArgumentException if the sizes of the matrices differ
     */
    public void divElement( final Matrix lhs, final Matrix rhs) {
        checkModifiable();
        checkCompatibility( this, lhs);
        checkCompatibility( this, rhs);

        if ( rows <= cols)
            for ( int i = 0; i < rows; i++)
                for ( int j = 0, k = i*rowStride + offset, l = i*lhs.rowStride + lhs.offset, m = i*rhs.rowStride + rhs.offset; j < cols; j++, k += colStride, l += lhs.colStride, m += rhs.colStride)
                    data[k] = lhs.data[l] / rhs.data[m];
        else
            for ( int j = 0; j < cols; j++)
                for ( int i = 0, k = j*colStride + offset, l = j*lhs.colStride + lhs.offset, m = j*rhs.colStride + rhs.offset; i < rows; i++, k += rowStride, l += lhs.rowStride, m += rhs.rowStride)
                    data[k] = lhs.data[l] / rhs.data[m];
    }


    /**
     * Replaces every element x by sqrt(x).
     *
     */
    public void sqrtElement() {
        checkModifiable();

        // Negative elements become NaN.
        if ( rows <= cols)
            for ( int i = 0; i < rows; i++)
                for ( int j = 0, k = i*rowStride + offset; j < cols; j++, k += colStride)
                    data[k] = Math.sqrt( data[k]);
        else
            for ( int j = 0; j < cols; j++)
                for ( int i = 0, k = j*colStride + offset; i < rows; i++, k += rowStride)
                    data[k] = Math.sqrt( data[k]);
    }


    /**
     * Sets every element to sqrt of the corresponding element of the given matrix.
     *
     * @param lhs specifies the second matrix
     * @throws IllegalArgumentException if the sizes of the matrices differ
     */
    public void sqrtElement( final Matrix lhs) {
        checkModifiable();
        checkCompatibility( this, lhs);

        if ( rows <= cols)
            for ( int i = 0; i < rows; i++)
                for ( int j = 0, k = i*rowStride + offset, l = i*lhs.rowStride + lhs.offset; j < cols; j++, k += colStride, l += lhs.colStride)
                    data[k] = Math.sqrt( lhs.data[l]);
        else
            for ( int j = 0; j < cols; j++)
                for ( int i = 0, k = j*colStride + offset, l = j*lhs.colStride + lhs.offset; i < rows; i++, k += rowStride, l += lhs.rowStride)
                    data[k] = Math.sqrt( lhs.data[l]);
    }


    /**
     * Obtains row i.
     *
     * @param i row index
     * @return ith row of the matrix
     */
    public RowVector row( final int i) {
        checkIndexes( i, 0);
        // The row vector is a view over the same data and inherits the mutable flag. checkIndexes
        // with column 0 only validates i.
        return new RowVector( cols, i*rowStride + offset, rowStride, colStride, data, mutable);
    }


    /**
     * Obtains j-th column of the matrix.
     *
     * @param j column index
     * @return j-th column of the matrix
     */
    public ColumnVector column( final int j) {
        checkIndexes( 0, j);
        // The column vector is a view over the same data and inherits the mutable flag.
        // checkIndexes with row 0 only validates j.
        return new ColumnVector( rows, j*colStride + offset, rowStride, colStride, data, mutable);
    }


    /**
     * Obtains the diagonal of the matrix.
     *
     * @return diagonal entries of the matrix as column vector.
     */
    public ColumnVector diagonal() {
        return diagonal( 0);
    }


    /**
     * Obtains the diagonal of the matrix.
     *
     * @param p shift of the diagonal. p == 0 is the main diagonal,
     * p == 1 is the upper diagonal, p == -1 is the lower diagonal, etc.
     * @return diagonal entries of the matrix as column vector.
     */
    public ColumnVector diagonal( int p) {
        int size, stride;
        if ( p >= 0) {
            size = Math.min( rows, cols - p);
            stride = colStride;
        } else {
            p = -p;
            size = Math.min( rows - p, cols);
            stride = rowStride;
        }
        // Successive diagonal elements are rowStride+colStride apart (one down, one right). The
        // start is (0,p) for p >= 0 and (-p,0) otherwise, and the length is cut to fit. Example:
        // for the 2x3 view of rows {4,5,6},{7,8,9} taken from a 3x3 row-major array (offset 3),
        // p=1 starts at index 4 with step 4, giving 5 and 9. p=-1 starts at index 6 with length 1,
        // giving 7.
        return new ColumnVector( size, p*stride + offset, rowStride + colStride, 1, data, mutable);
    }


    /**
     * Creates submatrix.
     *
     * @param firstrow row of the starting corner
     * @param firstcol column of the starting corner
     * @param rows number of rows
     * @param cols number of columns
     * @return new matrix object
     */
    public Matrix submatrix( final int firstrow, final int firstcol, final int rows, final int cols) {
        checkIndexes( firstrow, firstcol);
        checkIndexes( firstrow+rows-1, firstcol+cols-1);
        // The view keeps the parent's strides and mutable flag and only moves the offset to
        // (firstrow, firstcol). Both corners are checked above, and rows/cols below 1 are rejected
        // by the constructor.
        return new Matrix( rows, cols, firstrow*rowStride + firstcol*colStride + offset, rowStride, colStride, data, mutable);
    }


    /**
     * Transposes the matrix. The result shares the data with this matrix.
     *
     * @return transposed matrix
     */
    public Matrix transpose() {
        // Built lazily and cached. It swaps rows/cols and the two strides over the same data,
        // offset and mutable flag, so writes through either object show in both. Example: a 2x3
        // row-major matrix gives a 3x2 view with rowStride 1 and colStride 3, whose (2,1) is at
        // index 2+3=5, the same as the original's (1,2). The field is transient, so after
        // deserialization it starts out null and is rebuilt here.
        if ( transpose == null) transpose = new Matrix( cols, rows, offset, colStride, rowStride, data, mutable);
        return transpose;
    }


    /**
     * Calculates first (max absolute columns sum) norm of the matrix.
     *
     * @return first norm of the matrix
     */
    public final double norm1() {
        double norm = 0;
        // Maximum over columns of the absolute column sum. For {{1,2,3},{4,5,6}} this is
        // max(5,7,9) = 9.
        for ( int j = 0; j < cols; j++) {
            double sum = 0;
            for ( int i = 0, k = j*colStride + offset; i < rows; i++, k += rowStride)
                sum += Math.abs( data[k]);
            norm = Math.max( sum, norm);
        }
        return norm;
    }


    /**
     * Calculates euclidean (Frobenius) norm of the matrix.
     *
     * @return euclidean norm of the matrix
     */
    public final double norm() {
        return norm2();
    }


    /**
     * Calculates euclidean (Frobenius) norm of the matrix.
     *
     * @return euclidean norm of the matrix
     */
    public final double norm2() {
        double norm = 0.0;
        if ( rows <= cols) {
            for ( int i = 0; i < rows; i++)
                for ( int j = 0, k = i*rowStride + offset; j < cols; j++, k += colStride)
                    norm += data[k]*data[k];
        } else {
            for ( int j = 0; j < cols; j++)
                for ( int i = 0, k = j*colStride + offset; i < rows; i++, k += rowStride)
                    norm += data[k]*data[k];
        }
        return Math.sqrt( norm);
    }


    /**
     * Calculates infinity norm of the matrix.
     *
     * @return matrix's norm
     */
    public final double normInf() {
        double norm = 0;
        // Maximum over rows of the absolute row sum. For {{1,2,3},{4,5,6}} this is max(6,15) = 15.
        for ( int i = 0; i < rows; i++) {
            double sum = 0;
            for ( int j = 0, k = i*rowStride + offset; j < cols; j++, k += colStride)
                sum += Math.abs( data[k]);
            norm = Math.max( sum, norm);
        }
        return norm;
    }


    /**
     * Calculates maximal absolute value of every column.
     *
     * @param a is the array of length cols to hold result.
     */
    public final void normInfColumn( final double[] a) {
        for ( int j = 0; j < cols; j++) {
            double amax = 0;
            for ( int i = 0, k = j*colStride + offset; i < rows; i++, k += rowStride) {
                final double aik = Math.abs( data[k]);
                // A NaN never compares greater, so it does not raise the maximum. A column of only
                // NaN yields 0.
                if ( aik > amax) amax = aik;
            }
            a[j] = amax;
        }
    }
    
    
    /**
     * Calculates maximal absolute value of every row.
     *
     * @param a is the array of length rows to hold result
     */
    public final void normInfRow( final double[] a) {
        for ( int i = 0; i < rows; i++) {
            double amax = 0;
            for ( int j = 0, k = i*rowStride + offset; j < cols; j++, k += colStride) {
                final double aij = Math.abs( data[k]);
                // As in normInfColumn, NaN elements are skipped by the comparison.
                if ( aij > amax) amax = aij;
            }
            a[i] = amax;
        }
    }


    /**
     * Ensures that the dimensions are correct and raises exceptions otherwise.
     *
     * @param rows number of rows
     * @param cols number of columns
     * @throws IllegalArgumentException if the number of rows or cols is not positive
     */
    protected static void checkSizes( final int rows, final int cols) throws IllegalArgumentException {

        // Zero or negative sizes are rejected, so every matrix has at least one element.
        if ( rows <= 0)
            throw new IllegalArgumentException( "Wrong number of rows: " + rows);
        if ( cols <= 0)
            throw new IllegalArgumentException( "Wrong number of columns: " + cols);
    }


    /**
     * Ensures that two entities are equal and raises exception otherwise .
     *
     * @param a first value to compare
     * @param b second value to compare
     * @throws IllegalArgumentException if condition is not satisfied
     */
    protected static void checkEquality( final int a, final int b) throws IllegalArgumentException {

        // Both sizes are put in the message to show which dimension differs.
        if ( a != b) throw new IllegalArgumentException( "Matrix or vector sizes are different: " + a + ' ' + b);
    }


    /**
     * Checks that for the first argument is less or equivalent to the second.
     *
     * @param a minimal requirement
     * @param b actual value
     * @throws IllegalArgumentException if a > b
     */
    protected static void checkEnough( final int a, final int b) throws IllegalArgumentException {

        if ( a > b) throw new IllegalArgumentException( "Matrix or vector size should be " + a + " or more but is " + b);
    }


    /**
     * Checks that the two matrices are compatible in size.
     *
     * @param lhs first matrix to compare
     * @param rhs second matrix to compare
     * @throws IllegalArgumentException if not compatible
     */
    protected static void checkCompatibility( final Matrix lhs, final Matrix rhs) throws IllegalArgumentException {

        checkEquality( lhs.getRowCount(), rhs.getRowCount());
        checkEquality( lhs.getColumnCount(), rhs.getColumnCount());
    }


    /**
     * Ensures that the matrix is square.
     *
     * @throws IllegalArgumentException if matrix is not square
     */
    public final void checkSquare() {

        if ( rows != cols) throw new IllegalArgumentException( "Matrix is not square (" + rows + ", " + cols + ')');
    }


    /**
     * Checks the given indexes for correctness (in array boundaries).
     *
     * @param row row index
     * @param col column index
     * @throws IllegalArgumentException if the either of indexes is incorrect
     */
    protected void checkIndexes( final int row, final int col) throws IllegalArgumentException {

        // Used for views and vectors. The element accessors do not call it.
        if ( row < 0 || row >= rows)
            throw new IllegalArgumentException( "Wrong row index: " + row);
        if ( col < 0 || col >= cols)
            throw new IllegalArgumentException( "Wrong column index: " + col);
    }


    /**
     * Converts matrix into string format.
     *
     * @return string representation of the matrix
     */
    @Override
    public String toString() {
        // Rows are separated by '\n' and every element is followed by a space. There is no newline
        // after the last row.
        final StringBuilder temp = new StringBuilder();

        for ( int i = 0; i < rows; i++) {
            if ( i != 0) temp.append( '\n');
            for ( int j = 0, k = i*rowStride + offset; j < cols; j++, k += colStride) {
                temp.append( data[k]);
                temp.append( ' ');
            }
        }
        return temp.toString();
    }


    /**
     * Fill hilbert matrix.
     *
     * @param size size of the matrix
     * @return hilbet matrix of given size
     */
    public static Matrix hilbert( final int size) {
        final Matrix mat = new Matrix( size, size);
        int i = 0;
        while ( i < size) {
            final int ii = i + 1;
            int j = 0;
            while ( j < size) {
                // ii+j = i+j+1, so (i,j) = 1/(i+j+1). hilbert(3) starts with the row 1, 0.5,
                // 0.333...
                mat.setElement( i, j, 1.0/(ii+j));
                j++;
            }
            i++;
        }
        return mat;
    }

    
    /**
     * Demo that prints the results of the operations on small matrices.
     */
    static class MatrixTest {
        public static void main( final String[] args) {
            final int size = 2;
            final int col = 3;
            final Matrix m1 = new Matrix( size, col);
            final Matrix m2 = new Matrix( size, col);
            // The vectors are taken before the values are set. They share m1's data, so they see
            // every later write.
            final ColumnVector c0 = m1.column( 0);
            final ColumnVector c1 = m1.column( 1);
            final ColumnVector c2 = m1.column( 2);
            final RowVector r0 = m1.row( 0);
            final RowVector r1 = m1.row( 1);

            m1.setElement( 0, 0, 1);
            m1.setElement( 0, 1, 2);
            m1.setElement( 0, 2, 3);
            m1.setElement( 1, 0, 4);
            m1.setElement( 1, 1, 5);
            m1.setElement( 1, 2, 6);

            // m2 keeps the original values, and m1.set(m2) restores them before each in-place
            // demo.
            m2.set( m1);
            final Matrix m3 = m1.copy();
            // Column k moves to position perm[k], giving {{3,1,2},{6,4,5}}.
            m3.permuteColumns( new int[] { 1, 2, 0}, new int[ col]);
            final Matrix m4 = m1.copy().transpose();
            // Same permutation on the rows of the 3x2 transpose, giving {{3,6},{1,4},{2,5}}: the
            // transpose of m3.
            m4.permuteRows( new int[] { 1, 2, 0}, new int[ col]);

            System.out.println( "m1=\n" + m1);
            System.out.println( "m1.copy()=\n" + m1.copy());
            System.out.println( "m1.transpose()=\n" + m1.transpose());
            System.out.println( "m1.permute(1,2,0)=\n" + m3);
            System.out.println( "m1.transpose().permute(1,2,0)=\n" + m4);
            System.out.println( "c0=\n" + c0);
            System.out.println( "c1=\n" + c1);
            System.out.println( "c2=\n" + c2);
            System.out.println( "r0=\n" + r0);
            System.out.println( "r1=\n" + r1);
            System.out.println( "c0.transpose()=\n" + c0.transpose());
            System.out.println( "r1.transpose()=\n" + r1.transpose());

            m1.set( m2);
            double[] v2 = new double[ col];
            m1.normInfColumn( v2);
            System.out.println( "normColumn=" + Arrays.toString( v2));

            m1.set( m2);
            v2 = new double[ size];
            m1.normInfRow( v2);
            System.out.println( "normRow=" + Arrays.toString( v2));

            m1.set( m2);
            c1.negate();
            System.out.println( "c1.negate()=\n" + m1);
            m1.set( m2);
            c1.negate( c0);
            System.out.println( "c1.negate(c0)=\n" + m1);
            m1.set( m2);
            r1.negate();
            System.out.println( "r1.negate()=\n" + m1);
            m1.set( m2);
            r1.negate( r0);
            System.out.println( "r1.negate(r0)=\n" + m1);
            m1.set( m2);
            c1.add( c0);
            System.out.println( "c1.add(c0)=\n" + m1);
            m1.set( m2);
            c2.add( c0, c1);
            System.out.println( "c2.add(c0, c1)=\n" + m1);
            m1.set( m2);
            r1.add( r0);
            System.out.println( "r1.add(r0)=\n" + m1);
            m1.set( m2);
            r1.add( r0, r1);
            System.out.println( "r1.add(r0, r1)=\n" + m1);
            m1.set( m2);
            c1.sub( c0);
            System.out.println( "c1.sub(c0)=\n" + m1);
            m1.set( m2);
            c1.sub( c0, c1);
            System.out.println( "c1.sub(c0, c1)=\n" + m1);
            m1.set( m2);
            r1.sub( r0);
            System.out.println( "r1.sub(r0)=\n" + m1);
            m1.set( m2);
            r1.sub( r0, r1);
            System.out.println( "r1.sub(r0, r1)=\n" + m1);
            m1.set( m2);
            final double trace = m1.getTrace();
            System.out.println( "m1.getTrace()=\n" + trace);
            m1.set( m2);
            // Writes a 2x2 identity into columns 1 and 2, giving {{1,1,0},{4,0,1}}.
            m1.submatrix( 0, 1, size, size).setIdentity();
            System.out.println( "m1.submatrix(0, 1, 2, 2).setIdentity()=\n" + m1);
            m1.set( m2);
            System.out.println( "r1.subvector(1,2).dot(c0)=\n" + r1.subvector( 1, 2).dot( c0));
            m1.set( m2);
            System.out.println( "c0.dot(c1)=\n" + c0.dot( c1));
            m1.set( m2);
            System.out.println( "r0.dot(r1)=\n" + r0.dot( r1));
            m1.set( m2);
            System.out.println( "c0.norm()=\n" + c0.norm());
            m1.set( m2);
            double[] v1 = new double[ size*col];
            m1.get( v1);
            System.out.println( "m1.get(matrix)=\n" + Arrays.toString( v1));
            m1.set( m2);
            // Scatters the values in reverse order: {6,5,4,3,2,1}.
            m1.get( v1, new int[] { 5, 4, 3, 2, 1, 0});
            System.out.println( "m1.get(matrix, indexes)=\n" + Arrays.toString( v1));
            m1.set( m2);
            System.out.println( "m1.norm1()= " + m1.norm1());
            System.out.println( "m1.normInf()= " + m1.normInf());
            m1.signum( m2);
            System.out.println( "m1.signum(m2)= " + m1);
            m1.negate( m2);
            m1.signum( m1);
            System.out.println( "m1.signum(m1.negate()= " + m1);

            final Matrix hilb4 = Matrix.hilbert( 4);
            System.out.println( "hilbert(4)= \n" + hilb4);
            System.out.println( "hilbert(4).norm1()= " + hilb4.norm1());
            System.out.println( "hilbert(4).norm2()= " + hilb4.norm2());
            System.out.println( "hilbert(4).normInf()= " + hilb4.normInf());

            MatrixDecomposition md = new LuDecomposition( hilb4);
            System.out.println( "MD.getConditionEstimation()= " + md.getConditionEstimation());

            final double[] arow = new double[hilb4.getRowCount()];
            final double[] acol = new double[ hilb4.getColumnCount()];
            // Scales hilb4 in place, so the second condition estimate below is taken on the scaled
            // matrix.
            hilb4.diagonalScaling( arow, acol);
            System.out.println( "");
            System.out.println( "hilbert(4)\'=\n" + hilb4);
            System.out.println( "d1= " + Arrays.toString( arow));
            System.out.println( "d2= " + Arrays.toString( acol));
            md = new LuDecomposition( hilb4);
            System.out.println( "MD.getConditionEstimation()\'= " + md.getConditionEstimation());

            final int nhn = 4;
            Matrix mat = Matrix.hilbert( nhn);
            final Matrix inv = new Matrix( nhn, nhn);
            final Matrix res = new Matrix( nhn, nhn);
            md = new LuDecomposition( mat);
            md.invertRefine( inv, mat);
            res.mulQ( mat, inv);
            System.out.println( "");
            System.out.println( "MDp.getConditionEstimation()= " + md.getConditionEstimation());
            System.out.println( "Res=\n" + res);

            System.out.println( "");
            System.out.println( "Matrix.hilbert(4)= ");
            System.out.println( Matrix.hilbert( 4));

            RowVector r5 = new RowVector( new double[] { 1,2});
            Matrix m5 = new Matrix( 4, 3);
            m5.setSubmatrix( 1, 0, r5);
            System.out.println( "");
            System.out.println( "r5= " + r5);
            System.out.println( "m5= ");
            System.out.println( m5);

            final double[] val = new double[] { 1, 2, 3, 4, 5, 6, 7, 8, 9};
            Matrix m6 = new Matrix( 3, 3, val);
            // A 2x3 view with offset 3 over val, holding rows {4,5,6} and {7,8,9}. Its diagonals
            // below are 4,8 / 5,9 / 6 / 7.
            m6 = m6.submatrix( 1, 0, 2, 3);
            System.out.println( "");
            System.out.println( "m6=\n" + m6);
            System.out.println( "m6.getDiagonal().transpose()=" + m6.diagonal().transpose());
            System.out.println( "m6.getDiagonal(1).transpose()=" + m6.diagonal(1).transpose());
            System.out.println( "m6.getDiagonal(2).transpose()=" + m6.diagonal(2).transpose());
            System.out.println( "m6.getDiagonal(-1).transpose()=" + m6.diagonal(-1).transpose());
        }
    }

}
