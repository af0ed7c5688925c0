// Stand-in for the HyDJ billing SDK's payment callback.
package com.xiaomi.hy.dj;

public interface PayResultCallback {
    void onError(int code, String msg);

    void onSuccess(String orderId);
}
