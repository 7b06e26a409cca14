package com.samsung.swift.wifi;

/**
 * Ordinal order matters if values are matched by index: DISABLING=0, DISABLED=1, ENABLING=2,
 * ENABLED=3, FAILED=4.
 */
public enum WIFI_AP_STATE {
  WIFI_AP_STATE_DISABLING,  // Wifi AP is currently being disabled. The state will change to one of the following.
  WIFI_AP_STATE_DISABLED,   // Wifi AP is disabled.
  WIFI_AP_STATE_ENABLING,   // Wifi AP is currently being enabled. The state will change to one of the following.
  WIFI_AP_STATE_ENABLED,    // Wifi AP is enabled.
  WIFI_AP_STATE_FAILED,     // Wifi AP is in a failed state. This state will occur when an error occurs during enabling or disabling
}
