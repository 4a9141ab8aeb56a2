// Stand-in for android.arch.lifecycle.ViewModelStoreOwner, which no registry here serves:
// support-fragment 28.0.0 FragmentActivity and Fragment implement it.
package android.arch.lifecycle;

public interface ViewModelStoreOwner {

    /** Returns the store that keeps this owner's view models. */
    ViewModelStore getViewModelStore();
}
