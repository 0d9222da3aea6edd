// Stand-in for the Tapjoy SDK's placement entry point (see Tapjoy).
package com.tapjoy;

public enum TJEntryPoint {
    ENTRY_POINT_UNKNOWN, ENTRY_POINT_MAIN_MENU, ENTRY_POINT_STORE
}
