/*
 * Fixed-type message that reports service id 101, the same as BaseCommand.
 */
package message;

import app.message4.FixedTypeMessage;

public class ExtendedCommand extends FixedTypeMessage {
    @Override
    public byte getServiceId() {
        return 101;
    }
}
