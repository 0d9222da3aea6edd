// Stand-in for XG push's operation callback (com.tencent.android.tpush); see XGPushManager.
package com.tencent.android.tpush;

public interface XGIOperateCallback {
    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
