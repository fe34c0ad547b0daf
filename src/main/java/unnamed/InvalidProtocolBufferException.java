/*
 * The checked parse error of the wire reader; invalidWireType gives the one for a tag whose wire
 * type mismatches.
 */
package unnamed;

import java.io.IOException;

public final class InvalidProtocolBufferException extends IOException {
    public InvalidProtocolBufferException(String message) {
        super(message);
    }

    public static InvalidProtocolBufferException invalidWireType() {
        return new InvalidProtocolBufferException("Protocol message tag had invalid wire type.");
    }
}
