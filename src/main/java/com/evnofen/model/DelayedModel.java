/*
 * Contract for models that carry a sync state and a local id and can push themselves to the server
 * through sync.
 */
package com.evnofen.model;

import com.evnofen.EvnofenApp;

public interface DelayedModel {
  SyncState getSyncState();

  long getId();

  void sync(EvnofenApp evnofenApp);
}
