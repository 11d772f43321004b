package ui;

// Clase de uso múltiple: el entero elige el comportamiento; kind 29 runs the wrapped task as a background action.
public final class RunnableAction implements Runnable {
    public final Object target;
    public final int kind;

    public RunnableAction(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 29:
                ((Runnable) target).run();
                return;
            default:
        }
    }
}
