package unnamed;

/** Names the slot of a context element. */
public interface Key {
}
