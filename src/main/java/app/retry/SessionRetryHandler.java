/*
 * Retry handler bound to a fixed packet given at construction. dispatch ignores responses, so only
 * RetryHandler's retry and failure paths apply.
 */
package app.retry;

import command.BaseCommand;
import protocol.Packet;

public class SessionRetryHandler extends RetryHandler {

    protected final Packet session;

    public SessionRetryHandler(Packet session, RetryPolicy policy) {
        super(policy);
        this.session = session;
    }

    @Override
    public final Packet getSession() {
        return this.session;
    }

    @Override
    public void dispatch(BaseCommand response) {
    }
}
