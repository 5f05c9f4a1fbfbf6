// Stand-in for the WeChat open SDK's BaseResp: WeChat's answer (errCode 0 = OK).
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {

    public int errCode;
}
