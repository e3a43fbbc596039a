package got.matrix;

import java.io.Serializable;

/**
 * 
 * Methods in this class are static methods whose operands array of double or a value of double. 
 * Functions of the form f(x), fa(a,x), fb(b,x), fc(a,b,x), here x is a one-dimensional vector,
 * a and b are scalar parameters and c is a one-dimensional vector parameter.
 * Methods with 2-, 3- or 4-chars postfix usually are realized with use of a array as a result (it is the last operand).
 */
public class StatisticCalculator implements Serializable {

  
  /**
   * All members are static. The protected constructor still allows subclasses.
   */
  protected StatisticCalculator() {
    super();
  }
  
  
  // statistic characteristics
  
  
  public static final double min( double[] x ) { 
    // Starting from x[0] makes an empty array throw ArrayIndexOutOfBoundsException. A NaN element
    // makes the result NaN, because Math.min propagates it.
    double r = x[0];
    for( int i=0; i<x.length; i++ ) 
      r = Math.min(r,x[i]);
    return r;
  }
  
  
  public static final double max( double[] x ) { 
    // Same empty-array and NaN behaviour as min.
    double r = x[0];
    for( int i=0; i<x.length; i++ )
      r = Math.max(r,x[i]);
    return r;
  }
  
  
  /**
   * Returns a norm of the argunet array (maximum of absolute values).
   */
  public static final double maxAbs( double[] x ) { 
    // Starting from zero, an empty array returns 0.0 instead of throwing.
    double r = 0.0d;
    for( int i=0; i<x.length; i++ )
      r = Math.max(r,Math.abs(x[i]));
    return r;
  }
  
  
  /** 
   * A sum of an array values: s0 = sum(x).
   */
  public static final double sum( double[] x ) { 
    // An empty array sums to 0.0.
    double r=0.0d;
    for( int i=0; i<x.length; i++ )
      r += x[i];
    return r;
  }
  
  /** 
   * A sum of an array values realized with quadruple-precision accumulator:
   * s0 = sum(x).
   */
  public static double sumQ( double[] x ) { 
    // Same result as sum, but the total is kept in a QuadrupleAccumulator. For [1e16, 1, ..., 1,
    // -1e16] the ones are then not absorbed by 1e16.
    QuadrupleAccumulator r = new QuadrupleAccumulator(0.0d);
    for( int i=0; i<x.length; i++ )
      r.add(x[i]);
    return r.doubleValue();
  }
  
  
  public static final double sumAbs( double[] x ) { 
    double r=0.0d;
    for( int i=0; i<x.length; i++ )
      r += Math.abs(x[i]);
    return r;
  }
  
  
  /** 
   * A sum of a array squares: s0 = sum(x*x) .
   */
  public static final double sumSquare( double[] x ) { 
    double r=0.0;
    for( int i=0; i<x.length; i++ )
      r += x[i]*x[i];
    return r;
  }
  
  
  /** 
   * A norm of an array: s0 = sqrt(sum(x*x)).
   */
  public static final double norm( double[] x ) {
    return Math.sqrt(sumSquare(x));
  }
  

  /**
   * An average of array values: m = sum(x)/n.
   */
  public static final double average( double[] x ) {
    // At least one value is required, so the division never uses a zero length.
    checkValueCount(x,1);
    return sum(x)/x.length;
  }
  
  /** 
   * An absolute value average of array values: m = sum(abs(x))/n.
   */
  public static final double averageAbs( double[] x ) {
    return averageAbs(x,0);
  }
  
  /** 
   * An absolute value average of array values: m = sum(abs(x))/(n-r).
   */
  public static final double averageAbs( double[] x, int r ) 
      throws IllegalArgumentException {
    checkValueCount(x,1);
    // r is limited to 0..n-1, so the divisor n-r is at least 1. For example, n=5 and r=4 divide by
    // 1.
    checkRegressionCount(0,x,r);
    return sumAbs(x)/(x.length-r);
  }
  
  /** 
   * An RMS average of array values: m = sqrt(sum(x{^2})/n).
   */
  public static final double average2( double[] x ) {
    return average2(x,0);
  }
  
  /** 
   * An RMS average of array values: m = sqrt(sum(x{^2})/(n-r)).
   */
  public static final double average2( double[] x, int r ) 
      throws IllegalArgumentException {
    checkValueCount(x,1);
    checkRegressionCount(0,x,r);
    return Math.sqrt(sumSquare(x)/(x.length-r));
  }
  
  
  /**
   * Variance of array values: s2 = sum((x-av)^2)/(n-r)), where av = (sum(x)/n).
   */
  public static final double variance( double[] x ) {
    // The default r=1 divides by n-1, giving the sample variance.
    return variance(x,1);
  }
  
  /**
   * Variance of array values: s2 = sum((x-av)^2)/(n-r)), where av = sum(x)/n.
   */
  public static final double variance( double[] x, int r ) {
    // an average compute
    double av = average(x);
    // a sum of squares compute
    double s2 = 0.0;
    // Deviations are taken from the computed mean, rather than using sum(x*x)-n*av*av, which
    // cancels badly when the values are large and close together.
    for( int i=0; i<x.length; i++ ) {
      double xi = x[i]-av; s2 += xi*xi;
    }
    // result
    checkValueCount(x,2);
    checkRegressionCount(1,x,r);
    return s2/(x.length-r);
  }
  
  
  /**
   * STD of array values: s = sqrt(variance(x)).
   */
  public static final double standardDeviation( double[] x ) {
    return Math.sqrt(variance(x));
  }
  
  
  // vector-vector calculus
    
  
  /**
   * Computing of an absolute values of array: abs(x).
   */
  public static final double[] abs( double[] x ) { 
    double[] r = new double[x.length];
    for( int i=0; i<x.length; i++ ) 
      r[i] = Math.abs(x[i]);
    return r; 
  }
  
  
  /**
   * Overwrites x. The variants with a numeric suffix write into caller arrays instead of
   * allocating.
   */
  public static final void abs1( double[] x ) { 
    for( int i=0; i<x.length; i++ ) 
      x[i] = Math.abs(x[i]);
  }
  
  
  public static final void abs2( double[] x, double[] y )
      throws IllegalArgumentException {
    // y may be the same array as x, since each element is read before it is written.
    checkLengths(x,y);
    for( int i=0; i<x.length; i++ )
      y[i] = Math.abs(x[i]);
  }
  
  
  /**
   * Fills the array with a scalar value.
   */
  public static void set( double v, double[] x ) {
    for( int i=0; i<x.length; i++ )
      x[i] = v;
  }

  
  // unary operations
    
  
  /**
   * Computing of a negative of the argunet array: -x.
   */
  public static final double[] negate( double[] x ) { 
    double[] r = new double[x.length];
    for( int i=0; i<x.length; i++ ) 
      r[i] = -x[i];
    return r; 
  }
  
  
  public static final void negate1( double[] x ) { 
    for( int i=0; i<x.length; i++ ) 
      x[i] = -x[i];
  }
  
  
  /**
   * Computing of a unary minus of the argunet array: y = -x.
   */
  public static final void negate2( double[] x, double[] y )
      throws IllegalArgumentException {
    checkLengths(x,y);
    for( int i=0; i<x.length; i++ )
      y[i] = -x[i];
  }
  
  
  /**
   * Scale an arrqay on a scalar factore: a*x,
   */
  public static final double[] scale( double a, double[] x ) {
    double[] r = new double[x.length];
    for( int i=0; i<x.length; i++ )
      r[i] = a*x[i];
    return r;
  }
  
  /**
   * Inplace scale of an arrqay on a scalar factore: x = a*x,
   */
  public static final void scale2( double a, double[] x ) {
    // Overwrites x. Pass a copy to keep the original.
    for( int i=0; i<x.length; i++ )
      x[i] *= a;
  }
  
  
  /**
   * Scale of an arrqay on a scalar factore into another array: y = a*x,
   */
  public static final void scale3( double a, double[] x, double[] y )
      throws IllegalArgumentException {
    checkLengths(x,y);
    for( int i=0; i<x.length; i++ )
      y[i] = a*x[i];
  }
  
  
  // binary operations (A*X+B)
  
  
  /**
   * Computing of a scalar product with ordinary-precision accumulation of an argument arrays: x*y.
   */
  public static final double dot( double[] x, double[] y )
      throws IllegalArgumentException {
    // Lengths are checked first, so a mismatch throws IllegalArgumentException instead of failing
    // partway through the loop.
    checkLengths(x,y);
    double r=0.0d;
    for( int i=0; i<x.length; i++ )
      r += x[i]*y[i];
    return r;
  }
  
  
  /**
   * Computing of a scalar product with quadruple-precision accumulation of an argument arrays: x*y.
   * @throws IllegalArgumentException if the arguments arrays have different lengths.
   */
  public static double dotQ( double[] x, double[] y ) {
    checkLengths(x,y);
    QuadrupleAccumulator r = new QuadrupleAccumulator(0.0d);
    // mulAdd feeds each product into the wide accumulator instead of rounding it into a double
    // sum.
    for( int i=0; i<x.length; i++ ) 
      r.mulAdd(x[i],y[i]);
    return r.doubleValue();
  }
  
  
  /**
   * Copy of an argument array.
   */
  public static final double[] copy( double[] x ) {
    double[] r = new double[x.length];
    for( int i=0; i<x.length; i++ )
      r[i] = x[i];
    return r;
  }
  
  
  /**
   * Copy of an argument array into another one: y = x.
   */
  public static final void copy2( double[] x, double[] y )
      throws IllegalArgumentException {
    checkLengths(x,y);
    for( int i=0; i<x.length; i++ )
      y[i] = x[i];   
  }
  
  
  /** 
   * Return an array with elements summed: x+y.
   */
  public static final double[] add( double[] x, double[] y )
      throws IllegalArgumentException {
    checkLengths(x,y);
    double[] r = new double[x.length];
    for( int i=0; i<x.length; i++ )
      r[i] = x[i]+y[i];
    return r;
  }
  
  /**
   *  Inplace sum: x = x+y.
   */
  public static final void add1( double[] x, double[] y )
      throws IllegalArgumentException {
    checkLengths(x,y);
    for( int i=0; i<x.length; i++ )
      x[i] += y[i];
  }

  /**
   * Inplace sum: y = x+y.
   */
  public static final void add2( double[] x, double[] y )
      throws IllegalArgumentException {
    // Accumulates into y and leaves x unchanged. add1 does the reverse.
    checkLengths(x,y);
    for( int i=0; i<x.length; i++ )
      y[i] += x[i];
  }
  
  /**
   * Sum into a result array: r = x+y.
   */
  public static final void add3( double[] x, double[] y, double[] r )
      throws IllegalArgumentException {
    checkLengths(x,y);
    checkLengths(x,r);
    for( int i=0; i<x.length; i++ )
      r[i] = x[i]+y[i];
  }
    
  
    
  
  /** Return an array with numbers added with scale: x+a*y.
   */
  public static final double[] scaleAdd( double[] x, double a, double[] y )
      throws IllegalArgumentException {
    checkLengths(x,y);
    double[] r = new double[x.length];
    for( int i=0; i<x.length; i++ )
      r[i] = x[i]+a*y[i];
    return r;
  }
  
  /** Inplace scaled add: x = x+a*y.
   */
  public static final void scaleAdd1( double[] x, double a, double[] y )
      throws IllegalArgumentException {
    checkLengths(x,y);
    for( int i=0; i<x.length; i++ )
      x[i] += a*y[i];
  }
  
  /** Inplace sum: y = x+a*y.
   */
  public static final void scaleAdd3( double[] x, double a, double[] y )
      throws IllegalArgumentException {
    // Here a scales the old y, not x: y = x + a*y. In scaleAdd1 a scales the added term.
    checkLengths(x,y);
    for( int i=0; i<x.length; i++ )
      y[i] = x[i]+a*y[i];
  }
  
  /** Sum into a result array: r = x+a*y.
   */
  public static final void scaleAdd4( double[] x, double a, double[] y, double[] r )
      throws IllegalArgumentException {
    checkLengths(x,y);
    // r may be the same array as x or y, since both inputs are read before r[i] is written.
    checkLengths(x,r);
    for( int i=0; i<x.length; i++ )
      r[i] = x[i]+a*y[i];
  }
  
  
  /**
   * Return an array with elements subtracted: x-y.
   */
  public static final double[] sub( double[] x, double[] y )
      throws IllegalArgumentException {
    checkLengths(x,y);
    double[] r = new double[x.length];
    for( int i=0; i<x.length; i++ )
      r[i] = x[i]-y[i];
    return r;
  }
  
  
  /**
   * Inplace subtract: x = x - y. 
   */
  public static final void sub1( double[] x, double[] y )
      throws IllegalArgumentException {
    checkLengths(x,y);
    for( int i=0; i<x.length; i++ )
      x[i] -= y[i];
  }
  
  
  /**
   * Inplace subtraction: y = x - y. 
   */
  public static final void sub2( double[] x, double[] y )
      throws IllegalArgumentException {
    checkLengths(x,y);
    for( int i=0; i<x.length; i++ )
      y[i] = x[i]-y[i];
  }
  
  
  /**
   *  Subtraction into a result array: r = x-y.
   */
  public static final void sub3( double[] x, double[] y, double[] r )
      throws IllegalArgumentException {
    checkLengths(x,y);
    checkLengths(x,r);
    for( int i=0; i<x.length; i++ )
      r[i] = x[i]-y[i];
  }


  /**
   * Return an array with maximums: max(x,y).
   */
  public static final double[] max( double[] x, double[] y )
      throws IllegalArgumentException {
    checkLengths(x,y);
    double[] r = new double[x.length];
    for( int i=0; i<x.length; i++ )
      r[i] = Math.max(x[i],y[i]);
    return r;
  }
  
  
  /**
   * Inplace maximums array: x[i] = max(x[i],y[i]).
   */
  public static final void max1( double[] x, double[] y )
      throws IllegalArgumentException {
    checkLengths(x,y);
    for( int i=0; i<x.length; i++ )
      x[i] = Math.max(x[i],y[i]);
  }
  
  
  /**
   * Inplace maximums array: y[i] = max(x[i],y[i]).
   */
  public static final void max2( double[] x, double[] y )
      throws IllegalArgumentException {
    checkLengths(x,y);
    for( int i=0; i<x.length; i++ )
      y[i] = Math.max(x[i],y[i]);
  }
  
  
  /**
   * Maximums into a result array: r[i] = max(x[i],y[i]).
   */
  public static final void max3( double[] x, double[] y, double[] r )
      throws IllegalArgumentException {
    checkLengths(x,y);
    checkLengths(x,r);
    for( int i=0; i<x.length; i++ )
      r[i] = Math.max(x[i],y[i]);
  }


  public static final double[] min( double[] x, double[] y )
      throws IllegalArgumentException {
    checkLengths(x,y);
    double[] r = new double[x.length];
    for( int i=0; i<x.length; i++ )
      r[i] = Math.min(x[i],y[i]);
    return r;
  }
  
  
  public static final void min1( double[] x, double[] y )
      throws IllegalArgumentException {
    checkLengths(x,y);
    for( int i=0; i<x.length; i++ )
      x[i] = Math.min(x[i],y[i]);
  }
  
  
  public static final void min2( double[] x, double[] y )
      throws IllegalArgumentException {
    checkLengths(x,y);
    for( int i=0; i<x.length; i++ )
      y[i] = Math.min(x[i],y[i]);
  }
  
  
  public static final void min3( double[] x, double[] y, double[] r )
      throws IllegalArgumentException {
    checkLengths(x,y);
    checkLengths(x,r);
    for( int i=0; i<x.length; i++ )
      r[i] = Math.min(x[i],y[i]);
  }
  
  
  // related vectors operations
  
  
  /**
   * Finds a ratio cs of colinear vectors, y = cs*x.
   * @param x a base vector.
   * @param y a second vector.
   * @param tolerance an absolute tolerance of the colinearity test.
   * @return the ratio cs, or NaN if the vectors are not colinear.
   * @throws IllegalArgumentException if the x is a zero vector.
   */
  public static double colinear( double[] x, double[] y, double tolerance )
      throws IllegalArgumentException {
    checkLengths(x,y);
    // compute length of a base vector
    double t2 = tolerance*tolerance;
    // The tolerance is compared squared against squared lengths, so no square roots are needed. A
    // tolerance of 1e-6 gives a threshold of 1e-12.
    double xx = dot(x,x); // a zero vector test
    if( xx<=t2 )
      throw new IllegalArgumentException("Norm of base vector equals to zero ("+Math.sqrt(xx)+")");
    // solve colinearity equation
    double yy = dot(y,y);
    double cs = Math.sqrt(yy/xx);
    double[] cc = StatisticCalculator.scaleAdd(y,-cs,x);
    if( StatisticCalculator.dot(cc,cc)<=t2 ) return cs; 
    // Reuses cc as the output buffer for y + cs*x.
    StatisticCalculator.scaleAdd4(y,cs,x,cc);
    if( StatisticCalculator.dot(cc,cc)<=t2 ) return -cs;
    return Double.NaN;
  }
  
  
  /**
   * Residue non-colinearity estimate.
   */
  public static final double residue2( double[] x, double[] y ) {
    checkLengths(x,y);
    // Plain residual sum of squares with no normalisation, so it grows with n.
    double rss = 0.0;
    for( int i=0; i<x.length; i++ ) {
      double r = x[i]-y[i]; rss += r*r;
    }
    return rss;
  }
  
  
  /**
   * Residue non-colinearity estimate: R{^2} = 1-sum((x[i]-y[i])^2)/sum((y[i]-av)^2), 
   * where av = sum(y)/n.
   */
  public static final double r2( double[] x, double[] y ) {
    checkLengths(x,y);
    // compute an average 
    double av = average(y);
    // generate an estimate
    double rss=0.0, sst=0.0;
    for( int i=0; i<x.length; i++ ) {
      double r = x[i]-y[i]; rss += r*r;
      double s = y[i]-av;   sst += s*s;
    }
    return 1-rss/sst;
  }
  
  
  /**
   * Residue non-colinearity estimate: R{^2}a = 1-(1-R{^2})(n-1)/(n-r),
   * where r is a colinear regression coefficient.
   */
  public static final double r2a( double[] x, double[] y, int r ) {
    checkLengths(x,y);
    // At least two values are needed so that n-1 is positive. r must stay below n to keep the
    // denominator positive. For example, n=10, R²=0.9 and r=2 give 1-0.1*9/8 = 0.8875.
    checkValueCount(x,2);
    int n = x.length;
    // compute an average 
    double av = average(y);
    // generate an estimate
    double rss = 0.0, sst = 0.0;
    for( int i=0; i<n; i++ ) {
      double r0 = x[i]-y[i]; rss += r0*r0;
      double s0 = y[i]-av;   sst += s0*s0;
    }
    return 1-rss*(n-1)/(sst*(n-r));
  }
  
  
  static class StatisticCalculatorTest {
    
    public static void main( String[] args ) {
      double[] pt = new double[1111*3];
      double[] qt = new double[pt.length];
      for( int i=pt.length; --i>=0; ) {
        pt[i] = 1.0d;
        qt[i] = 1.0d;
      }
      // p = [1e16, 1, ..., 1, -1e16] over 3333 elements, so the exact sum is 3331. A plain double
      // sum can lose the ones against 1e16.
      pt[0] = 1e+16;
      pt[pt.length-1] = -pt[0];
      qt[0] = pt[0];
      qt[pt.length-1] = pt[0];
      double s = StatisticCalculator.sum(pt);
      System.out.println("sum(p)="+s);
      double q = StatisticCalculator.sumQ(pt);
      System.out.println("sumQ(p)="+q);
      // With 1e8 at the ends, dot(p,q) is exactly 3331 and dot(p,p) is 2e16 + 3331.
      pt[0] = 1e+8;
      pt[pt.length-1] = -pt[0];
      qt[0] = pt[0];
      qt[pt.length-1] = pt[0];
      double pq = StatisticCalculator.dot(pt,qt);
      System.out.println("dot(p,q)="+pq);
      double pqq = StatisticCalculator.dotQ(pt,qt);
      System.out.println("dotQ(p,q)="+pqq);
      double pp = StatisticCalculator.dot(pt,pt);
      System.out.println("dot(p,p)="+pp);
      double ppq = StatisticCalculator.dotQ(pt,pt);
      System.out.println("dotQ(p,p)="+ppq);
    }
    
  }
  
  
  // argument checks
  
  
  /**
   * Checks that both arrays have the same length.
   */
  protected static final void checkLengths( double[] x, double[] y ) 
      throws IllegalArgumentException {
    if( x.length!=y.length ) 
      throw new IllegalArgumentException("Lengths not equal ("+x.length+", "+y.length+")");
  }
  
  /**
   * Checks that the array has at least <i>count</i> values.
   * @throws IllegalArgumentException if there are fewer values.
   */
  protected static final void checkValueCount( double[] x, int count ) 
      throws IllegalArgumentException {
    if( x.length<count )
      throw new IllegalArgumentException("Incorrect number of values "+x.length+" (minimum "+count+")");
  }
  
  /**
   * Checks that the regression count lies within [min, x.length-1].
   * @throws IllegalArgumentException if the count is out of range.
   */
  protected static final void checkRegressionCount( int min, double[] x, int count ) 
      throws IllegalArgumentException {
    if( count<min || count>=x.length )
      throw new IllegalArgumentException("Incorrect regression count "+count+"(min "+min+", max "+(x.length-1)+")");
  }
    
  
}
