// Stand-in for android.arch.lifecycle.MutableLiveData, which no registry here serves
// (livedata-core): the LiveData support-fragment 28.0.0 sets a fragment's view lifecycle owner on.
package android.arch.lifecycle;

public class MutableLiveData<T> extends LiveData<T> {

    @Override
    public void setValue(T value) {
        super.setValue(value);
    }
}
