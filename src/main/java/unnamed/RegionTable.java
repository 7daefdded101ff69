/*
 * Holds fixed region descriptors and a table from level to timeout. Eight ByteUtil regions are
 * built once from fixed numbers, a RaceLevel, a ten-entry array of string ids and a two-letter
 * code, and every instance lists the same eight in a fixed order. unitName and formatPartType
 * build display text from localized strings in GameApp.strings. timeoutMillis turns a one-based
 * level into a duration from durationsMinutes, converted to milliseconds.
 */
package unnamed;

public class RegionTable {
  private static final short[] ruNameIds = new short[]{498, 499, 500, 501, 502, 503, 504, 505, 506, 507};
  private static final short[] usNameIdsB = new short[]{538, 539, 540, 541, 542, 543, 544, 545, 546, 547};
  private static final short[] usNameIds = new short[]{508, 509, 510, 511, 512, 513, 514, 515, 516, 517};
  private static final short[] zaNameIds = new short[]{548, 549, 550, 551, 552, 553, 554, 555, 556, 557};
  private static final short[] jpNameIds = new short[]{558, 559, 560, 561, 562, 563, 564, 565, 566, 567};
  private static final short[] auNameIds = new short[]{568, 569, 570, 571, 572, 573, 574, 575, 576, 577};
  private static final short[] brNameIds = new short[]{518, 519, 520, 521, 522, 523, 524, 525, 526, 527};
  private static final short[] gbNameIds = new short[]{528, 529, 530, 531, 532, 533, 534, 535, 536, 537};
  /**
   * String ids read by unitName, so valid indices run from 0 to 6.
   */
  private static final short[] unitIds = new short[]{116, 166, 137, 251, 406, 359, 119};
  public static final ByteUtil usRegion = new ByteUtil(1, 2, 222, 289, RaceLevel.LEVEL_1, usNameIds, "US");
  public static final ByteUtil jpRegion = new ByteUtil(2, 7, 689, 271, RaceLevel.LEVEL_2, jpNameIds, "JP");
  public static final ByteUtil brRegion = new ByteUtil(3, 3, 275, 108, RaceLevel.LEVEL_3, brNameIds, "BR");
  public static final ByteUtil auRegion = new ByteUtil(4, 8, 708, 74, RaceLevel.LEVEL_4, auNameIds, "AU");
  public static final ByteUtil ruRegion = new ByteUtil(6, 1, 479, 314, RaceLevel.LEVEL_6, ruNameIds, "RU");
  public static final ByteUtil gbRegion = new ByteUtil(7, 4, 373, 314, RaceLevel.LEVEL_7, gbNameIds, "GB");
  public static final ByteUtil usRegionB = new ByteUtil(9, 5, 116, 269, RaceLevel.LEVEL_9, usNameIdsB, "US");
  public static final ByteUtil zaRegion = new ByteUtil(10, 6, 445, 104, RaceLevel.LEVEL_10, zaNameIds, "ZA");
  /**
   * The same eight shared static descriptors in each instance; usRegion and usRegionB both carry
   * the code US.
   */
  public final ByteUtil[] regions;
  private final int[] durationsMinutes;

  public static String unitName(int index) {
    // The string is upper-cased after lookup, so the result does not depend on the case of the
    // stored text.
    return GameApp.strings.getString(unitIds[index]).toUpperCase();
  }

  public static String formatPartType(UpgradeInfo info) {
    StringBuffer buffer;
    (buffer = new StringBuffer()).append(GameApp.strings.getString((short)382));
    buffer.append(' ');
    // The letter comes from the last decimal digit of the id: id 1234 gives 1234 % 100 = 34, then
    // 34 % 10 = 4, and 65 + 4 is 'E'.
    buffer.append((char)(65 + info.id % 100 % 10));
    return buffer.toString();
  }

  public RegionTable() {
    this.regions = new ByteUtil[]{usRegion, jpRegion, brRegion, auRegion, ruRegion, gbRegion, usRegionB, zaRegion};
    // Indexed by level - 1, so level 1 maps to 1 minute and level 10 to 2880 minutes.
    this.durationsMinutes = new int[]{1, 2, 10, 60, 120, 240, 480, 720, 1440, 2880};
  }

  /**
   * Level 4 gives 60 minutes * 60000 = 3,600,000 ms. When ArrayUtils.isValidIntIndex rejects level
   * - 1, the result is 0. The largest entry gives 172,800,000 ms, which fits in an int.
   */
  public final int timeoutMillis(int level) {
    if(ArrayUtils.isValidIntIndex(this.durationsMinutes, level - 1)) {
      return this.durationsMinutes[level - 1] * 60000;
    }

    return 0;
  }
}
