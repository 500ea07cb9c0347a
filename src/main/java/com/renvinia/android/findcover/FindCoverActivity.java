package com.renvinia.android.findcover;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Screen the main screen opens (through MainLayoutActivity.getFindCoverActivityClass) to find a
 * cover for a book. Product subclasses such as FindCoverActivityBook add nothing.
 */
public class FindCoverActivity extends AppCompatActivity {
}
