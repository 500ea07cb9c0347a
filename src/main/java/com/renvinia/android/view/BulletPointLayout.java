/*
 * Stacks bullet rows vertically, rebuilt from a string array. setBullets removes every child, then
 * adds one BulletPoint per string, built with the current typeFace, plus a fixed-height spacer
 * view between consecutive bullets. The typeFace and spacing fields are read only inside
 * setBullets, so changing them affects the rows only after the next setBullets call.
 */
package com.renvinia.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.renvinia.CLZUtils;

import java.util.Objects;

public final class BulletPointLayout extends LinearLayout {
    private int typeFace;
    /**
     * Gap between bullets in dp, converted to pixels for each spacer in setBullets.
     */
    private int verticalBulletSpacingDp = 6;

    public BulletPointLayout(Context context) {
        super(context);
        init();
    }

    public BulletPointLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BulletPointLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);
    }

    public final int getTypeFace() {
        return this.typeFace;
    }

    public final int getVerticalBulletSpacingDp() {
        return this.verticalBulletSpacingDp;
    }

    /**
     * Spacers are only added after a bullet, so any child at all means at least one bullet exists.
     */
    public final boolean hasBullets() {
        return getChildCount() > 0;
    }

    public final void setBullets(String[] bullets) {
        removeAllViews();

        int i = 0;
        for (String str : bullets) {
            int nextIndex = i + 1;
            BulletPoint bulletPoint = new BulletPoint(Objects.requireNonNull(getContext()), this.typeFace);
            bulletPoint.setText(str);
            // Each row matches the parent width, wraps its content height and takes no weight.
            LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2, 0.0f);
            bulletPoint.setLayoutParams(layoutParams);
            addView(bulletPoint);
            // Spacer between bullets, but not after the last one
            if (i < bullets.length - 1) {
                // For three strings, spacers follow indices 0 and 1, giving five children in
                // total.
                View spacingView = new View(getContext());

                int verticalBulletSpacingInPixels = CLZUtils.convertDpToPixel(this.verticalBulletSpacingDp);
                // Zero width is enough because the spacer only reserves vertical space.
                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(0, verticalBulletSpacingInPixels, 0.0f);
                spacingView.setLayoutParams(layoutParams2);
                addView(spacingView);
            }
            i = nextIndex;
        }
    }

    public final void setTypeFace(int typeFace) {
        this.typeFace = typeFace;
    }

    public final void setVerticalBulletSpacingDp(int verticalBulletSpacingDp) {
        this.verticalBulletSpacingDp = verticalBulletSpacingDp;
    }
}
