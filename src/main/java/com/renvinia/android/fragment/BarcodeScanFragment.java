/*
 * A barcode scanning screen built on CaptureFragment that decodes EAN-13 codes, optionally with an
 * add-on extension, and passes accepted reads to the capture listener. The host supplies a list of
 * CoreSearch entries, which is shown as a history list that the user cannot touch, along with a
 * queue count and a button that pops the back stack. setExtensionBarEnabled must be called before
 * onViewCreated for the +5 preselection and the extension format to apply; after that it only
 * toggles the picker's visibility. notifyBarcodeCaptureListener filters each result against the
 * chosen extension length. Duplicate notices from showAlreadyScannedMessage hide themselves after
 * a delay.
 */
package com.renvinia.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renvinia.CLZXingAndroid.CaptureFragment;
import com.renvinia.R;
import com.renvinia.android.AppConstants;
import com.renvinia.android.CoreSearch;
import com.renvinia.android.util.CLZArrayAdapter;
import com.google.inject.Inject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.collections4.ListUtils;

@Deprecated
public class BarcodeScanFragment extends CaptureFragment {

  private static final String LOG = BarcodeScanFragment.class.getSimpleName();

  /**
   * Delay in milliseconds (Timer.schedule) before the "already scanned" notice is hidden.
   */
  private static final long ALREADY_SCANNED_MESSAGE_DURATION = 1500;

  private Button mProceedButton;
  private ListView mListView;
  private RadioGroup mExtensionRadioGroup;
  private TextView mQueueTextView;
  private RadioButton mPlusZeroButton;
  private RadioButton mPlusTwoButton;
  private RadioButton mPlusFiveButton;
  private TextView mAlreadyScannedTextView;
  private HistoryListAdapter mListViewAdapter;
  /**
   * Read in onViewCreated to pick the formats and the checked button, and in
   * notifyBarcodeCaptureListener to decide whether results are filtered.
   */
  private boolean mExtensionBarEnabled;
  /**
   * The adapter is given this list in onViewCreated; the queue count and button label read this
   * field each time they refresh.
   */
  private List<CoreSearch> mHistoryList = new ArrayList<CoreSearch>();
  
  /**
   * Kept so that a new notice can cancel the pending hide of the previous one.
   */
  private Timer mAlreadyScannedTimer;

  @Inject
  private AppConstants mAppConstants;

  @Override
  public void onResume() {
    super.onResume();
    updateQueueString();
  }

  /**
   * Replaces the reference and refreshes the adapter if it exists, then updates the count and
   * button text through posted runnables.
   */
  public void setHistoryList(List<CoreSearch> inHistoryList) {
    this.mHistoryList = inHistoryList;
    if (mListViewAdapter != null) {
      mListViewAdapter.notifyDataSetChanged();
    }
    updateQueueString();
  }

  @Override
  public void onCreate(Bundle icicle) {
    super.onCreate(icicle);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    // The layout returned by super is discarded; the scan layout is inflated into a new
    // FrameLayout, and that wrapper becomes the view.
    FrameLayout wrapLayout = new FrameLayout(this.getActivity());

    inflater.inflate(R.layout.fragment_barcodescan, wrapLayout, true);

    return wrapLayout;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    mExtensionRadioGroup = (RadioGroup)view.findViewById(R.id.fragment_barcodescan_extensionpicker);
    mPlusZeroButton = (RadioButton)view.findViewById(R.id.fragment_barcodescan_radio_pluszero);
    mPlusTwoButton = (RadioButton)view.findViewById(R.id.fragment_barcodescan_radio_plustwo);
    mPlusFiveButton = (RadioButton)view.findViewById(R.id.fragment_barcodescan_radio_plusfive);
    mQueueTextView = (TextView)view.findViewById(R.id.fragment_barcodescan_queue_textview);
    mProceedButton = (Button)view.findViewById(R.id.fragment_barcodescan_proceedbutton);
    mAlreadyScannedTextView = (TextView)view.findViewById(R.id.fragment_barcodescan_alreadyscanned);

    mListView = (ListView)view.findViewById(R.id.fragment_barcodescan_listview);
    // Returning true consumes every touch, so the user cannot scroll or tap rows; the list moves
    // only through updateList's setSelection.
    mListView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return true;
      }
    });

    mListViewAdapter = new HistoryListAdapter(getActivity(), R.layout.barcode_history_listviewitem);
    mListViewAdapter.setItems(mHistoryList);
    mListView.setAdapter(mListViewAdapter);

    mExtensionRadioGroup.setVisibility(mExtensionBarEnabled ? View.VISIBLE : View.GONE);

    // With the extension bar enabled, the formats are cleared and rebuilt so EAN_13 appears once,
    // followed by the extension format.
    super.decodeFormats.add(BarcodeFormat.EAN_13);

    if (mExtensionBarEnabled) {
      mPlusFiveButton.setChecked(true);
      super.decodeFormats.clear();
      super.decodeFormats.add(BarcodeFormat.EAN_13);
      super.decodeFormats.add(BarcodeFormat.UPC_EAN_EXTENSION);
    } else {
      mPlusZeroButton.setChecked(true);
    }

    mExtensionRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Scanning is stopped before the format set changes and restarted afterwards. +2 and +5
        // add the same extension format; the 2-or-5 length check is made in
        // notifyBarcodeCaptureListener.
        stopScanning();
        decodeFormats.clear();
        decodeFormats.add(BarcodeFormat.EAN_13);
        switch (i) {
          case R.id.fragment_barcodescan_radio_pluszero: {
            // Nothing to add here...
          }break;

          case R.id.fragment_barcodescan_radio_plustwo: {
            decodeFormats.add(BarcodeFormat.UPC_EAN_EXTENSION);
          }break;

          case R.id.fragment_barcodescan_radio_plusfive: {
            decodeFormats.add(BarcodeFormat.UPC_EAN_EXTENSION);
          }break;

          default:
            break;
        }
        startScanning();
      }
    });

    // A tap anywhere on the root view refocuses the camera, but only when manual focus is enabled.
    if (getView() != null) {
      getView().setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (mManualFocusEnabled) {
            requestFocus();
          }
        }
      });
    }

    mProceedButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        getActivity().getSupportFragmentManager().popBackStack();
      }
    });
  }

  /**
   * Calling this again cancels the earlier timer, so the notice stays visible for 1500 ms after
   * the latest call. The timer fires on its own thread, so the hide is posted back to the view.
   */
  public void showAlreadyScannedMessage(String barcode) {
    mAlreadyScannedTextView.setVisibility(View.VISIBLE);
    mAlreadyScannedTextView.setText(barcode + " is already scanned");
    
    if (mAlreadyScannedTimer != null) {
      mAlreadyScannedTimer.cancel();
    }
    
    mAlreadyScannedTimer = new Timer();
    mAlreadyScannedTimer.schedule(new TimerTask() {
      @Override
      public void run() {
        mAlreadyScannedTextView.post(new Runnable() {
          @Override
          public void run() {
            mAlreadyScannedTextView.setVisibility(View.GONE);
          }
        });
      }
    }, ALREADY_SCANNED_MESSAGE_DURATION);
  }

  public void updateList() {
    if (mListViewAdapter != null) {
      mListViewAdapter.notifyDataSetChanged();
    }
    // Posted so that the selection runs after the adapter refresh, which scrolls to the newest
    // entry at index count - 1.
    mListView.post(new Runnable() {
      @Override
      public void run() {
        mListView.setSelection(mListViewAdapter.getCount()-1);
      }
    });
    updateQueueString();
  }

  /**
   * Both updates are posted to their views and skipped while the views do not exist yet. Examples:
   * size 1 gives "1 <display string> in queue" with no plural s; size 3 adds "s"; size 0 labels
   * the button "Close", and any other size labels it "Proceed". A null list counts as 0.
   */
  public void updateQueueString() {
    if (mQueueTextView != null) {
      mQueueTextView.post(new Runnable() {
        @Override
        public void run() {
          int size = ListUtils.emptyIfNull(mHistoryList).size();
          mQueueTextView.setText("" + ListUtils.emptyIfNull(mHistoryList).size() + " "+mAppConstants.getBarcodeDisplayString()+(size == 1 ? "" : "s") + " in queue");
        }
      });
    }

    if (mProceedButton != null) {
      mProceedButton.post(new Runnable() {
        @Override
        public void run() {
          int size = ListUtils.emptyIfNull(mHistoryList).size();
          mProceedButton.setText(size == 0 ? "Close" : "Proceed");
        }
      });
    }
  }

  @Override
  public void notifyBarcodeCaptureListener(Result rawResult) {
    // Stays null when the result has no metadata or no extension entry.
    String extension = null;
    if (rawResult.getResultMetadata() != null && rawResult.getResultMetadata().get(ResultMetadataType.UPC_EAN_EXTENSION) != null) {
      extension = (String)rawResult.getResultMetadata().get(ResultMetadataType.UPC_EAN_EXTENSION);
    }

    // Worked cases with the bar enabled: +2 checked and extension "52" is forwarded with the
    // extension; +5 checked with "52" is dropped silently; +0 checked with any extension is
    // dropped. With the bar disabled, every result is forwarded without an extension.
    if (mExtensionBarEnabled) {
      if (mExtensionRadioGroup.getCheckedRadioButtonId() == R.id.fragment_barcodescan_radio_pluszero && TextUtils.isEmpty(extension)) {
        mBarcodeCaptureListener.onBarcodeRead(this, rawResult.getText(), rawResult.getBarcodeFormat(), null, null);
      } else if (mExtensionRadioGroup.getCheckedRadioButtonId() == R.id.fragment_barcodescan_radio_plustwo && !TextUtils.isEmpty(extension) && extension.length() == 2) {
        mBarcodeCaptureListener.onBarcodeRead(this, rawResult.getText(), rawResult.getBarcodeFormat(), extension, BarcodeFormat.UPC_EAN_EXTENSION);
      } else if (mExtensionRadioGroup.getCheckedRadioButtonId() == R.id.fragment_barcodescan_radio_plusfive && !TextUtils.isEmpty(extension) && extension.length() == 5) {
        mBarcodeCaptureListener.onBarcodeRead(this, rawResult.getText(), rawResult.getBarcodeFormat(), extension, BarcodeFormat.UPC_EAN_EXTENSION);
      }
    } else {
      mBarcodeCaptureListener.onBarcodeRead(this, rawResult.getText(), rawResult.getBarcodeFormat(), null, null);
    }

  }

  /**
   * Only visibility is updated on an existing view. The decode formats and the checked button are
   * set only in onViewCreated, so a later change does not alter them.
   */
  public void setExtensionBarEnabled(boolean inExtensionBarEnabled) {
    mExtensionBarEnabled = inExtensionBarEnabled;

    if (mExtensionRadioGroup != null) {
      mExtensionRadioGroup.setVisibility(inExtensionBarEnabled ? View.VISIBLE : View.GONE);
    }
  }

  @Override
  public void setManualFocusEnabled(boolean manualFocusEnabled) {
    this.mManualFocusEnabled = manualFocusEnabled;
  }

  /**
   * Each row view is cast to a TextView and shows the entry's history string, so the item layout's
   * root must be a TextView.
   */
  private class HistoryListAdapter extends CLZArrayAdapter<CoreSearch> {


    public HistoryListAdapter(Context context, int resourceId) {
      super(context, resourceId);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent, CoreSearch barcodeInput) {
       ((TextView)convertView).setText(barcodeInput.getBarcodeHistoryString());
      return convertView;
    }
  }

}
