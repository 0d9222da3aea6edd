// Stand-in for the Tapjoy SDK's TJSetUserIDListener (see Tapjoy).
package com.tapjoy;

public interface TJSetUserIDListener {
    void onSetUserIDSuccess();

    void onSetUserIDFailure(String reason);
}
