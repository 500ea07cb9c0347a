/*
 * One Observer that forwards each value to a static handler chosen by lambdaId: 0 sends a
 * CollectionStatus to CoreFragment.onCollectionStatusChanged, 1 an Integer and every other id a
 * Boolean to BarcodeScanFragment. The fragment and the value are cast to what the chosen handler
 * takes, so id, fragment and value type must match.
 */
package com.renvinia.android.add;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import com.renvinia.android.enums.CollectionStatus;

public final class CoreFragment$$ExternalSyntheticLambda0
        implements Observer {
    public final int lambdaId;
    public final Fragment fragment;

    public CoreFragment$$ExternalSyntheticLambda0(Fragment fragment, int lambdaId) {
        this.lambdaId = lambdaId;
        this.fragment = fragment;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object value) {
        switch (this.lambdaId) {
            case 0:
                CoreFragment.onCollectionStatusChanged((CoreFragment) this.fragment, (CollectionStatus) value);
                return;
            case 1:
                BarcodeScanFragment.$r8$lambda$WXXcpbnBR_bWfYT__3RQuWwUbh0((BarcodeScanFragment) this.fragment, (Integer) value);
                return;
            default:
                BarcodeScanFragment.$r8$lambda$iVERk5NOg_bf3Wv7jXcCNg9mJhU((BarcodeScanFragment) this.fragment, (Boolean) value);
                return;
        }
    }
}
