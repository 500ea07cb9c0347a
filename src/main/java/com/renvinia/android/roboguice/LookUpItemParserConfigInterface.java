/*
 * Declares one accessor that returns the LookUpItemParserConfig list an implementer provides.
 */
package com.renvinia.android.roboguice;

import com.renvinia.android.LookUpItemParserConfig;

import java.util.List;

public interface LookUpItemParserConfigInterface {
    public List<LookUpItemParserConfig> getLookUpItemParserConfigs();
}
