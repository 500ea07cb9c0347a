package com.renvinia.android.findcover;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the find-a-cover screen, whose class MainLayoutActivity.getFindCoverActivityClass names.
 * Empty: the first commit holds no search or pick for it and nothing opens it (see the README).
 * Product subclasses such as FindCoverActivityBook add nothing.
 */
public class FindCoverActivity extends AppCompatActivity {
}
