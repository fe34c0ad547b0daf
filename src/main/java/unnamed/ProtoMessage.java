package unnamed;

import java.lang.reflect.Method;

/** Base of a message: its fields are read through its getters, and it keeps its unknown fields. */
public abstract class ProtoMessage {
    /**
     * A new message starts with the shared empty set, which refuses additions. A message that gets
     * unknown fields needs its own mutable set.
     */
    public UnknownFieldSet unknownFields = UnknownFieldSet.defaultInstance;

    public static Object invoke(Method method, Object message) {
        try {
            return method.invoke(message);
        } catch (ReflectiveOperationException error) {
            // An exception thrown by the getter itself arrives as an InvocationTargetException,
            // which is wrapped here too.
            throw new RuntimeException("Couldn't use Java reflection to implement protocol message reflection.", error);
        }
    }
}
