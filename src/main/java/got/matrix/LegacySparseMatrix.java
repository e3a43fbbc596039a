/*
 * Stores a matrix as an array of singly linked lists, one per row, each node holding a column
 * index and a value; columns without a node read as zero. Every change goes through setElement,
 * removeElement or the row-clearing methods, and each of these keeps a row's nodes in ascending
 * column order with at most one node per column, which getElement and the triangular solvers rely
 * on. Arithmetic methods return new matrices. LUDecomposition and Cholesky fill matrices the
 * caller passes in. ICCG runs Cholesky, the two triangular solves and ProductSymm together in a
 * preconditioned conjugate gradient loop.
 */
package got.matrix;

public class LegacySparseMatrix {

    private int numRows;
    private int numColumns;
    /**
     * Index i holds the head node of row i, or null when row i has no stored entries.
     */
    private MatSparseElement[] rowsVector;


    /**
     * Dimensions are not checked; every row starts empty, and numColumns is only recorded, since
     * the row lists grow as entries are set.
     */
    public LegacySparseMatrix(int numRows, int numColumns) {
        this.numRows = numRows;
        this.numColumns = numColumns;

        // create the vector of sparse elements
        rowsVector = new MatSparseElement[this.numRows];
    }

    // copy of the sparse matrix
    public LegacySparseMatrix copy() {

        // Nodes are newly allocated for every entry, so later changes to either matrix do not
        // reach the other; Ele0 tracks the tail of the row being built so each copied node is
        // appended, keeping the column order.
        LegacySparseMatrix C = new LegacySparseMatrix(numRows, numColumns);
        MatSparseElement Ele0 = null;
        MatSparseElement Ele1 = null;
        int first;

        // copy each row
        for (int i = 0; i < numRows; i++) {
            Ele0 = new MatSparseElement();
            first = 1;
            Ele1 = rowsVector[i];

            // copy each element of the row
            while (Ele1 != null) {
                MatSparseElement Ele2 = new MatSparseElement();
                Ele2.column = Ele1.column;
                Ele2.value = Ele1.value;
                Ele2.next = null;

                // set the first node of the row
                if (first == 1) {
                    C.rowsVector[i] = Ele2;
                    Ele0 = Ele2;
                    first = 0;
                } else {
                    // set the right pointing node of the row
                    Ele0.next = Ele2;
                    Ele0 = Ele0.next;
                }
                Ele1 = Ele1.next;
            }
        }
        return C;
    }


    // sum of two sparse matrixes
    public LegacySparseMatrix sum(LegacySparseMatrix B) {
        // Works on a copy of B, so the result has B's dimensions; each stored entry of this matrix
        // is then added at the same position, which rebuilds the nodes through setElement.
        LegacySparseMatrix C = B.copy();
        MatSparseElement Ele;
        double Value;
        for (int i = 0; i < this.numRows; i++) {
            Ele = rowsVector[i];

            // sum together each element of each row
            while (Ele != null) {
                Value = Ele.value + C.getElement(i, Ele.column);
                C.setElement(i, Ele.column, Value);
                Ele = Ele.next;
            }
        }
        return C;
    }

    // difference between two sparse matrixes
    public LegacySparseMatrix difference(LegacySparseMatrix B) {
        // Computes this minus B as (-1 * B) plus this, reusing the scalar product so that entries
        // stored only in B come out negated.
        LegacySparseMatrix C = B.product(-1.0);
        MatSparseElement Ele;
        double Value = 0;

        for (int i = 0; i < this.numRows; i++) {
            Ele = rowsVector[i];

            // add each element of this matrix to the negated other matrix
            while (Ele != null) {
                Value = Ele.value + C.getElement(i, Ele.column);
                C.setElement(i, Ele.column, Value);
                Ele = Ele.next;
            }
        }
        return C;
    }


    // add an element to the sparse matrix
    public void setElement(int row, int column, double value) {
        // Zero values are stored as nodes like any other; nothing is removed here.
        MatSparseElement Ele = rowsVector[row];
        MatSparseElement Ele2 = new MatSparseElement();
        Ele2.column = column;
        Ele2.value = value;

        // New head case: for a row holding columns 2 and 5, setting column 1 makes the new node
        // point at column 2 and become the row head.
        if (Ele == null || column < Ele.column) {
            Ele2.next = Ele;
            rowsVector[row] = Ele2;
        } else if (column == Ele.column) {
            Ele.value = value;
        } else {
            // Ele stays one node behind the target so the new node can be linked in after it; the
            // loop overwrites an existing match or stops at the first larger column. For columns 1
            // and 4, setting column 3 stops with Ele on column 1.
            while (Ele.next != null) {
                if (column == Ele.next.column) {
                    Ele.next.value = value;
                    return;
                } else if (column < Ele.next.column) {
                    break;
                }
                Ele = Ele.next;
            }

            // Reached when no node matched: the node goes after Ele, either before the first
            // larger column or at the end of the row.
            Ele2.next = Ele.next;
            Ele.next = Ele2;

        }
    }


    // get an element from the sparse matrix
    public double getElement(int row, int column) {
        // The row is sorted, so the walk stops once it passes the wanted column; an empty row or
        // an absent column yields 0.
        MatSparseElement Ele = rowsVector[row];
        double value = 0;

        if (Ele == null || column < Ele.column) {
            value = 0;
        } else if (column == Ele.column) {
            value = Ele.value;
        } else {
        	while (Ele.next != null) {
                if (column == Ele.next.column) {
                    value = Ele.next.value;
                    return value;
                } else if (column < Ele.next.column) {
                    break;
                }
                Ele = Ele.next;
            }
        }
        return value;
    }


    // returns the number of elements of a row
    public int getNumRowElements(int row) {
        // A row index outside the matrix counts as empty. Stored zeros count as elements, because
        // this counts nodes, not nonzero values.
        if (row < 0 || row > this.numRows - 1) {
            return 0;
        }

        int nElements = 0;
        MatSparseElement Ele = rowsVector[row];

        while (Ele != null) {
            Ele = Ele.next;
            nElements++;
        }
        return nElements;
    }

    // returns the column of the n-th (1-based) stored entry of a row
    public int getNonZeroColumn(int row, int n) {
        // Returns 0 when n exceeds the number of stored entries in the row. Cholesky calls this
        // with n starting at 1 or 2 to step through a row's columns in order.
        if (row < 0 || row > this.numRows) {
            return 0;
        }
        if (rowsVector == null) {
            return 0;
        }
        if (n > getNumRowElements(row)) {
            return 0;
        }

        MatSparseElement Ele = rowsVector[row];
        // Moves n - 1 steps from the head, so n = 1 gives the first stored column.
        for (int i = 1; i < n; i++) {
            Ele = Ele.next;
        }

        return Ele.column;
    }

    // get transposed matrix
    public LegacySparseMatrix getTransposed() {
        // The result has swapped dimensions. Rows are read in increasing i, so each setElement
        // into row Ele.column appends at the end of that row.
        LegacySparseMatrix C = new LegacySparseMatrix(numColumns, numRows);
        MatSparseElement Ele = null;

        for (int i = 0; i < numRows; i++) {
            Ele = rowsVector[i];
            while (Ele != null) {
                C.setElement(Ele.column, i, Ele.value);
                Ele = Ele.next;
            }
        }
        return C;
    }

    // getting the upper triangular part of the matrix
    public LegacySparseMatrix MakeRight() {
        // The result is square with numRows on both sides and keeps entries with column >= row,
        // the diagonal included.
        LegacySparseMatrix C = new LegacySparseMatrix(numRows, numRows);
        MatSparseElement Ele;

        for (int i = 0; i < numRows; i++) {
            Ele = rowsVector[i];
            while (Ele != null) {
                if (Ele.column >= i) {
                    C.setElement(i, Ele.column, Ele.value);
                }
                Ele = Ele.next;
            }
        }
        return C;
    }

    // getting the lower triangular part of the matrix
    public LegacySparseMatrix MakeLeft() {
        // Like MakeRight but keeps entries with column <= row, so the diagonal appears in both
        // results.
        LegacySparseMatrix C = new LegacySparseMatrix(numRows, numRows);
        MatSparseElement Ele;

        for (int i = 0; i < numRows; i++) {
            Ele = rowsVector[i];
            while (Ele != null) {
                if (Ele.column <= i) {
                    C.setElement(i, Ele.column, Ele.value);
                }
                Ele = Ele.next;
            }
        }
        return C;
    }

    // set all elements to zero
    public void setZero() {
        // Emptiness comes from clearing each row head; nodes that are no longer reachable are left
        // to the garbage collector.
        if (rowsVector == null) {
            return;
        }

        for (int i = 0; i < numRows; i++) {
            MatSparseElement Ele = rowsVector[i];

            // walk through each node of the row
            while (Ele != null) {
                MatSparseElement tmp = Ele;
                Ele = Ele.next;

                // drop the reference to the element node
                tmp = null;
            }

            // set the pointer of the row to null
            rowsVector[i] = null;
        }
    }

    // remove element from sparse matrix
    public void removeElement(int row, int column) {
        // Does nothing when the row is out of range, the row is empty, or no node has the given
        // column.
        if (rowsVector == null) {
            return;
        }
        if (!(row >= 0 && row < numRows) || !(column >= 0 && column <= numColumns)) {
            return;
        }

        // pointer to row
        MatSparseElement Ele = rowsVector[row];

        if (Ele == null) {
            return;
        }

        // first node
        if (column == Ele.column) {
            // Removing the head just moves the row pointer to the second node.
            rowsVector[row] = Ele.next;
            Ele = null;
            return;
        }

        // search for the node
        Ele = rowsVector[row];
        // Ele trails the match by one node so its next link can skip over the removed node.
        while (Ele.next != null) {

            if (column == Ele.next.column) {
                MatSparseElement tmp = Ele.next;
                Ele.next = Ele.next.next;

                // drop the reference to the removed node
                tmp = null;
                return;
            }
            Ele = Ele.next;
        }
    }

    // set the row to zeros
    public void resetRow(int row) {
        // check input parameter
        if (!(row >= 0 && row < numRows)) {
            return;
        }

        if (rowsVector == null) {
            return;
        }

        // Clears only the given row head; other rows are untouched.
        MatSparseElement Ele = rowsVector[row];

        // walk through each node of the row
        while (Ele != null) {
            MatSparseElement tmp = Ele;
            Ele = Ele.next;

            // drop the reference to the element node
            tmp = null;
        }

        // set the pointer to first node of the row to null
        rowsVector[row] = null;

    }

    /* --------------------------------- Matrix operation functions --------------------------------- */

    // Sparse Matrix * Vector
    public double[] product(double[] B) {
        int i;
        double value;
        // Computes y = A * B row by row from stored entries only; B must be long enough for the
        // largest stored column.
        double[] C = new double[this.numRows];
        MatSparseElement Ele;

        // multiply each row of the matrix with the vector
        for (i = 0; i < this.numRows; i++) {
            value = 0;
            Ele = rowsVector[i];
            while (Ele != null) {
                value = value + Ele.value * B[Ele.column];
                Ele = Ele.next;
            }
            C[i] = value;
        }
        return C;
    }

    // Symmetric Sparse Matrix * Vector, entries above the diagonal are mirrored
    public double[] ProductSymm(double[] B) {
        int i;
        // The matrix is read as symmetric from its diagonal and upper triangle: each stored (i, c)
        // adds to C[i], and when c > i it also adds the mirrored term to C[c]. With (0,0)=2,
        // (0,1)=1, (1,1)=3 and B=[1,1], C = [3, 4].
        double[] C = new double[this.numRows];
        MatSparseElement Ele;

        // multiply each row of the matrix with the vector
        for (i = 0; i < this.numRows; i++) {
            Ele = rowsVector[i];
            while (Ele != null) {
                C[i] = C[i] + Ele.value * B[Ele.column];

                // Entries on or below the diagonal are not mirrored, so an entry stored in both
                // halves would be counted twice.
                if (Ele.column > i) {
                    C[Ele.column] = C[Ele.column] + Ele.value * B[i];
                }

                Ele = Ele.next;
            }
        }
        return C;
    }

    // scalar product
    public LegacySparseMatrix product(double B) {
        // Every stored entry is scaled and stored again, so a zero factor leaves explicit zero
        // nodes.
        LegacySparseMatrix C = new LegacySparseMatrix(numRows, numColumns);
        MatSparseElement Ele = null;

        for (int i = 0; i < numRows; i++) {
            Ele = rowsVector[i];

            while (Ele != null) {
                C.setElement(i, Ele.column, Ele.value * B);
                Ele = Ele.next;
            }
        }
        return C;
    }

    // matrix product (Sparse Matrix * Sparse Matrix)
    public LegacySparseMatrix product(LegacySparseMatrix B) {

        // Builds each row of C as a sum of B's rows, each weighted by an entry of this row. The
        // result has this matrix's rows and B's columns.
        LegacySparseMatrix C = new LegacySparseMatrix(numRows, B.numColumns);
        MatSparseElement Ele0 = null;
        MatSparseElement Ele1 = null;
        int i;
        double value = 0;

        for (i = 0; i < numRows; i++) {
            Ele0 = rowsVector[i];
            while (Ele0 != null) {
                // The column of A(i,k) picks row k of B; B needs at least as many rows as this
                // matrix has columns.
                Ele1 = B.rowsVector[Ele0.column];
                while (Ele1 != null) {
                    value = C.getElement(i, Ele1.column);
                    C.setElement(i, Ele1.column, value + Ele0.value * Ele1.value);
                    Ele1 = Ele1.next;
                }
                Ele0 = Ele0.next;
            }
        }
        return C;
    }

    // solves Ax=b for upper triangular A and writes x in vector b
    public void SolveRight(double[] b) {
        int i;
        MatSparseElement Ele;
        MatSparseElement Ele1;

        double value;
        double value2;

        // Back substitution from the last row up, so every column right of the diagonal is already
        // solved when row i is handled.
        for (i = numRows - 1; i >= 0; i--) {
            Ele = rowsVector[i];
            // A row whose first entry lies left of the diagonal ends the solve at once, leaving
            // later rows solved and earlier ones holding their input values.
            if (Ele != null && Ele.column < i) {
                return;
            }

            if (Ele != null) {
                value = Ele.value;
            } else {
                value = 0;
            }

            if (value != 0 && Ele.column == i) {
                value2 = b[i];
                int nElements = 0;
                Ele = rowsVector[i];
                while (Ele != null) {
                    Ele = Ele.next;
                    nElements++;
                }

                // Skips the diagonal head and subtracts every later entry. With row i holding
                // (i,2) and (i+1,3), b[i]=7 and b[i+1]=1 give (7 - 3) / 2 = 2.
                Ele1 = rowsVector[i].next;
                for (int j = 0; j < nElements - 1; j++) {
                    value2 = value2 - Ele1.value * b[Ele1.column];
                    Ele1 = Ele1.next;
                }

                if (value != 0) {
                    b[i] = value2 / value;
                }
            } else {
                // An empty row, or one whose diagonal is absent or zero, yields 0 for that
                // unknown.
                b[i] = 0;
            }
        }

    }

    // solves Ax=b for lower triangular A and writes x in vector b
    public void SolveLeft(double[] b) {
        int i, j, n;
        MatSparseElement Ele;
        MatSparseElement Ele1;
        double value;

        // Forward substitution from the first row down, so columns left of the diagonal are
        // already solved when row i is handled.
        for (i = 0; i < numRows; i++) {
            Ele = rowsVector[i];
            if (Ele == null) {
                b[i] = 0.0;
            } else {

                value = b[i];
                n = 0;
                while (Ele != null) {
                    Ele = Ele.next;
                    n++;
                }

                Ele1 = rowsVector[i];
                // Subtracts every node except the last, leaving Ele1 on the row's last node, which
                // must be the diagonal.
                for (j = 0; j < n - 1; j++) {
                    value = value - Ele1.value * b[Ele1.column];
                    Ele1 = Ele1.next;
                }

                // If the last node is not on the diagonal, or is zero, the unknown is set to 0.
                if (Ele1.value != 0 && Ele1.column == i) {
                    b[i] = value / Ele1.value;
                } else {
                    b[i] = 0.;
                }
            }
        }

    }

    // calculates the LU decomposition
    public int LUDecomposition(LegacySparseMatrix L, LegacySparseMatrix U) {
        // Crout factorisation worked on a copy, so this matrix is left unchanged. It returns 0
        // when a row holds only zeros. Otherwise it returns 1, with L holding a unit diagonal and
        // the part below it, and U holding the diagonal and the part above it.
        LegacySparseMatrix LU = this.copy();
        double[] big = new double[this.numRows];
        double[] sommas = new double[this.numRows];
        int i, j, k;
        double value = 0;
        double dum = 0;
        double sum = 0;
        double temp;

        // loop over the rows to get the scaling information
        for (i = 0; i < numRows; i++) {
            // big[i] becomes the reciprocal of row i's largest absolute value and is used to scale
            // the pivot magnitudes.
            big[i] = 0;
            MatSparseElement Ele = LU.rowsVector[i];
            while (Ele != null) {
                if ((temp = Math.abs(Ele.value)) > big[i]) {
                    big[i] = temp;
                }
                Ele = Ele.next;
            }

            if (big[i] == 0) {
                // singular matrix
                return 0;
            }
            big[i] = 1. / big[i];
        }

        // loop over the columns of Crout's method
        for (j = 0; j < numColumns; j++) {

            // sommas gathers column j of the working matrix by row index, reading 0 where no node
            // exists.
            for (i = 0; i < numRows; i++) {
                sommas[i] = 0;
                MatSparseElement Ele = LU.rowsVector[i];
                while (Ele != null) {
                    if (Ele.column > j) {
                        break;
                    }
                    if (Ele.column == j) {
                        sommas[i] = Ele.value;
                    }
                    Ele = Ele.next;
                }
            }

            // Rows above the diagonal give U(i, j) = a(i, j) minus the sum over k < i of L(i, k) *
            // U(k, j). Because i increases, sommas[k] already holds the updated U(k, j).
            for (i = 0; i < j; i++) {
                sum = sommas[i];

                MatSparseElement Ele = LU.rowsVector[i];

                while (Ele != null) {
                    if (Ele.column >= i) {
                        break;
                    }
                    if (sommas[Ele.column] != 0) {
                        sum -= Ele.value * sommas[Ele.column];
                    }

                    Ele = Ele.next;
                }

                // Values below 1e-10 in magnitude are removed instead of stored, which keeps LU
                // sparse; sommas[i] becomes 0 then, so later rows read the removed entry as 0.
                if (Math.abs(sum) < 1e-10) {
                    LU.removeElement(i, j);
                    sommas[i] = 0;

                } else {
                    LU.setElement(i, j, sum);
                    sommas[i] = sum;
                }

            }

            value = 0.;

            // On and below the diagonal, each entry subtracts only terms from columns left of j
            // before it is stored.
            for (i = j; i < numRows; i++) {
                sum = sommas[i];

                MatSparseElement Ele = LU.rowsVector[i];

                while (Ele != null) {
                    if (Ele.column >= j) {
                        break;
                    }
                    if (sommas[Ele.column] != 0) {
                        sum -= Ele.value * sommas[Ele.column];
                    }
                    Ele = Ele.next;
                }

                if (Math.abs(sum) < 1e-10) {
                    LU.removeElement(i, j);
                } else {
                    LU.setElement(i, j, sum);
                    sommas[i] = sum;
                    dum = big[i] * Math.abs(sum);

                    if (dum >= value) {
                        value = dum;
                    }
                }
            }

            // Divides the entries below the pivot by the pivot LU(j, j), turning them into L's
            // multipliers; the last column has no rows below it, so it is skipped.
            if (j != numColumns - 1) {
                dum = 1. / LU.getElement(j, j);

                for (i = j + 1; i < numRows; i++) {

                    MatSparseElement Ele = LU.rowsVector[i];

                    while (Ele != null) {

                        if (Ele.column > j) {
                            break;
                        }
                        if (Ele.column == j) {
                            LU.setElement(i, j, LU.getElement(i, j) * dum);
                            sommas[i] = sommas[i] * dum;
                            break;
                        }
                        Ele = Ele.next;
                    }
                }
            }
        }

        // Splits the packed result by column: entries left of the diagonal go to L, and the rest,
        // diagonal included, go to U.
        for (k = 0; k < numRows; k++) {

            L.setElement(k, k, 1.);

            MatSparseElement Ele = LU.rowsVector[k];

            while (Ele != null) {
                if (Ele.column < k) {
                    L.setElement(k, Ele.column, Ele.value);
                } else {
                    U.setElement(k, Ele.column, Ele.value);
                }
                Ele = Ele.next;
            }
        }

        return 1;
    }

    // calculates the Cholesky decomposition of the matrix
    public void Cholesky(LegacySparseMatrix L, LegacySparseMatrix U) {
        // Expects only the diagonal and upper triangle to be stored, as ProductSymm does, so each
        // row's first entry is its diagonal. U receives a lower triangular factor and L its
        // transpose. Entries are computed only where this matrix stores (k, n2), so no fill-in is
        // created.
        int k, I, P, j, n2;
        int n = numRows - 1;

        // The first pivot is the square root of a(0,0), and row 0's remaining entries are divided
        // by it.
        L.setElement(0, 0, Math.sqrt(getElement(0, 0)));
        U.setElement(0, 0, L.getElement(0, 0));

        for (I = 2; I <= getNumRowElements(0); I++) {

            P = getNonZeroColumn(0, I);
            L.setElement(0, P, getElement(0, P) / L.getElement(0, 0));
            U.setElement(P, 0, L.getElement(0, P));
        }

        for (k = 1; k <= n; k++) {

            // U's row k holds the factors already computed for columns before k, followed by the
            // diagonal, so the loop's count minus one covers exactly the entries left of the
            // diagonal.
            U.setElement(k, k, getElement(k, k));

            for (I = 1; I <= U.getNumRowElements(k) - 1; I++) {
                n2 = U.getNonZeroColumn(k, I);
                U.setElement(k, k, U.getElement(k, k) - U.getElement(k, n2) * U.getElement(k, n2));
            }

            // A negative pivot ends the factorisation, leaving L and U only partly filled.
            if (U.getElement(k, k) < 0.0) {
                // matrix is not positive definite
                return;
            }

            U.setElement(k, k, Math.sqrt(U.getElement(k, k)));

            L.setElement(k, k, U.getElement(k, k));

            // For each stored column n2 > k, U(n2, k) = (a(k, n2) minus the sum over P < k of U(k,
            // P) * U(n2, P)) / U(k, k).
            for (I = 2; I <= getNumRowElements(k); I++) {
                n2 = getNonZeroColumn(k, I);
                U.setElement(n2, k, getElement(k, n2));

                for (j = 1; j <= U.getNumRowElements(k) - 1; j++) {
                    P = U.getNonZeroColumn(k, j);
                    // Terms where U(n2, P) is zero are skipped, and such a position is removed
                    // instead of stored.
                    if (Math.abs(U.getElement(n2, P)) != 0) {
                        U.setElement(n2, k, U.getElement(n2, k) - U.getElement(k, P) * U.getElement(n2, P));
                    } else {
                        U.removeElement(n2, P);
                    }
                }

                U.setElement(n2, k, U.getElement(n2, k) / U.getElement(k, k));
                L.setElement(k, n2, U.getElement(n2, k));
            }
        }
    }

    // Cholesky preconditioned conjugate gradient solver
    public double[] ICCG(double[] b) {
        // Solves A x = b for a symmetric positive definite matrix stored as its upper triangle.
        // The preconditioner is applied as a forward solve with U followed by a back solve with L.
        // The loop runs at most numRows iterations.
        double tolerance = 1e-12;

        double alpha, beta, omega, zro = 1;
        LegacySparseMatrix L, U;
        double[] UL, ULP, X, P, R;
        int nDim = numRows;
        double[] V = new double[nDim];
        L = new LegacySparseMatrix(nDim, nDim);
        U = new LegacySparseMatrix(nDim, nDim);
        int iterations = nDim;

        // Cholesky decompose the matrix
        Cholesky(L, U);
        P = new double[nDim];
        double norm = StatisticCalculator.norm(b);
        double big = StatisticCalculator.max(b);
        // The starting guess is the preconditioned b, and R is its residual b - A * X.
        UL = StatisticCalculator.copy(b);
        U.SolveLeft(UL);
        X = StatisticCalculator.copy(UL);
        L.SolveRight(X);
        R = StatisticCalculator.sub(b, ProductSymm(X));

        // Each pass applies the preconditioner to the residual, giving V.
        for (int iter = 1; iter <= iterations; iter++) {
            ULP = StatisticCalculator.copy(R);
            U.SolveLeft(ULP);
            V = StatisticCalculator.copy(ULP);
            L.SolveRight(V);
            // omega is the dot product of the residual with the preconditioned residual. Its
            // previous value, kept in zro, gives beta = omega / zro for the new search direction.
            omega = StatisticCalculator.dot(R, V);
            if (iter == 1) {
                P = StatisticCalculator.copy(V);
            } else {
                beta = omega / zro;
                P = StatisticCalculator.scaleAdd(V, beta, P);
            }

            V = ProductSymm(P);
            // alpha is the step length along P, computed from omega and the dot product of P with
            // A * P.
            alpha = omega / StatisticCalculator.dot(P, V);
            // update solution and residual in place
            StatisticCalculator.scaleAdd1(X, alpha, P);
            StatisticCalculator.scaleAdd1(R, -alpha, V);
            // Both tests are relative to b, so b with zero norm or zero max makes them divide by
            // zero.
            double t1 = StatisticCalculator.norm(R) / norm;
            double t2 = StatisticCalculator.max(R) / big;
            // converged: shrinking the bound ends the loop
            if (t1 <= tolerance && t2 <= tolerance) {
                iterations = iter;
            }
            // Keeps this pass's omega so the next pass can compute beta.
            zro = omega;
        }
        return X;
    }


}
