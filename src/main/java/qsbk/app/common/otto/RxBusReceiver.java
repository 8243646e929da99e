package qsbk.app.common.otto;

/**
 * Receives the events posted under the tag it was registered for.
 */
public abstract class RxBusReceiver<T> {
    public abstract void receive(T data);
}
