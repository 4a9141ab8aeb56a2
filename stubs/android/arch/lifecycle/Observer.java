// Stand-in for android.arch.lifecycle.Observer, which no registry here serves (livedata-core):
// support-fragment 28.0.0's loader observer implements it.
package android.arch.lifecycle;

public interface Observer<T> {
    void onChanged(T t);
}
