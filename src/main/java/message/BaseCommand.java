/*
 * Constant-type message whose service id is fixed at 101.
 */
package message;

import app.message4.ConstantTypeMessage;

public class BaseCommand extends ConstantTypeMessage {
    @Override
    public byte getServiceId() {
        return 101;
    }
}
