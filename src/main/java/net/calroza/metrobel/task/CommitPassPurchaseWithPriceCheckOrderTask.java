/*
 * Calls postCommitPassPurchaseWithPriceCheckOrderRequestTask on the first service passed to
 * execute, off the main thread. Extra arguments are ignored, and with none no request is made.
 */
package net.calroza.metrobel.task;

import android.os.AsyncTask;

import net.calroza.metrobel.service.impl.PassPurchaseWithPriceCheckOrderServiceImpl;

public class CommitPassPurchaseWithPriceCheckOrderTask extends AsyncTask<PassPurchaseWithPriceCheckOrderServiceImpl, Void, Void> {

    @Override
    protected Void doInBackground(PassPurchaseWithPriceCheckOrderServiceImpl... impls) {
        if (impls.length > 0) {
            impls[0].postCommitPassPurchaseWithPriceCheckOrderRequestTask();
        }
        return null;
    }
}
