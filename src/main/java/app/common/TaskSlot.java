package app.common;

/** Holds at most one pending task: a new task replaces the one not yet taken. */
public final class TaskSlot {
    private Runnable task;

    public synchronized void set(Runnable task) {
        this.task = task;
    }

    /** The pending task (null when none); the slot is empty afterwards. */
    public synchronized Runnable take() {
        Runnable t = task;
        task = null;
        return t;
    }
}
