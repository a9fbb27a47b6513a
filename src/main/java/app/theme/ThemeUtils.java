/*
 * Builds the Context a view should inflate with: it reads a materialThemeOverlay from the
 * attributes or default style, wraps the context in a ContextThemeWrapper for that overlay, then
 * layers the view's own theme attribute on top. Contexts without an overlay, or already wrapped
 * with that same overlay, come back unchanged.
 */
package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import studio.dorvafen.platform.R;

public abstract class ThemeUtils {

    public static final int[] THEME_ATTRS = new int[]{
        android.R.attr.theme,
        R.attr.theme
    };

    public static final int[] STYLE_ATTRS = new int[]{
        R.attr.materialThemeOverlay
    };

    public static Context wrapContext(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        TypedArray styledAttrs = context.obtainStyledAttributes(attributeSet, STYLE_ATTRS, defStyleAttr, defStyleRes);
        // Zero means no overlay was resolved.
        int themeId = styledAttrs.getResourceId(0, 0);
        styledAttrs.recycle();
        // Avoids nesting a second wrapper with the same overlay.
        boolean alreadyThemed = (context instanceof ContextThemeWrapper) && ((ContextThemeWrapper) context).getThemeResId() == themeId;
        if (themeId == 0 || alreadyThemed) {
            return context;
        }
        ContextThemeWrapper themeWrapper = new ContextThemeWrapper(context, themeId);
        TypedArray themeAttrs = context.obtainStyledAttributes(attributeSet, THEME_ATTRS);
        int themeAttrId = themeAttrs.getResourceId(0, 0);
        int fallbackThemeId = themeAttrs.getResourceId(1, 0);
        themeAttrs.recycle();
        // The second attribute is only used when the first one is unset
        if (themeAttrId == 0) {
            themeAttrId = fallbackThemeId;
        }
        if (themeAttrId != 0) {
            // Passing true lets the view's theme override values the overlay set.
            themeWrapper.getTheme().applyStyle(themeAttrId, true);
        }
        return themeWrapper;
    }

}
