// Stand-in for android.arch.lifecycle.ViewModel, which no registry here serves: support-fragment
// 28.0.0 and support loader 28.0.0 refer to it. Holds data for a screen; the owning store calls
// onCleared() when the model is no longer used.
package android.arch.lifecycle;

public abstract class ViewModel {

    /**
     * Called by the ViewModelStore that holds this model when the model is dropped, so that the
     * model can release what it holds. Does nothing by default.
     */
    protected void onCleared() {
    }
}
