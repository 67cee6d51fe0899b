/*
 * Ticket states with integer codes 0 to 2. statusOfValue maps a code back to its state and returns
 * OPEN for any other code, such as -1 or 3.
 */
package app.model2;

public enum TicketStatus {
    OPEN(0),       //0待处理
    RESOLVED(1),   //1已解决
    RESOLVEINT(2),
    ;

    private int value;

    private TicketStatus(int value) {
        this.value = value;
    }

    public static TicketStatus statusOfValue(int value) {
        switch (value) {
            case 0:
                return OPEN;
            case 1:
                return RESOLVED;
            case 2:
                return RESOLVEINT;
        }

        return OPEN;
    }

    public int value() {
        return value;
    }
}
