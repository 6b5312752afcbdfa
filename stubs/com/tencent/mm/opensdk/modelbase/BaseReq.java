// Stand-in for the WeChat open SDK's com.tencent.mm.opensdk.modelbase.BaseReq: the type of the
// requests IWXAPI.sendReq takes.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}
