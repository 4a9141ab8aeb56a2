// Stand-in for android.arch.lifecycle.ViewModelStore, which no registry here serves: support-fragment
// 28.0.0 creates one per FragmentActivity and Fragment, keeps it across configuration changes and
// calls clear() when the owner is finally destroyed.
package android.arch.lifecycle;

import java.util.HashMap;

public class ViewModelStore {

    private final HashMap<String, ViewModel> models = new HashMap<String, ViewModel>();

    public ViewModelStore() {
    }

    /**
     * Stores the model under the key. A different model that was stored under the same key is
     * cleared, because nothing can reach it any more.
     */
    public final void put(String key, ViewModel model) {
        ViewModel old = models.put(key, model);
        if (old != null && old != model) {
            old.onCleared();
        }
    }

    /** Returns the model stored under the key, or null when there is none. */
    public final ViewModel get(String key) {
        return models.get(key);
    }

    /** Calls onCleared() on every stored model, then forgets them all. */
    public final void clear() {
        for (ViewModel model : models.values()) {
            model.onCleared();
        }
        models.clear();
    }
}
