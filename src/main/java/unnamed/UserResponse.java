/*
 * Holds a user record of six optional fields and moves it through a Context protocol. read fills
 * fields from a stream of field headers, and write sends only the fields that are present, then a
 * stop marker. A reference field counts as present when it is non-null, while the boolean
 * mail_exists uses mailExistsSet[0] because a primitive cannot be null. equals, write and toString
 * all follow these presence rules. The constructor sets uid and password to empty strings, so a
 * new object writes those two fields and no others.
 */
package unnamed;

public final class UserResponse implements ChangeListener {

	// Field, variable and Descriptor
	private static final PlaceholderRecord STRUCT_DESC = new PlaceholderRecord("UserResponse");
	/**
	 * Each descriptor holds name, wire type code and field id. The id must match a case in
	 * read and the type code its check there (11 strings, 8 os, 2 mail_exists).
	 */
	private static final PackedValue UID_DESC = new PackedValue("uid", (byte) 11, (short) 1);
	private static final PackedValue PASSWORD_DESC = new PackedValue("password", (byte) 11, (short) 2);
	private static final PackedValue NAME_DESC = new PackedValue("name", (byte) 11, (short) 3);
	private static final PackedValue OS_DESC = new PackedValue("os", (byte) 8, (short) 4);
	private static final PackedValue COUNTRY_DESC = new PackedValue("country", (byte) 11, (short) 5);
	private static final PackedValue MAIL_EXISTS_DESC = new PackedValue("mail_exists", (byte) 2, (short) 6);
	/**
	 * Field[1]:uid
	 */
	private String uid;
	/**
	 * Field[2]:password
	 */
	private String password;
	/**
	 * Field[3]:User name
	 */
	private String name;
	/**
	 * Field[4]:Operating System
	 */
	private Phase os;
	/**
	 * Field[5]:Country
	 */
	private String country;
	/**
	 * Field[6]:mail exists
	 */
	private boolean mailExists;
	/**
	 * Single presence flag for mailExists. Only read sets it, so mail_exists is written only after
	 * it has been read.
	 */
	private boolean[] mailExistsSet = new boolean[1];

	// Constructor
	public UserResponse() {
		this.uid = "";
		this.password = "";
	}

	// Method: Access to field uid
	public final String getUid() {
		return this.uid;
	}

	private boolean isUidSet() {
		return (this.uid != null);
	}

	// Method: Access to field password
	public final String getPassword() {
		return this.password;
	}

	private boolean isPasswordSet() {
		return (this.password != null);
	}

	// Method: Access to field name
	public final String getName() {
		return this.name;
	}

	private boolean isNameSet() {
		return (this.name != null);
	}

	private boolean isOsSet() {
		return (this.os != null);
	}

	// Method: Access to field country
	public final String getCountry() {
		return this.country;
	}

	private boolean isCountrySet() {
		return (this.country != null);
	}

	// Method: Comparison of this and target for the given object
	public final boolean equals(Object target) {
		if (target == null) {
			return false;
		}

		if ((target instanceof UserResponse)) {
			UserResponse that = (UserResponse) target;
			if (that == null) {
				return false;
			}
			boolean thisSet;
			boolean thatSet;
			// When the two flags differ, one of them is true, so this returns false exactly when
			// only one side has the field.
			if (((thisSet = this.isUidSet()) != (thatSet = that.isUidSet())) && (thisSet || thatSet)) {
				return false;
			}
			if (thisSet && thatSet) {
				if (!this.uid.equals(that.uid)) {
					return false;
				}
			}
			if (((thisSet = this.isPasswordSet()) != (thatSet = that.isPasswordSet())) && (thisSet || thatSet)) {
				return false;
			}
			if (thisSet && thatSet) {
				if (!this.password.equals(that.password)) {
					return false;
				}
			}
			if (((thisSet = this.isNameSet()) != (thatSet = that.isNameSet())) && (thisSet || thatSet)) {
				return false;
			}
			if (thisSet && thatSet) {
				if (!this.name.equals(that.name)) {
					return false;
				}
			}
			if (((thisSet = this.isOsSet()) != (thatSet = that.isOsSet())) && (thisSet || thatSet)) {
				return false;
			}
			if (thisSet && thatSet) {
				if (!this.os.equals(that.os)) {
					return false;
				}
			}
			if (((thisSet = this.isCountrySet()) != (thatSet = that.isCountrySet())) && (thisSet || thatSet)) {
				return false;
			}
			if (thisSet && thatSet) {
				if (!this.country.equals(that.country)) {
					return false;
				}
			}
			// mail_exists matches only when neither side has it, or both have it with the same
			// value.
			if (this.mailExistsSet[0] || that.mailExistsSet[0]) {
				if (!this.mailExistsSet[0] || !that.mailExistsSet[0]) {
					return false;
				}
				if (this.mailExists != that.mailExists) {
					return false;
				}
			}
			return true;
		}

		return false;
	}

	// Method: Hash value generation
	public final int hashCode() {
		return 0;
	}

	// Method: Reading data using the given protocol
	public final void read(Context protocol) throws ParseException {
		protocol.readStructBegin();
		do {
			PackedValue field;
			if ((field = protocol.readFieldBegin()).tag == 0) {
				break;
			}
			switch (field.count) {
			case 1:
				if (field.tag == 11) {
					this.uid = protocol.readString();
				} else {
					ProtocolUtil.skipField(protocol, field.tag);
				}
				break;
			case 2:
				if (field.tag == 11) {
					this.password = protocol.readString();
				} else {
					ProtocolUtil.skipField(protocol, field.tag);
				}
				break;
			case 3:
				if (field.tag == 11) {
					this.name = protocol.readString();
				} else {
					ProtocolUtil.skipField(protocol, field.tag);
				}
				break;
			case 4:
				if (field.tag == 8) {
					// os travels as an i32 through Phase.fromValue. write sends getValue()
					// back the same way.
					this.os = Phase.fromValue(protocol.readI32());
				} else {
					ProtocolUtil.skipField(protocol, field.tag);
				}
				break;
			case 5:
				if (field.tag == 11) {
					this.country = protocol.readString();
				} else {
					ProtocolUtil.skipField(protocol, field.tag);
				}
				break;
			case 6:
				if (field.tag == 2) {
					this.mailExists = protocol.readBool();
					// Marks presence so write, equals and toString include the field.
					this.mailExistsSet[0] = true;
				} else {
					ProtocolUtil.skipField(protocol, field.tag);
				}
				break;
			default:
				ProtocolUtil.skipField(protocol, field.tag);
				break;
			}
		} while (true);
	}

	// Method: Saving field contents using the given protocol
	public final void write(Context protocol) throws ParseException {
		if (this.uid != null) {
			protocol.writeFieldBegin(UID_DESC);
			protocol.writeString(this.uid);
		}
		if (this.password != null) {
			protocol.writeFieldBegin(PASSWORD_DESC);
			protocol.writeString(this.password);
		}
		if (this.name != null) {
			protocol.writeFieldBegin(NAME_DESC);
			protocol.writeString(this.name);
		}
		if (this.os != null) {
			protocol.writeFieldBegin(OS_DESC);
			protocol.writeI32(this.os.getValue());
		}
		if (this.country != null) {
			protocol.writeFieldBegin(COUNTRY_DESC);
			protocol.writeString(this.country);
		}
		if (this.mailExistsSet[0]) {
			protocol.writeFieldBegin(MAIL_EXISTS_DESC);
			protocol.writeBool(this.mailExists);
		}
		protocol.writeFieldStop();
	}

	// Method: String representation of the content
	public final String toString() {
		StringBuffer stringbuffer;
		(stringbuffer = new StringBuffer("UserResponse(")).append("uid:");
		if (this.uid == null) {
			stringbuffer.append("null");
		} else {
			stringbuffer.append(this.uid);
		}
		stringbuffer.append(", ");
		stringbuffer.append("password:");
		if (this.password == null) {
			stringbuffer.append("null");
		} else {
			stringbuffer.append(this.password);
		}
		stringbuffer.append(", ");
		stringbuffer.append("name:");
		if (this.name == null) {
			stringbuffer.append("null");
		} else {
			stringbuffer.append(this.name);
		}
		stringbuffer.append(", ");
		stringbuffer.append("os:");
		if (this.os == null) {
			stringbuffer.append("null");
		} else {
			stringbuffer.append(this.os);
		}
		stringbuffer.append(", ");
		stringbuffer.append("country:");
		if (this.country == null) {
			stringbuffer.append("null");
		} else {
			stringbuffer.append(this.country);
		}
		if (this.mailExistsSet[0]) {
			stringbuffer.append(", ");
			stringbuffer.append("mail_exists:");
			stringbuffer.append(this.mailExists);
		}
		stringbuffer.append(")");
		return stringbuffer.toString();
	}
}
