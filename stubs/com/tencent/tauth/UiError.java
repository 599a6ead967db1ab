/* Stand-in for the QQ open SDK (not served): an error reported to an IUiListener. */
package com.tencent.tauth;

public class UiError {
    public String errorMessage;

    /**
     * Only a message is kept, where the SDK's UiError also carries errorCode and errorDetail.
     */
    public UiError(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
