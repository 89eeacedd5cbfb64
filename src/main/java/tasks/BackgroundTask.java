package tasks;

/**
 * Work that runs off the UI thread: launch() runs execute() on a thread of its own, and the task
 * posts whatever it shows to the UI thread's handler.
 */
public abstract class BackgroundTask {

    public abstract void execute();

    public final void launch() {
        new Thread(this::execute).start();
    }
}
