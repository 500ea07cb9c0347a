/*
 * A rounded frame that inflates R.layout.trialbutton into itself from every constructor and lets
 * callers set two lines of text. The two TextViews are looked up by the platform ids text1 and
 * text2 only on first use, which is after inflation has added them as children.
 */
package com.renvinia.android.iap;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.renvinia.R;
import com.renvinia.android.view.RoundedFrameLayout;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class TrialScreenButton extends RoundedFrameLayout {

    /**
     * Kotlin's lazy runs the lookup once and keeps whatever it returns, so a null from
     * findViewById stays null for the life of this view.
     */
    private final Lazy<TextView> topTextView$delegate = LazyKt.lazy(() -> (TextView) findViewById(android.R.id.text1));
    private final Lazy<TextView> bottomTextView$delegate = LazyKt.lazy(() -> (TextView) findViewById(android.R.id.text2));

    public TrialScreenButton(Context context) {
        super((Context)context);

        this.inflateFromXml(context);
    }
    public TrialScreenButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.inflateFromXml(context);
    }
    public TrialScreenButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.inflateFromXml(context);
    }
    private TextView getBottomTextView() {
        return bottomTextView$delegate.getValue();
    }
    private TextView getTopTextView() {
        return topTextView$delegate.getValue();
    }
    private void inflateFromXml(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // attachToRoot is true, so the inflated views become children of this frame and the lazy
        // lookups can find them.
        layoutInflater.inflate(R.layout.trialbutton, this, true);
    }

    public void setBottomText(String bottomText) {
        TextView tvBottom = getBottomTextView();
        // If the layout has no view with this id, the text is ignored instead of throwing.
        if (tvBottom != null) {
            tvBottom.setText(bottomText);
        }
    }

    public void setTopText(String topText) {
        TextView tvTop = getTopTextView();
        if (tvTop != null) {
            tvTop.setText(topText);
        }
    }
}
