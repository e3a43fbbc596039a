package got.matrix;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Tridiagonal matrix of approximation equations.
 * It consists of three row diagonals: lower, central and upper.
 * We assume elements of the diagonals notation described below. 
 * <code>
 * a[i]x[i-1]+b[i]x[i]+c[i]*x[i+1]=d[i], i=0,1,...,m-1.
 * </code>
 * This class contains method to solve equation system K*x=d.
 * Consumed and produced vectors are the same length as the 
 * <i>a</i> or <i>b</i> matrix diagonals.
 */
public class TridiagonalMatrix implements Serializable  {

  
  /** 
   * Arrays of values of the matrix diagonal lines.
   */
  private final double[] a, b, c;
  
  
  public TridiagonalMatrix( double[] a, double[] b, double[] c ) {
    // Clones the arrays, so later changes by the caller do not alter this matrix. b.length sets
    // the size, and a and c are indexed up to b.length-1.
    this.a = a.clone(); this.b = b.clone(); this.c = c.clone();
  }
  
  public TridiagonalMatrix copy() {
    return new TridiagonalMatrix(a,b,c);
  }


  // matrix representation


  public final int getRowCount() {
    return b.length;
  }
  
  public final int getColumnCount() {
    return b.length;
  }


  // containment
  
  
  public final double getA( int i ) {
    return a[i];
  }
  
  public final double[] getA() {
    // Returns a clone, so callers cannot change the stored diagonal.
    return a.clone();
  }
  
  public final double getB( int i ) {
    return b[i];
  }
  
  public final double[] getB() {
    return b.clone();
  }
  

  public final double getC( int i ) {
    return c[i];
  }
  
  public final double[] getC() {
    return c.clone();
  }
  

  // matrix actions


  /**
   * Solves K*x=d in place; x holds d on input and the solution on output.
   */
  public final void solve( double[] x ) {
    // The static solver overwrites b, so working copies keep this matrix reusable across calls.
    double[] bb = b.clone();
    double[] cc = c.clone();
    solve(a,bb,cc,x);
  }
  
  
  /** 
   * Solves the system of linear equations, Ax=d, with A being tridiagonal matrix.
   * Its lower, central and upper diagonals are stored in the corresponding arrays
   * <i>a</i>, <i>b</i> and <i>c</i>. The array <i>b</i> is changed on output.
   * The matrix A must not be singular.
   * 
   * @param a lower diagonal of the matrix A (a[0]=0).
   * @param b central diagonal of the matrix A.
   * @param c upper diagonal of the matrix A (c[m-1]=0).
   * @param x vector of the right part d on input and the solution on output.
   */
  public static void solve( double[] a, double[] b, double[] c, double[] x ) {
    int m = b.length;
    // solver functions
    for( int i=1; i<m; i++ ) {
      int ii = i-1;
      double t = a[i]/b[ii];
      b[i] = b[i]-t*c[ii];
      x[i] = x[i]-t*x[ii];
    }
    // Back substitution. c[m-1] is never read. An empty system throws here at index -1.
    x[m-1] = x[m-1]/b[m-1];
    for( int i=m-2; i>=0; i-- ) {
      x[i] = (x[i]-c[i]*x[i+1])/b[i];
    }
  }


  public final double[] product( double[] x ) {
    double[] p = new double[b.length];
    product(x,p);
    return p;
  }
  
  /**
   * Computes product of the matrix with the vector, p = K*x.
   * 
   * @param x vector to be multiplied by the matrix K.
   * @param p product, K*x.
   */
  public final void product( double[] x, double[] p )  {
    product(a,b,c,x,p);
  }
  
  
  /**
   * Computes product of the matrix with the vector, p = K*x.
   */
  public static void product( double[] a, double[] b, double[] c, double[] x, double[] p ) {
    int m = b.length;
    // A 1×1 matrix has no off-diagonals, and the general branch would read x[1].
    if( m==1 ) 
      p[0] = b[0]*x[0];
    else {
      p[0] = b[0]*x[0]+c[0]*x[1];
      for( int i=1, ii=m-1; i<ii; i++ )
        p[i] = a[i]*x[i-1]+b[i]*x[i]+c[i]*x[i+1];
      p[m-1] = a[m-1]*x[m-2]+b[m-1]*x[m-1];
    }
  }
  
  
  public String toString() {
    StringBuilder cb = new StringBuilder();
    cb.append('[');
    cb.append(Arrays.toString(a));
    cb.append(", ");
    cb.append(Arrays.toString(b));
    cb.append(", ");
    cb.append(Arrays.toString(c));
    cb.append(']');
    return cb.toString();
  }
  
  
  static class TridiagonalMatrixTest {
    
    public static void main( String[] args ) {
      // For this matrix the pivots become 1, -8, 3.25 and about 1.769, all nonzero. p should print
      // back d up to rounding.
      double a[] = {0, 3, 2, 1};
      double b[] = {1, 4, 3, 3};
      double c[] = {4, 1, 4, 0};
      TridiagonalMatrix m = new TridiagonalMatrix(a,b,c);
      System.out.println(m);
      double d[] = {1, 2, 3, 4};
      System.out.println("d="+Arrays.toString(d));
      double x[] = d.clone();
      m.solve(x);
      System.out.println("x="+Arrays.toString(x));
      double p[] = m.product(x);
      System.out.println("p="+Arrays.toString(p));
    }
    
  }
  
  
}
