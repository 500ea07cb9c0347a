/*
 * One View.OnClickListener that forwards each click, with the clicked view, to one of thirty
 * static handlers chosen by lambdaId. Ids 0 to 28 each name one class, and any other id, negative
 * ones included, falls to UneditableEditView. The target is cast to the class of the chosen
 * handler, so a non-null target of the wrong class fails with ClassCastException when clicked, not
 * when built. An instance holds only the id and the target, so it serves exactly one target and
 * one handler.
 */
package com.renvinia.android.add;

import android.view.View;

import com.renvinia.android.DisplayNameSortNameInputDialogFragment;
import com.renvinia.android.TextInputDialogFragment;
import com.renvinia.android.coreupdatesettings.CoreUpdateSettingsActivity;
import com.renvinia.android.edit.AddPersonDialogFragment;
import com.renvinia.android.edit.BooleanEditView;
import com.renvinia.android.edit.EditBarcodeField;
import com.renvinia.android.edit.EditClearableTextField;
import com.renvinia.android.edit.EditCorePriceView;
import com.renvinia.android.edit.EditDateView;
import com.renvinia.android.edit.EditEditableLookUpItem;
import com.renvinia.android.edit.EditLinksBaseFragment;
import com.renvinia.android.edit.EditLockablePriceField;
import com.renvinia.android.edit.EditMultipleLookUpItem;
import com.renvinia.android.edit.EditRatingView;
import com.renvinia.android.edit.EditTextNotEditableView;
import com.renvinia.android.edit.EditValueFragment;
import com.renvinia.android.edit.LockablePriceEditView;
import com.renvinia.android.edit.UneditableEditView;

public final class CoreFragment$$ExternalSyntheticLambda1 implements View.OnClickListener {
    /**
     * Picks the branch in onClick and is fixed at construction; 0 to 28 have their own case and
     * every other value takes the default.
     */
    public final int lambdaId;
    /**
     * Typed Object because the targets range over fragments, an activity, an adapter and edit
     * views; its runtime class must match lambdaId.
     */
    public final Object target;

    /**
     * Runs when the view this listener is set on is clicked; the view handed on is that clicked
     * view, which need not be the target.
     */
    @Override
    public final void onClick(View view) {
        // Each branch returns right after its call, so exactly one handler runs per click.
        switch (this.lambdaId) {
            case 0:
                // The same entry point CoreFragment.java reaches through a lambda for its settings
                // button; both end in handleSettingsButtonClick.
                CoreFragment.onSettingsButtonClick((CoreFragment) this.target, view);
                return;
            case 1:
                // Cases 1 and 2 target dialog fragments imported from com.renvinia.android.
                DisplayNameSortNameInputDialogFragment.$r8$lambda$hAsr2RaR55Ljas7hvIBpvu0CLao(
                        (DisplayNameSortNameInputDialogFragment) this.target, view);
                return;
            case 2:
                TextInputDialogFragment.$r8$lambda$0aK_Hgs0RW88Ma3BkYmx0YUmYRs(
                        (TextInputDialogFragment) this.target, view);
                return;
            case 3:
                // Cases 3 to 13 name classes with no import, which Java resolves to this package,
                // com.renvinia.android.add.
                AddAutoAddButton.$r8$lambda$AFmXhyw0T_XKPj9gztpTCIvholI(
                        (AddAutoAddButton) this.target, view);
                return;
            case 4:
                AddAutoRemoveButton.$r8$lambda$XH21OwBAddROhMpnVUY_sjAL_1U(
                        (AddAutoRemoveButton) this.target, view);
                return;
            case 5:
                AddTabFragment.$r8$lambda$1ASKzBPCLiBuRfcFvrM67bITCOA((AddTabFragment) this.target,
                        view);
                return;
            case 6:
                BookSearchResultFragment.$r8$lambda$MZeA8jWiHWz9seCsxgsPCeNKnlc(
                        (BookSearchResultFragment) this.target, view);
                return;
            case 7:
                ConfirmSubmitBottomSheet.$r8$lambda$21MeOO1XK84Iwh_EUXB5LCsVUvA(
                        (ConfirmSubmitBottomSheet) this.target, view);
                return;
            case 8:
                InstantSearchAdapter.$r8$lambda$Ly6_Ue1TLqu5TjMYKr_UgM2dRiE(
                        (InstantSearchAdapter) this.target, view);
                return;
            case 9:
                MissingBarcodeActivityBooks.$r8$lambda$0Y3Hej_PvbmyXdZaVG0gXLkIbOs(
                        (MissingBarcodeActivityBooks) this.target, view);
                return;
            case 10:
                PicassoWebImagePopUpFragment.$r8$lambda$LVXOmoLnKujyzrawWqdjeyVkGSw(
                        (PicassoWebImagePopUpFragment) this.target, view);
                return;
            case 11:
                PickMediaCoverFragment.$r8$lambda$Z_xk7R67UfGJyzhz_DGjSZ9RpUs(
                        (PickMediaCoverFragment) this.target, view);
                return;
            case 12:
                SearchResultBottomSheetFragment.$r8$lambda$w_x_0QfDD3nmIFzbvIzoPWosB7s(
                        (SearchResultBottomSheetFragment) this.target, view);
                return;
            case 13:
                ShowCoverFragment.$r8$lambda$a01oMx9Tc0H5mW47CusOsWHJVfA((ShowCoverFragment) this.target,
                        view);
                return;
            case 14:
                // The only activity target, from the coreupdatesettings package.
                CoreUpdateSettingsActivity.$r8$lambda$e5Hs_cwOZNOpJV7m2NCFQ2imtXU(
                        (CoreUpdateSettingsActivity) this.target, view);
                return;
            case 15:
                // Case 15 through case 28 and the default all target classes imported from
                // com.renvinia.android.edit.
                AddPersonDialogFragment.$r8$lambda$D5Nji9JsnK4ZC65Kb29mjdMrZ0k(
                        (AddPersonDialogFragment) this.target, view);
                return;
            case 16:
                BooleanEditView.$r8$lambda$D1Bm0_wG0pUp9ciIFmzjl5nfZOU(
                        (BooleanEditView) this.target, view);
                return;
            case 17:
                EditBarcodeField.$r8$lambda$ZXxbu7HBthPxNu4KIiNTKe3SlgY((EditBarcodeField) this.target,
                        view);
                return;
            case 18:
                EditClearableTextField.$r8$lambda$TGWn_aKGEnpCleaIplGDt_dXdm4(
                        (EditClearableTextField) this.target, view);
                return;
            case 19:
                EditCorePriceView.$r8$lambda$wDv4fRut2u73nnQr4vHu0mOcIfs(
                        (EditCorePriceView) this.target, view);
                return;
            case 20:
                EditDateView.$r8$lambda$4RPlUKNp_v2pFRgzmL0lQIStSRY((EditDateView) this.target, view);
                return;
            case 21:
                EditEditableLookUpItem.$r8$lambda$b2tpX2Tb04Mm5OoNRE7QCBgJj48(
                        (EditEditableLookUpItem) this.target, view);
                return;
            case 22:
                EditLinksBaseFragment.$r8$lambda$PdNzucD7sz2Ep_PQKiaNv9DlW8A(
                        (EditLinksBaseFragment) this.target, view);
                return;
            case 23:
                EditLockablePriceField.$r8$lambda$auzND_cIavGjfSBxAuk8rdY0zc0(
                        (EditLockablePriceField) this.target, view);
                return;
            case 24:
                EditMultipleLookUpItem.$r8$lambda$jazBdUQJwCDHdYhShT7V3k_hOY8(
                        (EditMultipleLookUpItem) this.target, view);
                return;
            case 25:
                EditRatingView.$r8$lambda$ohvhLI0nssc3_LR7OrxYi7ay69U(
                        (EditRatingView) this.target, view);
                return;
            case 26:
                EditTextNotEditableView.$r8$lambda$WZ2_zozpY_2DLfQr7WPlk0_clMw(
                        (EditTextNotEditableView) this.target, view);
                return;
            case 27:
                EditValueFragment.$r8$lambda$od2ruge3boS3vfQlQ6tBpzikbp8(
                        (EditValueFragment) this.target, view);
                return;
            case 28:
                LockablePriceEditView.$r8$lambda$2bfy1hW9YdU3wou2C9qHvdf6rFI(
                        (LockablePriceEditView) this.target, view);
                return;
            // Catches 29 and every unlisted id, so a mistyped id silently routes here and only
            // fails if the target is not an UneditableEditView.
            default:
                UneditableEditView.$r8$lambda$4fqPXxjMEja2cXa_cHW8pd8hDyQ(
                        (UneditableEditView) this.target, view);
                return;
        }
    }

    /**
     * Arguments go (id, target), the reverse of CoreFragment$$ExternalSyntheticLambda0, which
     * takes (fragment, id); swapping them does not compile since a Fragment is not an int.
     */
    public CoreFragment$$ExternalSyntheticLambda1(int lambdaId, Object target) {
        this.lambdaId = lambdaId;
        this.target = target;
    }
}
