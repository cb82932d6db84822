/*
 * Finds initializer classes named in a metadata bundle and creates each one, dependencies first,
 * caching each result by class. Creation recurses depth-first through dependencies() with a set of
 * the classes in progress, which turns a dependency cycle into an error instead of endless
 * recursion. Failures while creating a component are wrapped in StartupException.
 */
package app.startup;

import android.content.Context;
import android.os.Bundle;
import android.os.Trace;

import androidx.startup.Initializer;
import androidx.startup.StartupException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;


public final class AppInitializer {
    public static final Object lock = new Object();
    public static volatile AppInitializer instance;
    public final Context appContext;
    public final HashSet registeredComponents;
    /**
     * Maps each created class to what its create returned; a class found here is never created
     * again, even if that result is null.
     */
    public final HashMap createdComponents;

    public AppInitializer(Context context) {
        this.appContext = context.getApplicationContext();
        this.registeredComponents = new HashSet();
        this.createdComponents = new HashMap();
    }

    public static AppInitializer getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new AppInitializer(context);
                }
            }
        }
        return instance;
    }

    public final void discoverComponents(Bundle bundle) {
        // The marker string comes from an app resource.
        String string = this.appContext.getString(2131820580);
        // With a null bundle, nothing is registered or created.
        if (bundle != null) {
            try {
                // One in-progress set serves every root; a class leaves it once its create
                // returns, so the set holds only the current chain.
                HashSet dependencyStack = new HashSet();
                // Metadata entries whose value matches the marker string name initializer classes.
                for (String str : bundle.keySet()) {
                    if (string.equals(bundle.getString(str, null))) {
                        Class<?> cls = Class.forName(str);
                        if (Initializer.class.isAssignableFrom(cls)) {
                            this.registeredComponents.add(cls);
                        }
                    }
                }
                // The set also keeps classes from earlier calls; those already created come
                // straight from the cache.
                for (Class<?> type : (HashSet<Class<?>>) this.registeredComponents) {
                    initializeComponent(type, dependencyStack);
                }
            } catch (ClassNotFoundException e) {
                throw new StartupException(e);
            }
        }
    }

    public final Object initializeComponent(Class<?> type, HashSet dependencyStack) {
        boolean tracing = Trace.isEnabled();
        try {
            if (tracing) {
                Trace.beginSection(type.getSimpleName());
            }
            // Example: A depends on B and B depends on A. Creating A puts A in the set, then B is
            // entered, B asks for A, and A is found here. The error is thrown inside B's creation
            // and reaches the caller wrapped in StartupException.
            if (dependencyStack.contains(type)) {
                throw new IllegalStateException("Cannot initialize ".concat(type.getName()).concat(". Cycle detected."));
            }
            if (!this.createdComponents.containsKey(type)) {
                dependencyStack.add(type);
                try {
                    // The class needs a no-argument constructor; reflection failures are wrapped
                    // below.
                    Initializer component = (Initializer) type.getDeclaredConstructor(null).newInstance(null);
                    List<Class<?>> dependencies = component.dependencies();
                    if (!dependencies.isEmpty()) {
                        Iterator iter = dependencies.iterator();
                        while (iter.hasNext()) {
                            Class<?> dep = (Class<?>) iter.next();
                            if (!this.createdComponents.containsKey(dep)) {
                                initializeComponent(dep, dependencyStack);
                            }
                        }
                    }
                    Object result = component.create(this.appContext);
                    dependencyStack.remove(type);
                    this.createdComponents.put(type, result);
                    return result;
                } catch (Throwable th) {
                    throw new StartupException(th);
                }
            } else {
                Object existingResult = this.createdComponents.get(type);
                return existingResult;
            }
        } finally {
            Trace.endSection();
        }
    }

}
