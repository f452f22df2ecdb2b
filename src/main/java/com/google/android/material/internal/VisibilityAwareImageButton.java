/*
 * An image button that remembers the visibility last requested through setVisibility, while
 * internal code can show or hide it via setVisibilityInternal with fromUser false without
 * overwriting that remembered value.
 */
package com.google.android.material.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public abstract class VisibilityAwareImageButton extends ImageButton {
    /**
     * Runs after the ImageButton constructor returns, so it starts as the visibility the view was
     * built with.
     */
    private int userSetVisibility = getVisibility();

    public VisibilityAwareImageButton(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    public final int getUserSetVisibility() {
        return this.userSetVisibility;
    }

    public final void setVisibilityInternal(int visibility, boolean fromUser) {
        super.setVisibility(visibility);
        if (fromUser) {
            this.userSetVisibility = visibility;
        }
    }

    @Override
    public void setVisibility(int visibility) {
        this.setVisibilityInternal(visibility, true);
    }
}
