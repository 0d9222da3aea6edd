// Stand-in for the Tapjoy SDK's placement (see Tapjoy): requestContent reports request success
// and content ready while Tapjoy is connected, else a request failure (code 1).
package com.tapjoy;

public class TJPlacement {
    private final String name;
    private final TJPlacementListener listener;
    private TJEntryPoint entryPoint;

    TJPlacement(String name, TJPlacementListener listener) {
        this.name = name;
        this.listener = listener;
    }

    public String getName() {
        return name;
    }

    public void setEntryPoint(TJEntryPoint entryPoint) {
        this.entryPoint = entryPoint;
    }

    public TJEntryPoint getEntryPoint() {
        return entryPoint;
    }

    public void requestContent() {
        if (!Tapjoy.isConnected()) {
            listener.onRequestFailure(this, new TJError(1, "Tapjoy not connected"));
            return;
        }
        listener.onRequestSuccess(this);
        listener.onContentReady(this);
    }
}
