// Stand-in for the Huawei push SDK (no registry serves it): a plain push stand-in; subscriptions are
// kept on this device, tokens are made here, and no message arrives from outside.
package com.huawei.hmf.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
