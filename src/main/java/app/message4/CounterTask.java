/*
 * Sends a FixedTypeMessage through the retrying task base, ignores the response, and before each
 * retry writes 1 under key 13 in that message's config.
 */
package app.message4;

import app.persist.PersistableSparseArray;
import com.qiyukf.desk.nimlib.biz.task.RetryPolicy;
import com.qiyukf.desk.nimlib.biz.task.SendRequestTask;
import com.qiyukf.desk.nimlib.biz.response.Response;

public class CounterTask extends SendRequestTask {

    private PersistableSparseArray config;

    public CounterTask(FixedTypeMessage fixedMessage, RetryPolicy retryPolicy) {
        super(fixedMessage, retryPolicy);
        // This is the same object the message packs, so the edit made in onRetry changes what
        // later packs carry.
        config = fixedMessage.getConfig();
    }

    @Override
    public void onResult(Response message) {

    }

    @Override
    public boolean onRetry() {
        config.putInt(13, 1);
        return super.onRetry();
    }

}
