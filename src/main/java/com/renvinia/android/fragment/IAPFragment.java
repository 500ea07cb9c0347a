/*
 * Shows the app's purchase status and the in-app products a user can buy as a list, driven by
 * events on the default EventBus. The fragment binds to IAPService in onCreate; once connected, it
 * clears the service's cached products and asks for the server list, while a fresh start also asks
 * AppPermissionsManager to refresh the database limit. Each Will* event opens a progress dialog,
 * and the matching Did* event closes it, rebuilds the row list from the current limit and
 * products, and swaps that list into the adapter. After a purchase, a successful response
 * refreshes permissions, code 7 restores purchases, and any other response shows an outcome
 * dialog.
 */
package com.renvinia.android.fragment;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.IBinder;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvinia.R;
import com.renvinia.android.AppConstants;
import com.renvinia.android.AppPermissionsManager;
import com.renvinia.android.database.Database;
import com.renvinia.android.enums.CollectionStatusFilter;
import com.renvinia.android.roboguice.AppThemeProvider;
import com.renvinia.android.service.IAPService;
import com.renvinia.android.util.CLZAppCommunicator.IAPProduct;
import com.renvinia.android.util.CLZResponse;
import com.renvinia.android.util.Prefs;
import com.google.inject.Inject;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import roboguice.inject.InjectView;

public class IAPFragment extends RoboORMSherlockFragment {

    /**
     * Tag for the progress dialog, so onActivityCreated can find a dialog the fragment manager
     * kept across recreation.
     */
    private static final String FRAGMENT_TAG_PROGRESS = "FRAGMENT_TAG_PROGRESS";
    /**
     * Tag used on recreation to look up an existing already-have dialog, so its button listener
     * can be attached again.
     */
    private static final String FRAGMENT_TAG_DIALOG_ALREADYHAVE = "FRAGMENT_TAG_DIALOG_ALREADYHAVE";

    @Inject private Database mDatabase;
    @Inject private Prefs mPrefs;
    @Inject private AppConstants mAppConstants;

    @Inject private AppPermissionsManager mPermissionsManager;

    @InjectView(tag = "recyclerview") private RecyclerView mRecyclerView;

    private EventBus mBus = EventBus.getDefault();

    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; the event handlers,
     * buyProduct and onActivityResult all call through it.
     */
    private IAPService mIAPService;
    private OldProgressDialogFragment mProgressDialogFragment;
    /**
     * Latest product list taken from DidFetchProductsEvent; compileCellInfo reads it each time the
     * rows are rebuilt.
     */
    private List<IAPProduct> mIAPProductList = new ArrayList<>();

    /**
     * Created in onActivityCreated; the handlers replace its mDataset directly and then call
     * notifyDataSetChanged.
     */
    private IAPAdapter mIAPAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_iap, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Paired with unregister in onDestroyView, so events only arrive while the view and
        // mRecyclerView exist.
        mBus.register(this);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mIAPAdapter = new IAPAdapter(new ArrayList<CellInfo>());
        mRecyclerView.setAdapter(mIAPAdapter);
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
            }
        });

        // Only a fresh start requests a permission refresh, and its Did event then triggers the
        // product fetch. After recreation, the kept progress dialog is picked up again so
        // hideProgress can dismiss it.
        if (savedInstanceState == null) {
            mPermissionsManager.refreshAppPermissions(null);
        } else {
            mProgressDialogFragment = (OldProgressDialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_PROGRESS);
        }

        // Listeners are not restored with the dialog fragment, so a surviving already-have dialog
        // gets this fragment's listener again.
        ThreeButtonDialogFragment dialogFragment = (ThreeButtonDialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_DIALOG_ALREADYHAVE);
        if (dialogFragment != null) {
            dialogFragment.setOnButtonClickListener(mAlreadyHavePackDialogListener);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the binding made in onCreate; the two calls must stay paired.
        getActivity().unbindService(iapServiceConnection);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent iapServiceIntent = new Intent(getActivity(), IAPService.class);
        // Flags 0 leaves out BIND_AUTO_CREATE, so this binding does not create the service itself.
        // onServiceConnected fires once the service exists.
        getActivity().bindService(iapServiceIntent, iapServiceConnection, 0);
    }

    @Override
    public void onDestroyView() {
        mBus.unregister(this);

        super.onDestroyView();
    }

    /**
     * Dismisses any current progress dialog before showing a new one, so only one dialog is ever
     * under FRAGMENT_TAG_PROGRESS; title may be null.
     */
    private void showProgress(String title, String detail) {
        if (mProgressDialogFragment != null) {
            boolean dialogIsVisible = mProgressDialogFragment.isAdded();
            mProgressDialogFragment.dismiss();
            mProgressDialogFragment = null;
        }
        mProgressDialogFragment = OldProgressDialogFragment.newInstance(title, detail, 0, false, false, null);
        mProgressDialogFragment.show(getActivity().getSupportFragmentManager(), FRAGMENT_TAG_PROGRESS);
    }

    /**
     * Does nothing when no dialog is showing, so a Did event without an earlier Will event is
     * harmless.
     */
    private void hideProgress() {
        if (mProgressDialogFragment != null) {
            mProgressDialogFragment.dismiss();
            mProgressDialogFragment = null;
        }
    }

    /**
     * The status row is always first. Product rows and a trailing already-bought row are added
     * only when the limit is not -1, the value shown as "Purchased". Example: limit 100 with two
     * products gives [DATABASE_LIMIT, IAP, IAP, ALREADY_BOUGHT]; limit -1 gives only
     * [DATABASE_LIMIT]; no products gives the single status row.
     */
    private List<CellInfo> compileCellInfo() {
        List<CellInfo> returnList = new ArrayList<>();
        returnList.add(new CellInfo(CellType.DATABASE_LIMIT, null));

        if (mPermissionsManager.getCurrentDatabaseLimit() != -1) {
            for (IAPProduct product : mIAPProductList) {
                returnList.add(new CellInfo(CellType.IAP, product));
            }
            if (mIAPProductList.size() > 0) {
                returnList.add(new CellInfo(CellType.ALREADY_BOUGHT, null));
            }
        }
        return returnList;
    }

    @Subscribe public void onEvent(IAPService.WillFetchProductsEvent event) {
        showProgress(null, "Loading...");
    }

    /**
     * Rows are rebuilt from the event's list even when the response is an error; the error dialog
     * then shows the response message.
     */
    @Subscribe public void onEvent(IAPService.DidFetchProductsEvent event) {
        hideProgress();

        mIAPProductList = event.getIAPProductList();
        mIAPAdapter.mDataset = compileCellInfo();
        mIAPAdapter.notifyDataSetChanged();

        if (event.getResponse().isError()) {
            ThreeButtonDialogFragment f = ThreeButtonDialogFragment.newInstance("Error", event.getResponse().getResponseMessage());
            f.show(getActivity().getSupportFragmentManager(), "errrrroooro");
        }
    }

    @Subscribe public void onEvent(AppPermissionsManager.WillRefreshDBLimitEvent event) {
        showProgress(null, "Loading...");
    }

    /**
     * Requests the product list again, which brings its own Will and Did events. The rows are
     * rebuilt at once with the current products, so the status row shows the new limit straight
     * away.
     */
    @Subscribe public void onEvent(AppPermissionsManager.DidRefreshDBLimitEvent event) {
        hideProgress();

        mIAPService.fetchServerProducts();

        mIAPAdapter.mDataset = compileCellInfo();
        mIAPAdapter.notifyDataSetChanged();
    }

    @Subscribe public void onEvent(IAPService.WillBuyProductsEvent event) {
        showProgress(null, "Loading...");
    }

    @Subscribe public void onEvent(IAPService.DidBuyProductsEvent event) {
        hideProgress();

        // Only a successful purchase refreshes permissions; the refresh callback ignores its
        // response and just scrolls to the top.
        if (!event.mCLZResponse.isError()) {
            mPermissionsManager.refreshAppPermissions(new AppPermissionsManager.AppPermissionsManagerRefreshCallback() {
                @Override public void didCompleteRefresh(CLZResponse response) {
                    // Scroll to top after purchase, posted so it runs after the list has been laid out again
                    if (mRecyclerView != null) {
                        mRecyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                mRecyclerView.scrollToPosition(0);
                            }
                        });
                    }
                }
            });
        }

        // 7: item already owned
        if (event.mCLZResponse.getResponseCode() == 7) {
            // Restores purchases and rebuilds the rows when the restore finishes; no dialog is
            // shown in this case.
            mIAPService.restorePurchases(new IAPService.OnRestorePurchasesListener() {
                @Override public void didRestorePurchases() {
                    mIAPAdapter.mDataset = compileCellInfo();
                    mIAPAdapter.notifyDataSetChanged();
                }
            });

        } else {
            // Covers every other response code: an error gets the response message, and success
            // gets a thank-you.
            String title, message;
            if (event.mCLZResponse.isError()) {
                title = "Error";
                message = "Error during purchase: " + event.mCLZResponse.getResponseMessage();
            } else {
                title = "In-App Purchase";
                message = "Thanks for your purchase!";
            }
            // show dialog
            new android.app.AlertDialog.Builder(getActivity())
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(true)
                    .create()
                    .show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands the activity result to the service before the default handling.
        mIAPService.handleActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    private ServiceConnection iapServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // The binder must be an IAPServiceBinder; the cast gives direct access to the service
            // instance.
            mIAPService = ((IAPService.IAPServiceBinder) service).getService();

            // Runs on every connection: cached products are cleared, then a fetch is started whose
            // results arrive as the fetch events.
            mIAPService.clearCachedProducts();
            mIAPService.fetchServerProducts();
        }

        public void onServiceDisconnected(ComponentName className) {
            mIAPService = null;
        }
    };

    /**
     * Only the positive button acts, opening the account dialog; the neutral and negative buttons
     * do nothing.
     */
    private ThreeButtonDialogFragment.OnButtonClickListener mAlreadyHavePackDialogListener = new ThreeButtonDialogFragment.OnButtonClickListener() {
        @Override public void onPositiveButtonClicked(ThreeButtonDialogFragment dialogFragment) {
            AccountDialogFragment accountDialogFragment = new AccountDialogFragment();
            accountDialogFragment.show(getFragmentManager(), "FRAGMENT_TAG_ACCOUNT_DIALOG");
        }
        @Override public void onNeutralButtonClicked(ThreeButtonDialogFragment dialogFragment) {}
        @Override public void onNegativeButtonClicked(ThreeButtonDialogFragment dialogFragment) {}
    };

    /**
     * Passes the product and the host activity to the service to start the purchase.
     */
    private void buyProduct(IAPProduct product) {
        mIAPService.buyProduct(getActivity(), product);
    }


    /**
     * Row kinds; each ordinal also serves as the RecyclerView view type in getItemViewType and
     * onCreateViewHolder.
     */
    private enum CellType {
        DATABASE_LIMIT,
        IAP,
        ALREADY_BOUGHT
    }
    /**
     * product is null for the DATABASE_LIMIT and ALREADY_BOUGHT rows.
     */
    private static class CellInfo {
        public CellType type;
        public IAPProduct product;
        public CellInfo(CellType type, IAPProduct product) {
            this.type = type;
            this.product = product;
        }
    }



    private class IAPAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Replaced as a whole by the fragment's handlers rather than edited in place.
         */
        List<CellInfo> mDataset = new ArrayList<CellInfo>();

        public IAPAdapter(List<CellInfo> dataset) {
            mDataset = dataset;
        }

        @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            RecyclerView.ViewHolder holder;
            View view;
            // viewType is a CellType ordinal; anything not matched here, meaning IAP, gets the
            // product layout.
            if (viewType == CellType.DATABASE_LIMIT.ordinal()) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cell_iap_dblimit, viewGroup, false);
                holder = new DBLitmitCellViewHolder(view);
            }
            else if (viewType == CellType.ALREADY_BOUGHT.ordinal()) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cell_iap_already_bought, viewGroup, false);
                holder = new AlreadyBoughtViewHolder(view);
            }
            else {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cell_iap, viewGroup, false);
                holder = new IAPCellViewHolder(view);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            final CellInfo cellInfo = mDataset.get(i);
            if (cellInfo.type == CellType.DATABASE_LIMIT) {
                DBLitmitCellViewHolder holder = (DBLitmitCellViewHolder) viewHolder;
                // 100 shows trial mode, -1 shows purchased, and any other value shows the
                // remaining count. Example: limit 250 with 40 collectibles gives "250 <plural>
                // (210 left)".
                int limit = mPermissionsManager.getCurrentDatabaseLimit();
                if (limit == 100) {
                    holder.mTitle.setText("Your " + mAppConstants.getAppPrettyName() + " app status:");
                    holder.mDetail.setText("Trial mode");
                    holder.mDetail.setTextColor(Color.rgb(255, 130, 43));
                } else if (limit == -1) {
                    holder.mTitle.setText("Your " + mAppConstants.getAppPrettyName() + " app status:");
                    holder.mDetail.setText("Purchased");
                    holder.mDetail.setTextColor(Color.rgb(51, 215, 0));
                } else {
                    holder.mTitle.setText("Current database limit:");
                    int numCollectibles = mDatabase.countCollectibles(CollectionStatusFilter.ALL, null);
                    holder.mDetail.setText(limit + " " + mAppConstants.getCollectibleNamePlural() + " (" + (limit - numCollectibles) + " left)");
                    holder.mDetail.setTextColor(Color.rgb(51, 215, 0));
                }
            }
            else if (cellInfo.type == CellType.IAP) {
                IAPCellViewHolder holder = (IAPCellViewHolder) viewHolder;
                final IAPProduct product = cellInfo.product;

                // load image
                if (mPrefs.getCurrentTheme().getThemeTint() == AppThemeProvider.ThemeTint.DARK) {
                    Picasso.get().load(product.getIconURLString()).into(holder.mImageView);
                } else {
                    Picasso.get().load(product.getIconURLStringAlt()).into(holder.mImageView);
                }

                // title & detail
                holder.mTitleView.setText(product.getTitle());
                holder.mDetailView.setText(product.getDetail());

                // purchase button
                if (product.getSkuDetails() != null) {
                    holder.mBuyButton.setText(product.getSkuDetails().getPrice());
                } else {
                    holder.mBuyButton.setText("Unavailable");
                }
                // The listener captures this row's product on every bind, so a recycled holder
                // buys the product now shown in it.
                holder.mBuyButton.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        buyProduct(product);
                    }
                });
            }
            else if (cellInfo.type == CellType.ALREADY_BOUGHT) {
                AlreadyBoughtViewHolder holder = (AlreadyBoughtViewHolder) viewHolder;
                holder.mTitle.setText("Already purchased " + mAppConstants.getAppPrettyName() + "?");
                holder.mDetail.setText("Login to retrieve your purchase");
                // Opens the account dialog with sign-up skipped. Closing it refreshes permissions,
                // whose Did event rebuilds the rows. This dialog uses the child fragment manager,
                // unlike the already-have listener.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        AccountDialogFragment accountDialogFragment = new AccountDialogFragment();
                        accountDialogFragment.setSkipSignUp(true);
                        accountDialogFragment.setOnDismissListener(new RoboORMSherlockDialogFragment.OnDismissListener() {
                            @Override public void dialogDidDismiss(RoboORMSherlockDialogFragment dialogFragment) {
                                mPermissionsManager.refreshAppPermissions(null);
                            }
                        });
                        accountDialogFragment.show(getChildFragmentManager(), "FRAGMENT_TAG_ACCOUNT_DIALOG");
                    }
                });
            }
        }

        @Override public int getItemViewType(int position) {
            // Returns the ordinal that onCreateViewHolder matches to pick a layout.
            return mDataset.get(position).type.ordinal();
        }

        @Override
        public int getItemCount() {
            return mDataset.size();
        }
    }


    private static class DBLitmitCellViewHolder extends RecyclerView.ViewHolder {
        public TextView mTitle, mDetail;
        DBLitmitCellViewHolder(View view) {
            super(view);
            mTitle = view.findViewById(R.id.title);
            mDetail = view.findViewById(R.id.detail);
        }
    }

    private static class IAPCellViewHolder extends RecyclerView.ViewHolder {
        public ImageView mImageView;
        public TextView mTitleView;
        public TextView mDetailView;
        public Button mBuyButton;

        public IAPCellViewHolder(View view) {
            super(view);

            mImageView = view.findViewById(R.id.image);
            mTitleView = view.findViewById(R.id.title);
            mDetailView = view.findViewById(R.id.detail);
            mBuyButton = view.findViewById(R.id.button);
        }
    }

    private class AlreadyBoughtViewHolder extends RecyclerView.ViewHolder {
        TextView mTitle, mDetail;
        AlreadyBoughtViewHolder(View view) {
            super(view);
            mTitle = view.findViewById(R.id.title);
            mDetail = view.findViewById(R.id.detail);
            // ORs the underline flag into the existing paint flags so the other flags are kept.
            mDetail.setPaintFlags(mDetail.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }
    }

}
