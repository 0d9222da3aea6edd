// Stand-in for the QQ sign-in SDK's listener (com.tencent.tauth): the sign-in service is not rebuilt.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
