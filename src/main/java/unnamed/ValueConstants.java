/*
 * Names two battle kinds, basic and elo, as boxed IntConstants values.
 */
package unnamed;

public interface ValueConstants {
	Integer basicBattle = IntConstants.INT_1;
	Integer eloBattle = IntConstants.INT_2;
}
