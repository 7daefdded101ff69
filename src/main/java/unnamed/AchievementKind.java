package unnamed;

// kinds of per-truck record: best 400, 800 and 1600 m times, top speed and breakdowns
public final class AchievementKind {
  
  /**
   * defaultValue is used when no record is stored. Index is the position in VALUES and also
   * the toString text.
   */
  public static final AchievementKind KIND_A = new AchievementKind(Integer.MAX_VALUE, 0);
  public static final AchievementKind KIND_B = new AchievementKind(Integer.MAX_VALUE, 1);
  public static final AchievementKind KIND_C = new AchievementKind(Integer.MAX_VALUE, 2);
  public static final AchievementKind KIND_D = new AchievementKind(0, 3);
  public static final AchievementKind KIND_E = new AchievementKind(0, 4);
  
  public static final AchievementKind[] VALUES = {
    KIND_A,
    KIND_B,
    KIND_C,
    KIND_D,
    KIND_E
  };
  
  public final int defaultValue;
  
  private final int index;
  
  private AchievementKind(int defaultValue, int index) {
    this.defaultValue = defaultValue;
    this.index = index;
  }
  
  public String toString() {
    return Integer.toString(index);
  }

  /**
   * Inverse of toString. Out-of-range, non-numeric or null input gives null.
   */
  public static AchievementKind parse(String str) {
    try {
      int idx = Integer.parseInt(str);
      return (idx < 0 || idx >= VALUES.length) ? null : VALUES[idx];
    } catch (Exception ex) {
      return null;
    }
  }
  
}
