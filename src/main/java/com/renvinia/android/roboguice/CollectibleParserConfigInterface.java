/*
 * Declares one accessor that provides the CollectibleParserConfig for Collectible; implementers
 * decide how that config is built.
 */
package com.renvinia.android.roboguice;

import com.renvinia.android.CollectibleParserConfig;
import com.renvinia.android.entity.Collectible;

public interface CollectibleParserConfigInterface {
    public CollectibleParserConfig<Collectible> getCollectibleParserConfig();
}
