/*
 * Holds one battle response message of five optional fields and converts it to and from a
 * field-by-field stream through a Context. read loops over incoming fields, matches each field id
 * and tag against the constants, and skips anything it does not recognise. write emits only the
 * non-null fields in id order and then a stop marker. A null field counts as absent everywhere:
 * equals treats a field absent on both sides as matching, and toString always prints battleType
 * and race but prints name, uid and country only when they are set.
 */
package unnamed;

/**
 * Battle response message: battle type, race data, name, uid and country.
 */
public final class BattleResponse implements ChangeListener {

  /**
   * Field ids 1 to 5 and their tags must match the cases in read. battleType uses tag 8 and
   * the other fields use tag 11.
   */
  private static final PlaceholderRecord STRUCT_DESC = new PlaceholderRecord("BattleResponse");
  private static final PackedValue BATTLE_TYPE_FIELD = new PackedValue("battleType", (byte)8, (short)1);
  private static final PackedValue RACE_FIELD = new PackedValue("race", (byte)11, (short)2);
  private static final PackedValue NAME_FIELD = new PackedValue("name", (byte)11, (short)3);
  private static final PackedValue UID_FIELD = new PackedValue("uid", (byte)11, (short)4);
  private static final PackedValue COUNTRY_FIELD = new PackedValue("country", (byte)11, (short)5);
  
  /**
   * battleType goes over the wire as an int and is rebuilt with PriorityLevel.fromValue; within
   * this class only read assigns these fields.
   */
  private PriorityLevel battleType;
  private byte[] race;
  private String name;
  private String uid;
  private String country;

  private boolean isBattleTypeSet() {
    return this.battleType != null;
  }
  
  public byte[] getRace() {
    return this.race;
  }

  private boolean isRaceSet() {
    return this.race != null;
  }

  public String getName() {
    return this.name;
  }

  public boolean isNameSet() {
    return this.name != null;
  }

  public String getUid() {
    return this.uid;
  }

  public boolean isUidSet() {
    return this.uid != null;
  }

  public String getCountry() {
    return this.country;
  }

  public boolean isCountrySet() {
    return this.country != null;
  }

  /**
   * Compares field by field: a field present on one side and absent on the other makes the objects
   * unequal, while a field absent on both sides is passed over. race is compared by content
   * through ByteUtil.compareBytes and counts as equal when that returns 0, so two distinct arrays
   * holding the same bytes still match.
   */
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    } else if (obj instanceof BattleResponse) {
      BattleResponse that = (BattleResponse)obj;
      if (that == null) {
        return false;
      }

      boolean this_present_battleType = this.isBattleTypeSet();
      boolean that_present_battleType = that.isBattleTypeSet();
      if (this_present_battleType || that_present_battleType) {
        if (!(this_present_battleType && that_present_battleType)) {
          return false;
        }
        if (!this.battleType.equals(that.battleType)) {
          return false;
        }
      }

      boolean this_present_race = this.isRaceSet();
      boolean that_present_race = that.isRaceSet();
      if (this_present_race || that_present_race) {
        if (!(this_present_race && that_present_race)) {
          return false;
        }
        if (ByteUtil.compareBytes(this.race, that.race) != 0) {
          return false;
        }
      }

      boolean this_present_name = this.isNameSet();
      boolean that_present_name = that.isNameSet();
      if (this_present_name || that_present_name) {
        if (!(this_present_name && that_present_name)) {
          return false;
        }
        if (!this.name.equals(that.name)) {
          return false;
        }
      }

      boolean this_present_uid = this.isUidSet();
      boolean that_present_uid = that.isUidSet();
      if (this_present_uid || that_present_uid) {
        if (!(this_present_uid && that_present_uid)) {
          return false;
        }
        if (!this.uid.equals(that.uid)) {
          return false;
        }
      }

      boolean this_present_country = this.isCountrySet();
      boolean that_present_country = that.isCountrySet();
      if (this_present_country || that_present_country) {
        if (!(this_present_country && that_present_country)) {
          return false;
        }
        if (!this.country.equals(that.country)) {
          return false;
        }
      }

      return true;
    } else {
      return false;
    }
  }

  /**
   * A constant result keeps hashCode consistent with equals for any pair of instances.
   */
  public int hashCode() {
    return 0;
  }

  /**
   * Reads fields until one arrives with tag 0. The field's count holds its id, and a known id is
   * read only when its tag also matches (8 for battleType, 11 for the rest). Otherwise the value
   * is passed to ProtocolUtil.skipField so the stream stays aligned for the next field. A field
   * sent twice overwrites the earlier value, and fields never sent keep whatever value the object
   * already had.
   */
  public void read(Context context) throws ParseException {
    PackedValue field;
    context.readStructBegin();
    while ((field = context.readFieldBegin()).tag != 0) {
      switch (field.count) {
        case 1:
          if (field.tag == 8) {
            this.battleType = PriorityLevel.fromValue(context.readI32());
          } else {
            ProtocolUtil.skipField(context, field.tag);
          } 
          break;
        case 2:
          if (field.tag == 11) {
            this.race = context.readBinary();
          } else {
            ProtocolUtil.skipField(context, field.tag);
          } 
          break;
        case 3:
          if (field.tag == 11) {
            this.name = context.readString();
          } else {
            ProtocolUtil.skipField(context, field.tag);
          } 
          break;
        case 4:
          if (field.tag == 11) {
            this.uid = context.readString();
          } else {
            ProtocolUtil.skipField(context, field.tag);
          } 
          break;
        case 5:
          if (field.tag == 11) {
            this.country = context.readString();
          } else {
            ProtocolUtil.skipField(context, field.tag);
          } 
          break;
        default:
          ProtocolUtil.skipField(context, field.tag);
      } 
    } 
  }

  /**
   * Null fields are left out entirely, so a reader on the other side never assigns them.
   */
  public void write(Context context) throws ParseException {
    if (this.battleType != null) {
      context.writeFieldBegin(BATTLE_TYPE_FIELD);
      context.writeI32(this.battleType.getValue());
    } 
    if (this.race != null) {
      context.writeFieldBegin(RACE_FIELD);
      context.writeBinary(this.race);
    } 
    // The isNameSet checks repeat the null test, so each string field is written exactly when it
    // is non-null.
    if (this.name != null && this.isNameSet()) {
      context.writeFieldBegin(NAME_FIELD);
      context.writeString(this.name);
    } 
    if (this.uid != null && this.isUidSet()) {
      context.writeFieldBegin(UID_FIELD);
      context.writeString(this.uid);
    } 
    if (this.country != null && this.isCountrySet()) {
      context.writeFieldBegin(COUNTRY_FIELD);
      context.writeString(this.country);
    } 
    context.writeFieldStop();
  }

  /**
   * For an object with no fields set the result is BattleResponse(battleType:null, race:null).
   * battleType and race are printed even when null, race as hex through ByteUtil.appendHex, while
   * the three string fields are appended with a leading separator only when set.
   */
  public String toString() {
    StringBuffer builder = new StringBuffer("BattleResponse(");
    boolean first = true;

    builder.append("battleType:");
    if (this.battleType == null) {
      builder.append("null");
    } else {
      builder.append(this.battleType);
    } 
    first = false;
    if (!first) {
      builder.append(", ");
    }
    builder.append("race:");
    if (this.race == null) {
      builder.append("null");
    } else {
      ByteUtil.appendHex(this.race, builder);
    } 
    first = false;
    if (this.isNameSet()) {
      if (!first) {
        builder.append(", ");
      }
      builder.append("name:");
      if (this.name == null) {
        builder.append("null");
      } else {
        builder.append(this.name);
      } 
      first = false;
    }
    if (this.isUidSet()) {
      if (!first) {
        builder.append(", ");
      }
      builder.append("uid:");
      if (this.uid == null) {
        builder.append("null");
      } else {
        builder.append(this.uid);
      } 
      first = false;
    }
    if (this.isCountrySet()) {
      if (!first) {
        builder.append(", ");
      }
      builder.append("country:");
      if (this.country == null) {
        builder.append("null");
      } else {
        builder.append(this.country);
      } 
      first = false;
    }
    builder.append(")");
    return builder.toString();
  }

}
