package unnamed;

/** A message type's value with no field set. */
public interface Defaultable {
    Object defaultInstance();
}
