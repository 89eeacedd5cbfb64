/*
 * Subclasses put their work in execute, and each launch call starts one new thread.
 */
package tasks;

/** Work off the UI thread: launch() runs execute() on a thread of its own. */
public abstract class BackgroundTask {

    public abstract void execute();

    public final void launch() {
        new Thread(this::execute).start();
    }
}
