/*
 * Drawable that wraps an AppearanceDrawable and draws it only while its state set includes the
 * enabled state. Bounds, drawable state, alpha, color filter, tint and shape model are forwarded
 * to the inner drawable, which is held in a ShapeDrawableState that also serves as the constant
 * state. mutate and newDrawable copy that state, so each copy gets a fresh inner drawable from the
 * inner drawable's own constant state.
 */
package shape;

import appearance.AppearanceDrawable;
import appearance.ShapeAppearance;
import appearance.ShapeAppearanceHolder;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class ShapeAppearanceDrawable extends Drawable implements ShapeAppearanceHolder {

    private ShapeDrawableState state;

    public ShapeAppearanceDrawable(ShapeAppearance shapeAppearanceModel) {
        this(new ShapeDrawableState(new AppearanceDrawable(shapeAppearanceModel)));
    }

    @Override
    public ShapeAppearanceDrawable mutate() {
        // Swaps in a copied state so later changes no longer reach drawables built from the old
        // constant state; each call copies again.
        state = new ShapeDrawableState(state);
        return this;
    }

    @Override
    public void draw(Canvas canvas) {
        // enabled starts false, so nothing is drawn until onStateChange sees the enabled state.
        if (state.enabled) {
            state.drawable.draw(canvas);
        }
    }

    @Override
    public ConstantState getConstantState() {
        return state;
    }

    @Override
    public int getOpacity() {
        return state.drawable.getOpacity();
    }

    @Override
    public boolean isStateful() {
        // Reporting stateful makes the view pass state changes in, and those changes drive the
        // enabled flag.
        return true;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        state.drawable.setBounds(bounds);
    }

    @Override
    protected boolean onStateChange(int[] state) {
        boolean superResult = super.onStateChange(state);
        // The result is true if the base class, the inner drawable or the enabled flag changed,
        // which asks for a redraw. Example: the inner drawable is unchanged and enabled flips from
        // false to true, so the method returns true.
        boolean drawableStateChanged = this.state.drawable.setState(state);
        superResult = superResult || drawableStateChanged;
        boolean isEnabled = DrawStates.hasEnabledState(state);
        if (this.state.enabled != isEnabled) {
            this.state.enabled = isEnabled;
            superResult = true;
        }
        return superResult;
    }

    @Override
    public void setAlpha(int i) {
        state.drawable.setAlpha(i);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        state.drawable.setColorFilter(colorFilter);
    }

    @Override
    public void setShapeAppearanceModel(ShapeAppearance shapeAppearanceModel) {
        state.drawable.setShapeAppearanceModel(shapeAppearanceModel);
    }

    @Override
    public void setTint(int tintColor) {
        state.drawable.setTint(tintColor);
    }

    @Override
    public void setTintList(ColorStateList tint) {
        state.drawable.setTintList(tint);
    }

    @Override
    public void setTintMode(PorterDuff.Mode tintMode) {
        state.drawable.setTintMode(tintMode);
    }


    private ShapeAppearanceDrawable(ShapeDrawableState state) {
        this.state = state;
    }

     /**
      * Holds the wrapped drawable and the enabled flag. A changing-configurations value of 0
      * declares no configuration dependence.
      */
     static final class ShapeDrawableState extends ConstantState {
        AppearanceDrawable drawable;
        boolean enabled;

        public ShapeDrawableState(AppearanceDrawable drawable) {
            this.drawable = drawable;
            this.enabled = false;
        }

        public ShapeDrawableState(ShapeDrawableState orig) {
            // The cast needs the inner drawable's constant state to produce an AppearanceDrawable.
            this.drawable = (AppearanceDrawable) orig.drawable.getConstantState().newDrawable();
            this.enabled = orig.enabled;
        }

        @Override
        public ShapeAppearanceDrawable newDrawable() {
            return new ShapeAppearanceDrawable(new ShapeDrawableState(this));
        }

        @Override
        public int getChangingConfigurations() {
            return 0;
        }
    }
}
