package unnamed;

/** Reads one field after another from its input; tag is the tag last read. */
public final class FieldReader {
    public final CodedInput input;
    public int tag;

    public FieldReader(CodedInput input) {
        this.input = input;
    }

    /** Reads the next tag into tag; at the end of the input, or on tag 0, answers Integer.MAX_VALUE. */
    public int peekTag() throws InvalidProtocolBufferException {
        // An exhausted input reads as tag 0, so a caller cannot tell the end from a zero tag.
        tag = input.isAtEnd() ? 0 : (int) input.readVarint64();
        return tag == 0 ? Integer.MAX_VALUE : tag;
    }

    public void checkWireType(int wireType) throws InvalidProtocolBufferException {
        // The low three bits of a tag hold the wire type. Type 2 is length-delimited.
        if ((tag & 7) != wireType) throw InvalidProtocolBufferException.invalidWireType();
    }

    public ByteString readBytes() throws InvalidProtocolBufferException {
        checkWireType(2);
        // The length varint comes first, then that many bytes. A length that casts to a negative
        // int is refused by readRawBytes.
        return new ByteArrayString(input.readRawBytes((int) input.readVarint64()));
    }
}
