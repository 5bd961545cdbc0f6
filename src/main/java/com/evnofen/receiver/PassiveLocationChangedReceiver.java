package com.evnofen.receiver;

/**
 * Receives the fixes of the passive location updates and hands each to LocationUpdateService, as
 * the active receiver does; a receiver of its own lets both be switched off apart.
 */
public class PassiveLocationChangedReceiver extends LocationChangedReceiver {
}
