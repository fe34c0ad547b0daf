/*
 * Collects protobuf fields that a message does not recognise. getUnknownFields gives a message its
 * own mutable UnknownFieldSet, replacing the shared default instance the first time it is needed.
 * mergeField reads the value for the reader's current tag according to its wire type and adds it
 * under a tag rebuilt from the field number and type. Groups are read recursively into a nested
 * set until their end-group tag.
 */
package unnamed;

public final class UnknownFieldUtil {
    public static UnknownFieldSet getUnknownFields(Object obj) {
        ProtoMessage message = (ProtoMessage) obj;
        UnknownFieldSet unknownFields = message.unknownFields;
        // The default instance is shared, so it is replaced with a new empty mutable set of
        // capacity 8 before any field is added.
        if (unknownFields == UnknownFieldSet.defaultInstance) {
            unknownFields = new UnknownFieldSet(0, new int[8], new Object[8], true);
            message.unknownFields = unknownFields;
        }
        return unknownFields;
    }

    public static boolean mergeField(int depth, FieldReader reader, Object unknownFields) throws InvalidProtocolBufferException {
        UnknownFieldSet group;
        CodedInput input = reader.input;
        int fixed32;
        long fixed64;
        ByteString bytes;
        int tag = reader.tag;
        // The low 3 bits of a tag are the wire type and the rest is the field number: tag 26 is
        // field 3 with wire type 2 (length-delimited).
        int fieldNumber = tag >>> 3;
        switch (tag & 7) {
            case 0:
                reader.checkWireType(0);
                long varint = input.readVarint64();
                ((UnknownFieldSet) unknownFields).addField(fieldNumber << 3, varint);
                return true;
            case 1:
                reader.checkWireType(1);
                fixed64 = input.readFixed64();
                ((UnknownFieldSet) unknownFields).addField(fieldNumber << 3 | 1, fixed64);
                return true;
            case 2:
                // A length-delimited value is read whole as bytes through the reader, with no
                // separate checkWireType call.
                bytes = reader.readBytes();
                ((UnknownFieldSet) unknownFields).addField(fieldNumber << 3 | 2, bytes);
                return true;
            case 3:
                group = new UnknownFieldSet(0, new int[8], new Object[8], true);
                // The matching end tag keeps the field number with wire type 4: field 3 expects
                // tag 28.
                int endGroupTag = (fieldNumber << 3) | 4;
                int nestedDepth = depth + 1;
                // Nesting is capped at 100 levels, which bounds the recursion on deeply nested
                // groups.
                if (nestedDepth < 100) {
                    while (true) {
                        // Reading continues until peekTag returns Integer.MAX_VALUE or a nested
                        // call reports an end-group tag by returning false.
                        if (reader.peekTag() != Integer.MAX_VALUE) {
                            if (!mergeField(nestedDepth, reader, group)) {
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                    // After the loop, reader.tag must be this group's own end tag; any other tag
                    // throws.
                    if (endGroupTag != reader.tag) {
                        throw new InvalidProtocolBufferException("Protocol message end-group tag did not match expected tag.");
                    }
                    // The nested set is made immutable before it is stored in the enclosing set.
                    if (group.isMutable) {
                        group.isMutable = false;
                    }
                    ((UnknownFieldSet) unknownFields).addField(fieldNumber << 3 | 3, group);
                    return true;
                }
                throw new InvalidProtocolBufferException("Protocol message had too many levels of nesting.  May be malicious.  Use setRecursionLimit() to increase the recursion depth limit.");
            case 4:
                // An end-group tag returns false, which stops the enclosing group loop and leaves
                // the tag in reader.tag for its check.
                return false;
            case 5:
                reader.checkWireType(5);
                fixed32 = input.readFixed32();
                ((UnknownFieldSet) unknownFields).addField(fieldNumber << 3 | 5, fixed32);
                return true;
            default:
                // Wire types 6 and 7 are not defined and are rejected.
                throw InvalidProtocolBufferException.invalidWireType();
        }
    }
}
