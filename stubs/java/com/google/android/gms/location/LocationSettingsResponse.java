/*
 * Stand-in for Google Play services' fused location provider (a device service, not rebuilt
 * here). It hands on to Android's own LocationManager: see FusedLocationProviderClient.
 */
package com.google.android.gms.location;

/**
 * The answer of a successful settings check.
 */
public class LocationSettingsResponse {
}
