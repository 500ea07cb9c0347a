/*
 * Holds the auto-collection status for adding items: a state flow seeded from the stored
 * preference, exposed read-only, and a setter that writes the preference first and then the flow.
 */
package com.renvinia.android.util;

import com.renvinia.android.enums.CollectionStatus;

import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

public final class AddSettingsRepository
{
  private final Prefs prefs;
  private final StateFlow<CollectionStatus> addAutoCollectionStatus;
  private final MutableStateFlow<CollectionStatus> mutableAddAutoCollectionStatus;

  public AddSettingsRepository(Prefs prefs)
  {
    this.prefs = prefs;
    this.mutableAddAutoCollectionStatus = StateFlowKt.MutableStateFlow(prefs.getAddAutoCollectionStatus());
    // Collectors get a read-only view; only setCollectionStatus changes the value.
    this.addAutoCollectionStatus = FlowKt.asStateFlow(this.mutableAddAutoCollectionStatus);
  }

  public final StateFlow<CollectionStatus> getAddAutoCollectionStatus() {
    return this.addAutoCollectionStatus; }

  public final CollectionStatus getCollectionStatus() {
    return this.mutableAddAutoCollectionStatus.getValue();
  }

  public final void setCollectionStatus(CollectionStatus collectionStatus) {
    // Same value, no write: the preference is left alone and collectors see no new emission.
    // updateCollectionStatus goes through the same check.
    if (this.mutableAddAutoCollectionStatus.getValue() != collectionStatus)
    {
      this.prefs.setAddAutoCollectionStatus(collectionStatus);
      this.mutableAddAutoCollectionStatus.setValue(collectionStatus);
    }
  }

  public final void updateCollectionStatus(CollectionStatus status) {
    setCollectionStatus(status);
  }
}
