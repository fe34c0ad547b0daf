package unnamed;

/** Where a coroutine runs; SetFactory installs it on the thread while its continuation resumes. */
public interface CoroutineContext {
}
