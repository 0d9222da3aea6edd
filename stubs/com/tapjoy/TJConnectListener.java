// Stand-in for the Tapjoy SDK's connect listener (see Tapjoy).
package com.tapjoy;

public abstract class TJConnectListener {
    public void onConnectSuccess() {}

    public void onConnectFailure(int code, String message) {}
}
