package got.matrix;

/**
 * A class for 1&times;<i>n</i> matrices.
 */
public class RowVector extends Matrix {

   
  /**
   * Creates a zero-filled 1×c vector.
   */
  public RowVector( int c ) {
    super(1,c);
  }

  /**
   * The row width is taken from the array length.
   */
  public RowVector( double[] v ) {
    this(v.length,v);
  }
  
  /**
   * Uses the array directly and passes true as the mutable flag, unlike RowVector(RowVector),
   * which passes false, so that its view of the shared data is unmodifiable.
   */
  public RowVector( int c, double[] v ) {
    this(c,0,c,1,v,true);
  }
  
  /**
   * Creates a vector sharing the storage of the given one.
   */
  public RowVector( RowVector v ) {
    this(v.cols,v.offset,v.rowStride,v.colStride,v.data,false);
  }
  
  protected RowVector( int c, int offset, int rowStride, int colStride, double[] data, boolean mutable ) {
    super(1,c,offset,rowStride,colStride,data,mutable);
  }
  
  public RowVector copy() {
    // Sized by the column count, not by data.length, because data may be shared with other views. The
    // result gets its own array.
    double[] vc = new double[getColumnCount()];
    get(vc); 
    return new RowVector(vc);
  }
  
  
  // matrix representation
  
  
  public final double getElement( int i ) {
    return getElement(0,i);
  }
  
  public void setElement( int i, double d ) {
    setElement(0,i,d);
  }
  
  /**
   * Returns the transposed view of this vector (cached).
   */
  public ColumnVector transpose() {
    if ( transpose==null )
      transpose = new ColumnVector(cols,offset,colStride,rowStride,data,mutable);
    return (ColumnVector)transpose;
  }
  

  // matrix transformations and decompositions
  
    
  /**
   * Returns a sub-vector.
   */
  public RowVector subvector( int i0, int c ) {
    // Checking both the first and the last index rejects a range that runs past the end before any
    // view is built.
    checkIndexes(0,i0);
    checkIndexes(0,i0+c-1);
    return new RowVector(c,i0*colStride+offset,rowStride,colStride,data,mutable);
  }
  
  
  // matrix-vector operations
  
  
  /**
   * Scalar product of this RowVector with a ColumnVector.
   */
  public double dot( ColumnVector v ) {
    checkEquality(cols,v.rows);
    double r=0.0;
    for( int i=0; i<cols; i++ ) r += data[i*colStride+offset]*v.data[i*v.rowStride+v.offset];
    return r;
  }

  /**
   * Scalar product of this RowVector with a ColumnVector with quadruple precision accumulation.
   */
  public double dotQ( ColumnVector v ) {
    checkEquality(cols,v.rows);
    QuadrupleAccumulator acc = new QuadrupleAccumulator(0.0);
    // Each product goes into the accumulator instead of a double sum, so that large terms of
    // opposite sign do not absorb the small ones.
    for( int i=0; i<cols; i++ ) acc.mulAdd(data[i*colStride+offset],v.data[i*v.rowStride+v.offset]);
    return acc.doubleValue();
  }
  
  /**
   * Scalar product of this RowVector with another one.
   */
  public double dot( RowVector v ) {
    checkEquality(cols,v.cols);
    double r=0.0;
    for( int i=0; i<cols; i++ ) r += data[i*colStride+offset]*v.data[i*v.colStride+v.offset];
    return r;
  }

  /**
   * Scalar product of this RowVector with another one with quadruple precision accumulation.
   */
  public double dotQ( RowVector v ) {
    checkEquality(cols,v.cols);
    QuadrupleAccumulator acc = new QuadrupleAccumulator(0.0);
    for( int i=0; i<cols; i++ ) acc.mulAdd(data[i*colStride+offset],v.data[i*v.colStride+v.offset]);
    return acc.doubleValue();
  }
  
  
  /**
   * Test.
   */
  static class RowVectorTest {
    
    public static void main( String[] args ) {
      double[] pt = new double[1111*3];
      double[] qt = new double[pt.length];
      for( int i=pt.length; --i>=0; ) {
        pt[i] = 1.0d;
        qt[i] = 1.0d;
      }
      // Worked case over 3333 elements: p = [1e8, 1, ..., 1, -1e8] and q = [1e8, 1, ..., 1, 1e8].
      // So p·q = 1e16 + 3331 - 1e16 = 3331 and p·p = 2e16 + 3331. The plain dot can lose the ones
      // against 1e16.
      pt[0] = 1e+8;
      pt[pt.length-1] = -pt[0];
      qt[0] = 1e+8;
      qt[pt.length-1] = pt[0];
      RowVector p = new RowVector(pt);
      RowVector q = new RowVector(qt);
      System.out.println("P.dot(Q)="+p.dot(q));
      System.out.println("P.dotQ(Q)="+p.dotQ(q));
      System.out.println("P.dot(P))="+(p.dot(p)));
      System.out.println("P.dotQ(P)="+(p.dotQ(p)));
      System.out.println("P.dot(Q.transpose())="+(p.dot((q.transpose()))));
      System.out.println("P.dotQ(Q.transpose())="+(p.dotQ((q.transpose()))));
      System.out.println("P.dot(P.transpose()))="+(p.dot((p.transpose()))));
      System.out.println("P.dotQ(P.transpose())="+(p.dotQ((p.transpose()))));
    }
    
  }
  
  
}
