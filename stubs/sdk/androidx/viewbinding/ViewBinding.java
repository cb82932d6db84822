// Stand-in for androidx.viewbinding.ViewBinding (androidx.databinding:viewbinding is served only
// by Google's Maven repository, not by Maven Central): the interface that generated bindings implement.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
