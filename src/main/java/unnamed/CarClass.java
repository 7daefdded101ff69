/*
 * Nine stateless CarClass constants that differ only by reference, and KINDS, which holds them in
 * order from KIND_A at index 0 to KIND_I at index 8.
 */
package unnamed;

public final class CarClass {

    public static final CarClass KIND_A = new CarClass();
    public static final CarClass KIND_B = new CarClass();
    public static final CarClass KIND_C = new CarClass();
    public static final CarClass KIND_D = new CarClass();
    public static final CarClass KIND_E = new CarClass();
    public static final CarClass KIND_F = new CarClass();
    public static final CarClass KIND_G = new CarClass();
    public static final CarClass KIND_H = new CarClass();
    public static final CarClass KIND_I = new CarClass();

    /**
     * Declared after the nine constants, so static initialization has already filled them and
     * KINDS holds no nulls.
     */
    public static final CarClass KINDS[] = new CarClass[] {
      KIND_A,
      KIND_B,
      KIND_C,
      KIND_D,
      KIND_E,
      KIND_F,
      KIND_G,
      KIND_H,
      KIND_I
    };

    public CarClass()
    {
    }
}
