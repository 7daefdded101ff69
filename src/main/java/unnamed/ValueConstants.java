package unnamed;

/**
 * Interface fields are implicitly static and final: boxed copies of IntConstants.INT_1 and INT_2.
 */
public interface ValueConstants {
	Integer primaryValue = IntConstants.INT_1;
	Integer secondaryValue = IntConstants.INT_2;
}
