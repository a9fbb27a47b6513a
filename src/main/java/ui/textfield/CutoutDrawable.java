/*
 * Shape drawable whose stroke skips a rectangular cutout. drawStrokeShape clips the cutout out of
 * the canvas while the parent draws the stroke. setCutoutBounds updates that rectangle inside this
 * drawable's CutoutShapeState and redraws.
 */
package ui.textfield;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.ShapeAppearanceModel;

public final class CutoutDrawable extends MaterialShapeDrawable {
    public static final int VERSION = 0;
    public CutoutShapeState state;

    @Override
    protected final void drawStrokeShape(Canvas canvas) {
        // An empty cutout, with zero or negative width or height, draws the full stroke; save and
        // restore keep the clip from affecting later drawing.
        if (this.state.cutoutBounds.isEmpty()) {
            super.drawStrokeShape(canvas);
        } else {
            canvas.save();
            canvas.clipOutRect(this.state.cutoutBounds);
            super.drawStrokeShape(canvas);
            canvas.restore();
        }
    }

    @Override
    public final Drawable mutate() {
        this.state = new CutoutShapeState(this.state);
        return this;
    }

    public final void setCutoutBounds(float left, float top, float right, float bottom) {
        RectF cutoutBounds = this.state.cutoutBounds;
        // Invalidates only on a real change; repeating the current bounds triggers no redraw.
        if (left != cutoutBounds.left || top != cutoutBounds.top || right != cutoutBounds.right || bottom != cutoutBounds.bottom) {
            cutoutBounds.set(left, top, right, bottom);
            invalidateSelf();
        }
    }

    /**
     * The state field stays null here; CutoutShapeState.newDrawable assigns it right after
     * construction.
     */
    public CutoutDrawable(MaterialShapeDrawableState shapeState) {
        super(shapeState);
    }

    // MaterialShapeDrawable's state is a protected class; this opens it to CutoutShapeState.
    public abstract static class State extends MaterialShapeDrawableState {
        public State(ShapeAppearanceModel shapeAppearanceModel) {
            super(shapeAppearanceModel, null);
        }

        public State(State source) {
            super(source);
        }
    }
}
