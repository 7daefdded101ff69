/*
 * Final BaseApi subclass whose only member is a static initializer.
 */
package unnamed;

public final class Defaults extends BaseApi {

    static {
        int[] values = {36, 34, 35};
    }

}
