/*
 * Holds a response of six optional fields and reads and writes it through a Context, field by
 * field. The five numeric and boolean fields record whether they were set in presence, where index
 * 0 to 4 stands for field ids 1 to 5; add_prizes counts as set when it is non-null. read fills
 * fields and flags from the input, and write emits only the set fields in id order. equals and
 * toString consider only set fields, so a value that was never read compares equal to another
 * empty one.
 */
package unnamed;

public final class UserCommandsResponse
        implements ChangeListener
{
    private static final PlaceholderRecord STRUCT_DESC = new PlaceholderRecord("UserCommandsResponse");
    /**
     * The byte and short of each descriptor match the type code and field id that read expects for
     * the same field, for example 8 and 1 for add_credits.
     */
    private static final PackedValue ADD_CREDITS_FIELD = new PackedValue("add_credits", (byte) 8, (short) 1);
    private static final PackedValue ADD_NUTS_FIELD = new PackedValue("add_nuts", (byte) 8, (short) 2);
    private static final PackedValue ADD_TICKETS_FIELD = new PackedValue("add_tickets", (byte) 8, (short) 3);
    private static final PackedValue UPDATE_USER_FIELD = new PackedValue("update_user", (byte) 2, (short) 4);
    private static final PackedValue ADD_NITROUS_FIELD = new PackedValue("add_nitrous", (byte) 8, (short) 5);
    private static final PackedValue ADD_PRIZES_FIELD = new PackedValue("add_prizes", (byte) 11, (short) 6);
    /**
     * The values of the five flagged fields stay 0 or false until read sets them.
     */
    private int addCredits;
    private int addNuts;
    private int addTickets;
    private boolean updateUser;
    private int addNitrous;
    private String addPrizes;
    /**
     * presence[2] records add_tickets, which equals, write and toString still use.
     */
    private boolean[] presence = new boolean[5];

    public final int getAddCredits()
    {
        return addCredits;
    }

    /**
     * This flag is the only way to tell a read 0 from an absent field, since getAddCredits returns
     * 0 in both cases.
     */
    public final boolean hasAddCredits()
    {
        return presence[0];
    }

    public final int getAddNuts()
    {
        return addNuts;
    }

    public final boolean hasAddNuts()
    {
        return presence[1];
    }

    public final boolean getUpdateUser()
    {
        return updateUser;
    }

    public final boolean hasUpdateUser()
    {
        return presence[3];
    }

    public final int getAddNitrous()
    {
        return addNitrous;
    }

    public final boolean hasAddNitrous()
    {
        return presence[4];
    }

    public final String getAddPrizes()
    {
        return addPrizes;
    }

    /**
     * Presence of add_prizes is a null test, so an empty string still counts as set.
     */
    public final boolean hasAddPrizes()
    {
        if (addPrizes != null) {
            return true;
        }
        return false;
    }

    /**
     * Each field matches when both sides lack it, or when both have it with equal values.
     */
    public final boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if ((obj instanceof UserCommandsResponse)) {
            UserCommandsResponse other = (UserCommandsResponse) obj;
            if (other == null) {
                return false;
            }
            // Field 1 comes first: if only one side has it set, equals fails at once, before any
            // value is compared.
            boolean thisSet = this.presence[0];
            boolean otherSet = other.presence[0];
            if ((thisSet) || (otherSet)) {
                if ((!thisSet) || (!otherSet)) {
                    return false;
                }
                if (this.addCredits != other.addCredits) {
                    return false;
                }
            }
            thisSet = this.presence[1];
            otherSet = other.presence[1];
            if ((thisSet) || (otherSet)) {
                if ((!thisSet) || (!otherSet)) {
                    return false;
                }
                if (this.addNuts != other.addNuts) {
                    return false;
                }
            }
            thisSet = this.presence[2];
            otherSet = other.presence[2];
            if ((thisSet) || (otherSet)) {
                if ((!thisSet) || (!otherSet)) {
                    return false;
                }
                if (this.addTickets != other.addTickets) {
                    return false;
                }
            }
            thisSet = this.presence[3];
            otherSet = other.presence[3];
            if ((thisSet) || (otherSet)) {
                if ((!thisSet) || (!otherSet)) {
                    return false;
                }
                if (this.updateUser != other.updateUser) {
                    return false;
                }
            }
            thisSet = this.presence[4];
            otherSet = other.presence[4];
            if ((thisSet) || (otherSet)) {
                if ((!thisSet) || (!otherSet)) {
                    return false;
                }
                if (this.addNitrous != other.addNitrous) {
                    return false;
                }
            }
            // add_prizes uses hasAddPrizes instead of a flag, so two non-null strings are compared
            // with String.equals.
            thisSet = this.hasAddPrizes();
            otherSet = other.hasAddPrizes();
            if ((thisSet) || (otherSet)) {
                if ((!thisSet) || (!otherSet)) {
                    return false;
                }
                if (!this.addPrizes.equals(other.addPrizes)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * A constant 0 keeps equal objects on equal hashes, since equals may ignore stored values.
     */
    public final int hashCode() {
        return 0;
    }

    /**
     * Fields missing from the input keep their earlier values and flags, because read never clears
     * them; a repeated field id overwrites the earlier value.
     */
    public final void read(Context protocol)
            throws ParseException
    {
        protocol.readStructBegin();
        for (;;)
        {
            PackedValue field;
            // A field whose tag is 0 ends the struct.
            if ((field = protocol.readFieldBegin()).tag == 0) {
                break;
            }
            // count carries the field id and tag the type code; a known id with the wrong type is
            // skipped like an unknown id instead of failing.
            switch (field.count)
            {
                case 1:
                    if (field.tag == 8)
                    {
                        addCredits = protocol.readI32();
                        // Setting the flag together with the value is what lets write, equals and
                        // toString see the field.
                        presence[0] = true;
                    }
                    else
                    {
                        ProtocolUtil.skipField(protocol, field.tag);
                    }
                    break;
                case 2:
                    if (field.tag == 8)
                    {
                        addNuts = protocol.readI32();
                        presence[1] = true;
                    }
                    else
                    {
                        ProtocolUtil.skipField(protocol, field.tag);
                    }
                    break;
                case 3:
                    if (field.tag == 8)
                    {
                        addTickets = protocol.readI32();
                        presence[2] = true;
                    }
                    else
                    {
                        ProtocolUtil.skipField(protocol, field.tag);
                    }
                    break;
                case 4:
                    if (field.tag == 2)
                    {
                        updateUser = protocol.readBool();
                        presence[3] = true;
                    }
                    else
                    {
                        ProtocolUtil.skipField(protocol, field.tag);
                    }
                    break;
                case 5:
                    if (field.tag == 8)
                    {
                        addNitrous = protocol.readI32();
                        presence[4] = true;
                    }
                    else
                    {
                        ProtocolUtil.skipField(protocol, field.tag);
                    }
                    break;
                case 6:
                    if (field.tag == 11) {
                        // add_prizes has no presence flag; storing a non-null string is what marks
                        // it set.
                        addPrizes = protocol.readString();
                    } else {
                        ProtocolUtil.skipField(protocol, field.tag);
                    }
                    break;
                // Unknown ids are skipped by their type code, so fields this class does not know
                // do not break parsing.
                default:
                    ProtocolUtil.skipField(protocol, field.tag);
            }
        }
    }

    /**
     * Writes the set fields in id order 1 to 6, then calls writeFieldStop; fields that are not set
     * leave nothing in the output.
     */
    public final void write(Context protocol)
            throws ParseException
    {
        if (presence[0])
        {
            protocol.writeFieldBegin(ADD_CREDITS_FIELD);
            protocol.writeI32(addCredits);
        }
        if (presence[1])
        {
            protocol.writeFieldBegin(ADD_NUTS_FIELD);
            protocol.writeI32(addNuts);
        }
        if (presence[2])
        {
            protocol.writeFieldBegin(ADD_TICKETS_FIELD);
            protocol.writeI32(addTickets);
        }
        if (presence[3])
        {
            protocol.writeFieldBegin(UPDATE_USER_FIELD);
            protocol.writeBool(updateUser);
        }
        if (presence[4])
        {
            protocol.writeFieldBegin(ADD_NITROUS_FIELD);
            protocol.writeI32(addNitrous);
        }
        if ((addPrizes != null) &&
                (hasAddPrizes()))
        {
            protocol.writeFieldBegin(ADD_PRIZES_FIELD);
            protocol.writeString(addPrizes);
        }
        protocol.writeFieldStop();
    }

    /**
     * Lists only the set fields by their wire names; for example, credits 5 and nitrous 2 give
     * UserCommandsResponse(add_credits:5, add_nitrous:2), and an empty value gives
     * UserCommandsResponse().
     */
    public final String toString() {
        StringBuffer buffer = new StringBuffer("UserCommandsResponse(");
        // i stays 1 until the first field is written, so the separator goes only between fields.
        int i = 1;
        if (presence[0])
        {
            buffer.append("add_credits:");
            buffer.append(addCredits);
            i = 0;
        }
        if (presence[1])
        {
            if (i == 0) {
                buffer.append(", ");
            }
            buffer.append("add_nuts:");
            buffer.append(addNuts);
            i = 0;
        }
        if (presence[2])
        {
            if (i == 0) {
                buffer.append(", ");
            }
            buffer.append("add_tickets:");
            buffer.append(addTickets);
            i = 0;
        }
        if (presence[3])
        {
            if (i == 0) {
                buffer.append(", ");
            }
            buffer.append("update_user:");
            buffer.append(updateUser);
            i = 0;
        }
        if (presence[4])
        {
            if (i == 0) {
                buffer.append(", ");
            }
            buffer.append("add_nitrous:");
            buffer.append(addNitrous);
            i = 0;
        }
        if (hasAddPrizes())
        {
            if (i == 0) {
                buffer.append(", ");
            }
            buffer.append("add_prizes:");
            if (addPrizes == null) {
                buffer.append("null");
            } else {
                buffer.append(addPrizes);
            }
        }
        buffer.append(")");
        return buffer.toString();
    }
}
