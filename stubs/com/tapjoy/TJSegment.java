// Stand-in for the Tapjoy SDK's user segment (see Tapjoy).
package com.tapjoy;

public enum TJSegment {
    NON_PAYER, PAYER, VIP
}
