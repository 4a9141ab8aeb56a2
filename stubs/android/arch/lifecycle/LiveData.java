// Stand-in for android.arch.lifecycle.LiveData, which no registry here serves (livedata-core):
// support-fragment 28.0.0 keeps each fragment's view lifecycle owner in one. Nothing in the app
// observes it, so this holds the value and has no observers to notify or remove.
package android.arch.lifecycle;

public abstract class LiveData<T> {

    private T value;

    /**
     * Unlike LiveData, there is no main-thread check and no observers are notified.
     */
    protected void setValue(T value) {
        this.value = value;
    }

    public void removeObserver(Observer<? super T> observer) {
    }
}
