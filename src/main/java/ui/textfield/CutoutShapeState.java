/*
 * Constant state for CutoutDrawable that carries the cutout rectangle; newDrawable creates a
 * drawable over this very state, so drawables built from it read and write the same RectF.
 */
package ui.textfield;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.google.android.material.shape.ShapeAppearanceModel;

public final class CutoutShapeState extends CutoutDrawable.State {
    public final RectF cutoutBounds;

    /**
     * The RectF is kept by reference, not copied.
     */
    public CutoutShapeState(ShapeAppearanceModel shapeAppearanceModel, RectF cutoutBounds) {
        super(shapeAppearanceModel);
        this.cutoutBounds = cutoutBounds;
    }

    public CutoutShapeState(CutoutShapeState source) {
        super(source);
        this.cutoutBounds = source.cutoutBounds;
    }

    @Override
    public final Drawable newDrawable() {
        CutoutDrawable cutoutDrawable = new CutoutDrawable(this);
        cutoutDrawable.state = this;
        cutoutDrawable.invalidateSelf();
        return cutoutDrawable;
    }
}
