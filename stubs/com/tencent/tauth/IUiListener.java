/* Stand-in for the QQ open SDK (not served): the listener interface its callers implement. */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
