package unnamed;

/** Work that runs with an index. */
public interface Task {
    void execute(int index);
}
