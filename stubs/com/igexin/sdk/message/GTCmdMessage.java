/* Stand-in for the GeTui push SDK's com.igexin.sdk.message.GTCmdMessage (the SDK is not served): a command result; the app reads none of it. */
package com.igexin.sdk.message;

public class GTCmdMessage {
}
