/*
 * Reads two resource ids from the wrapped TypedArray at fixed indexes, each defaulting to 0 when
 * unset, and starts with an empty delegate SparseArray for its owner layout.
 */
package ui.textfield;

import android.content.res.TypedArray;
import android.util.SparseArray;

import androidx.appcompat.widget.TintTypedArray;

public final class EndIconAttributes {
    public final SparseArray endIconDelegates = new SparseArray();

    public final EndCompoundLayout owner;
    public final int iconResId;
    public final int iconTintResId;

    public EndIconAttributes(EndCompoundLayout layout, TintTypedArray attributes) {
        owner = layout;
        TypedArray ta = attributes.getWrappedTypeArray();
        this.iconResId = ta.getResourceId(28, 0);
        this.iconTintResId = ta.getResourceId(52, 0);
    }
}
