/*
 * Names the boxed IntConstants values one, two and three.
 */
package unnamed;

public interface SizeConstants {
	Integer valueOne = IntConstants.INT_1;
	Integer valueTwo = IntConstants.INT_2;
	Integer valueThree = IntConstants.INT_3;
}
