/*
 * Reads varints, little-endian fixed-width integers and raw byte runs from one array, moving a
 * single read position forward. Every read goes through readRawBytes, which checks the remaining
 * length first, so reading past the end raises InvalidProtocolBufferException instead of an index
 * error.
 */
package unnamed;

import java.util.Arrays;

/** Reads the protocol-buffer wire format from a byte array. */
public final class CodedInput {
    private final byte[] buffer;
    private int pos;

    public CodedInput(byte[] buffer) {
        this.buffer = buffer;
    }

    public boolean isAtEnd() {
        return pos == buffer.length;
    }

    public long readVarint64() throws InvalidProtocolBufferException {
        long result = 0;
        // Seven payload bits per byte, lowest group first: AC 02 gives 0x2C | 2<<7 = 300. A byte
        // with its top bit clear, non-negative as a Java byte, ends the number; ten bytes without
        // one count as malformed.
        for (int shift = 0; shift < 64; shift += 7) {
            byte b = readRawBytes(1)[0];
            result |= (long) (b & 0x7F) << shift;
            if (b >= 0) return result;
        }
        throw new InvalidProtocolBufferException("CodedInputStream encountered a malformed varint.");
    }

    public long readFixed64() throws InvalidProtocolBufferException {
        return readLittleEndian(8);
    }

    public int readFixed32() throws InvalidProtocolBufferException {
        return (int) readLittleEndian(4);
    }

    public byte[] readRawBytes(int size) throws InvalidProtocolBufferException {
        if (size < 0 || size > buffer.length - pos) {
            throw new InvalidProtocolBufferException("While parsing a protocol message, the input ended unexpectedly in the middle of a field.");
        }
        pos += size;
        return Arrays.copyOfRange(buffer, pos - size, pos);
    }

    private long readLittleEndian(int size) throws InvalidProtocolBufferException {
        byte[] bytes = readRawBytes(size);
        long result = 0;
        // Built from the last byte down, so bytes[0] lands lowest: 01 02 00 00 gives 513.
        for (int i = size - 1; i >= 0; i--) result = result << 8 | (bytes[i] & 0xFF);
        return result;
    }
}
