/*
 * Binds a Task to a fixed int index so it can run as a Runnable; run passes that index to
 * target.execute.
 */
package unnamed;

public final class IndexedTask implements Runnable {
    public final int index;
    public final Task target;

    public IndexedTask(Task target, int index) {
        this.index = index;
        this.target = target;
    }

    @Override
    public final void run() {
        this.target.execute(this.index);
    }
}
