package wrapper;

import android.content.Context;
import android.view.ContextThemeWrapper;

// A ContextThemeWrapper that keeps its theme resource in themeResource.
public final class ThemeWrapper extends ContextThemeWrapper {
    public final int themeResource;

    public ThemeWrapper(Context base, int themeResource) {
        super(base, themeResource);
        this.themeResource = themeResource;
    }
}
