package androidx.lifecycle;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One-shot event: each value set is delivered once to one observer (the pending flag is set on
 * every new value and cleared by the first delivery).
 */
public class SingleLiveEvent<T> extends MutableLiveData<T> {
    public final int kind;
    public final AtomicBoolean pending = new AtomicBoolean(false);

    public SingleLiveEvent(int kind) {
        this.kind = kind;
    }

    @Override
    public void observe(LifecycleOwner owner, Observer<? super T> observer) {
        super.observe(owner, value -> {
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(value);
            }
        });
    }

    @Override
    public void setValue(T value) {
        pending.set(true);
        super.setValue(value);
    }
}
