/*
 * Lets a model report whether it has been marked as deleted.
 */
package com.evnofen.model;

public interface Deletable {
  boolean isDeleted();
}
