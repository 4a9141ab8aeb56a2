// Stand-in for android.arch.lifecycle.ViewModelProvider, which no registry here serves
// (lifecycle viewmodel): support-fragment 28.0.0's LoaderManager gets its model through it when a
// fragment's view is destroyed.
package android.arch.lifecycle;

public class ViewModelProvider {

    public interface Factory {
        <T extends ViewModel> T create(Class<T> modelClass);
    }

    private final ViewModelStore store;
    private final Factory factory;

    public ViewModelProvider(ViewModelStore store, Factory factory) {
        this.store = store;
        this.factory = factory;
    }

    /**
     * The model kept in the store for this class, made by the factory the first time.
     */
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T get(Class<T> modelClass) {
        // Local and anonymous model classes are accepted here, while ViewModelProvider throws for
        // them.
        String key = ViewModelProvider.class.getName() + ":" + modelClass.getName();
        ViewModel model = store.get(key);
        if (!modelClass.isInstance(model)) {
            model = factory.create(modelClass);
            store.put(key, model);
        }
        return (T) model;
    }
}
