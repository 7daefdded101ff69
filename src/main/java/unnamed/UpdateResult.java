/*
 * Holds a rating update with rate, deltaRate and an optional validationIndex, read from and
 * written to a Context field by field. read uses the field's count as the field id and its tag as
 * the wire type, the same pairs as the three field constants, and marks each stored field in
 * setFlags. Only setFlags[2] affects behaviour: it decides whether the index is written, printed
 * or compared, and what hasValidationIndex reports.
 */
package unnamed;

public final class UpdateResult implements ChangeListener {
  private static final PlaceholderRecord STRUCT_DESC = new PlaceholderRecord("QuickBattleSetResultResponse");
  private static final PackedValue RATE_FIELD = new PackedValue("rate", (byte) 6, (short)1);
  private static final PackedValue DELTA_RATE_FIELD = new PackedValue("deltaRate", (byte) 6, (short)2);
  private static final PackedValue VALIDATION_INDEX_FIELD = new PackedValue("validationIndex", (byte) 3, (short)3);
  private short rate;
  private short deltaRate;
  private byte validationIndex;
  // which fields have been read; only the validation index is optional
  private boolean[] setFlags = new boolean[3];
  
  public final short getRate() {
    return this.rate;
  }

    public final short getDeltaRate() {
    return this.deltaRate;
  }

    public final byte getValidationIndex() {
    return this.validationIndex;
  }

    public final boolean hasValidationIndex() {
    return this.setFlags[2];
  }

  
    public final boolean equals(Object o) {
    if (o == null) return false;
    if (!(o instanceof UpdateResult)) return false;
    UpdateResult that = (UpdateResult)o;
    if (that == null) return false;
    if (this.rate != that.rate) return false;
    if (this.deltaRate != that.deltaRate) return false;
    // The index counts only when one side has it: then both must have it and agree, so an instance
    // with index 0 differs from one without an index.
    if ((this.setFlags[2] || that.setFlags[2])) {
      if (!this.setFlags[2] || !that.setFlags[2]) return false;
      if (this.validationIndex != that.validationIndex) return false;
    }
    return true;
  }
  
    public final int hashCode() {
    // A constant hash keeps every pair of equal instances on the same hash.
    return 0;
  }

    public final void read(Context context) throws ParseException {
    PackedValue field;
    context.readStructBegin();
    // Reads until the stop field with tag 0. An unknown id, or a known id with the wrong wire
    // type, is skipped so the stream stays aligned.
    while ((field = context.readFieldBegin()).tag != 0) {
      switch (field.count) {
        case 1:
          if (field.tag == 6) {
            this.rate = context.readI16();
            this.setFlags[0] = true;
          } else {
            ProtocolUtil.skipField(context, field.tag);
          }
          break;
        case 2:
          if (field.tag == 6) {
            this.deltaRate = context.readI16();
            this.setFlags[1] = true;
          } else {
            ProtocolUtil.skipField(context, field.tag);
          }
          break;
        case 3:
          if (field.tag == 3) {
            this.validationIndex = context.readByte();
            this.setFlags[2] = true;
          } else {
            ProtocolUtil.skipField(context, field.tag);
          }
          break;
        default:
          ProtocolUtil.skipField(context, field.tag);
      }
    }
  }
  
    public final void write(Context context) throws ReadException {
    context.writeFieldBegin(RATE_FIELD);
    context.writeI16(this.rate);
    context.writeFieldBegin(DELTA_RATE_FIELD);
    context.writeI16(this.deltaRate);
    // Rate and deltaRate are written unconditionally; the index is written only when it was read.
    if (this.setFlags[2]) {
      context.writeFieldBegin(VALIDATION_INDEX_FIELD);
      context.writeByte(this.validationIndex);
    }
    context.writeFieldStop();
  }
  
    public final String toString() {
    StringBuffer buffer = new StringBuffer("QuickBattleSetResultResponse(");
    buffer.append("rate:").append(this.rate);
    buffer.append(", ").append("deltaRate:").append(this.deltaRate);
    if (this.setFlags[2]) buffer.append(", ").append("validationIndex:").append(this.validationIndex);
    buffer.append(")");
    return buffer.toString();
  }
  
}
