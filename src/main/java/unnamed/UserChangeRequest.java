/*
 * Record with five optional string fields, read from and written to a Context protocol one field
 * at a time. Each field has a static PackedValue descriptor whose byte is the type tag that read
 * checks for (11) and whose short is the field id, 1 to 5. write emits only non-null fields,
 * followed by a field stop. read loops over field headers until tag 0, stores tag-11 strings by id
 * and skips anything else through ProtocolUtil. equals compares the fields one by one, and
 * toString always prints the password but the other fields only when set.
 */
package unnamed;

public final class UserChangeRequest implements ChangeListener {
  private static final PlaceholderRecord structDesc = new PlaceholderRecord("UserChangeRequest");
  private static final PackedValue passwordField = new PackedValue("password", (byte)11, (short)1);
  private static final PackedValue nameField = new PackedValue("name", (byte)11, (short)2);
  private static final PackedValue mailField = new PackedValue("mail", (byte)11, (short)3);
  private static final PackedValue pinField = new PackedValue("pin", (byte)11, (short)4);
  private static final PackedValue fbIdField = new PackedValue("fb_id", (byte)11, (short)5);
  /**
   * A null field means absent; it is left out of write and out of toString, except for the
   * password.
   */
  private String password;
  private String name;
  private String mail;
  private String pin;
  private String fbId;

  public UserChangeRequest() {
  }

  public UserChangeRequest(String password) {
    this();
    this.password = password;
  }

  /**
   * Presence means non-null, so an empty string still counts as set.
   */
  private boolean hasPassword() {
    if(this.password != null) {
      return true;
    }
    return false;
  }

  public final void setName(String name) {
    this.name = name;
  }

  private boolean hasName() {
    if(this.name != null) {
      return true;
    }
    return false;
  }

  private boolean hasMail() {
    if(this.mail != null) {
      return true;
    }
    return false;
  }

  private boolean hasPin() {
    if(this.pin != null) {
      return true;
    }
    return false;
  }

  private boolean hasFbId() {
    if(this.fbId != null) {
      return true;
    }
    return false;
  }

  /**
   * Each field must be present in both objects or absent in both, and equal when present. For
   * example, name "a" against a null name returns false, while both null passes.
   */
  public final boolean equals(Object other) {
    if(other == null) {
      return false;
    }
    if(other instanceof UserChangeRequest) {
      UserChangeRequest that = (UserChangeRequest)other;
      if(that == null) {
        return false;
      } else {
        boolean selfHas;
        boolean thatHas;
        selfHas = this.hasPassword();
        thatHas = that.hasPassword();
        if(selfHas || thatHas) {
          if(!selfHas || !thatHas) {
            return false;
          }

          if(!this.password.equals(that.password)) {
            return false;
          }
        }

        selfHas = this.hasName();
        thatHas = that.hasName();
        if(selfHas || thatHas) {
          if(!selfHas || !thatHas) {
            return false;
          }

          if(!this.name.equals(that.name)) {
            return false;
          }
        }

        selfHas = this.hasMail();
        thatHas = that.hasMail();
        if(selfHas || thatHas) {
          if(!selfHas || !thatHas) {
            return false;
          }

          if(!this.mail.equals(that.mail)) {
            return false;
          }
        }

        selfHas = this.hasPin();
        thatHas = that.hasPin();
        if(selfHas || thatHas) {
          if(!selfHas || !thatHas) {
            return false;
          }

          if(!this.pin.equals(that.pin)) {
            return false;
          }
        }

        selfHas = this.hasFbId();
        thatHas = that.hasFbId();
        if(selfHas || thatHas) {
          if(!selfHas || !thatHas) {
            return false;
          }

          if(!this.fbId.equals(that.fbId)) {
            return false;
          }
        }

        return true;
      }
    } else {
      return false;
    }
  }

  public final int hashCode() {
    // Every instance hashes to 0, which stays consistent with equals.
    return 0;
  }

  /**
   * Fields may arrive in any order, and an id seen twice keeps its last value. Fields missing from
   * the stream keep their current values, because nothing is reset first.
   */
  public final void read(Context protocol) throws ParseException {
    protocol.readStructBegin();

    while(true) {
      PackedValue field;
      // Tag 0 marks the stop field that writeFieldStop emits and ends the loop.
      if((field = protocol.readFieldBegin()).tag == 0) {
        return;
      }

      // count carries the field id. A known id with an unexpected type is skipped, not rejected.
      switch(field.count) {
      case 1:
        if(field.tag == 11) {
          this.password = protocol.readString();
        } else {
          ProtocolUtil.skipField(protocol, field.tag);
        }
        break;
      case 2:
        if(field.tag == 11) {
          this.name = protocol.readString();
        } else {
          ProtocolUtil.skipField(protocol, field.tag);
        }
        break;
      case 3:
        if(field.tag == 11) {
          this.mail = protocol.readString();
        } else {
          ProtocolUtil.skipField(protocol, field.tag);
        }
        break;
      case 4:
        if(field.tag == 11) {
          this.pin = protocol.readString();
        } else {
          ProtocolUtil.skipField(protocol, field.tag);
        }
        break;
      case 5:
        if(field.tag == 11) {
          this.fbId = protocol.readString();
        } else {
          ProtocolUtil.skipField(protocol, field.tag);
        }
        break;
      // Unknown ids are skipped, so streams with extra fields still parse.
      default:
        ProtocolUtil.skipField(protocol, field.tag);
      }
    }
  }

  /**
   * Fields are written in id order 1 to 5, and a null field is omitted entirely.
   */
  public final void write(Context protocol) throws ParseException {
    if(this.password != null) {
      protocol.writeFieldBegin(passwordField);
      protocol.writeString(this.password);
    }

    if(this.name != null && this.hasName()) {
      protocol.writeFieldBegin(nameField);
      protocol.writeString(this.name);
    }

    if(this.mail != null && this.hasMail()) {
      protocol.writeFieldBegin(mailField);
      protocol.writeString(this.mail);
    }

    if(this.pin != null && this.hasPin()) {
      protocol.writeFieldBegin(pinField);
      protocol.writeString(this.pin);
    }

    if(this.fbId != null && this.hasFbId()) {
      protocol.writeFieldBegin(fbIdField);
      protocol.writeString(this.fbId);
    }

    protocol.writeFieldStop();
  }

  /**
   * A missing password prints as password:null, while other missing fields are left out. For
   * example, password "p" with name "n" gives UserChangeRequest(password:p, name:n).
   */
  public final String toString() {
    StringBuffer buffer;
    (buffer = new StringBuffer("UserChangeRequest(")).append("password:");
    if(this.password == null) {
      buffer.append("null");
    } else {
      buffer.append(this.password);
    }

    if(this.hasName()) {
      buffer.append(", ");
      buffer.append("name:");
      if(this.name == null) {
        buffer.append("null");
      } else {
        buffer.append(this.name);
      }
    }

    if(this.hasMail()) {
      buffer.append(", ");
      buffer.append("mail:");
      if(this.mail == null) {
        buffer.append("null");
      } else {
        buffer.append(this.mail);
      }
    }

    if(this.hasPin()) {
      buffer.append(", ");
      buffer.append("pin:");
      if(this.pin == null) {
        buffer.append("null");
      } else {
        buffer.append(this.pin);
      }
    }

    if(this.hasFbId()) {
      buffer.append(", ");
      buffer.append("fb_id:");
      if(this.fbId == null) {
        buffer.append("null");
      } else {
        buffer.append(this.fbId);
      }
    }

    buffer.append(")");
    return buffer.toString();
  }
}
