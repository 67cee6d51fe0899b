/*
 * Models a corporation's service bundle parsed from JSON. The outer object holds one entry per
 * service, and the nested types form a chain: ServiceState supplies state, TimedService adds start
 * and end dates, ServiceEntry adds name and type, and the IPCC, online and robot services add
 * their own counters. The has-methods turn a missing service, or a state of zero or below, into
 * false, so callers can query without null checks.
 */
package app.model3;

import app.json.JsonBean;
import app.json.JsonField;

public class CorpServices implements JsonBean {


    /**
     * Adds cash, seats and supplier on top of the inherited state, dates, name and type.
     */
    public static class IpccService extends ServiceEntry {
        @JsonField("cash")
        private int cash;
        @JsonField("seats")
        private int seats;
        @JsonField("supplier")
        private int supplier;

        public int getCash() {
            return cash;
        }

        public int getSeats() {
            return seats;
        }

        public int getSupplier() {
            return supplier;
        }

        public void setCash(int v) {
            this.cash = v;
        }

        public void setSeats(int v) {
            this.seats = v;
        }

        public void setSupplier(int v) {
            this.supplier = v;
        }
    }

    /**
     * Its inherited type field is what getPackagerType reports.
     */
    public static class OnlineService extends ServiceEntry {
        @JsonField("seats")
        private int seats;
        @JsonField("seatsAssign")
        private int seatsAssign;

        public int getSeats() {
            return seats;
        }

        public int getSeatsAssign() {
            return seatsAssign;
        }

        public void setSeats(int v) {
            this.seats = v;
        }

        public void setSeatsAssign(int v) {
            this.seatsAssign = v;
        }
    }

    public static class RobotService extends ServiceEntry {
        @JsonField("infinite")
        private boolean infinite;
        @JsonField("restFlow")
        private int restFlow;

        public int getRestFlow() {
            return restFlow;
        }

        public boolean isInfinite() {
            return infinite;
        }

        public void setInfinite(boolean v) {
            this.infinite = v;
        }

        public void setRestFlow(int v) {
            this.restFlow = v;
        }
    }

    /**
     * Sits between TimedService and the three concrete services, so each of them also parses
     * dateStart, dateEnd and state.
     */
    public static class ServiceEntry extends TimedService {
        @JsonField("name")
        private String name;
        @JsonField("type")
        private int type;

        public String getName() {
            return name;
        }

        public int getType() {
            return type;
        }

        public void setName(String v) {
            this.name = v;
        }

        public void setType(int v) {
            this.type = v;
        }
    }

    public static class ServiceState implements JsonBean {
        @JsonField("state")
        private int state;

        public int getState() {
            return state;
        }

        public void setState(int v) {
            this.state = v;
        }
    }

    /**
     * Declares its own state field mapped to the same "state" key, and its overridden accessors
     * read and write this field rather than the parent's; hasShortMessageService reads this copy.
     */
    public static class ShortMessageService extends ServiceState {
        @JsonField("state")
        private int state;

        @Override
        public int getState() {
            return state;
        }

        @Override
        public void setState(int v) {
            this.state = v;
        }
    }

    public static class TimedService extends ServiceState {
        @JsonField("dateEnd")
        private int dateEnd;
        @JsonField("dateStart")
        private int dateStart;

        public int getDateEnd() {
            return dateEnd;
        }

        public int getDateStart() {
            return dateStart;
        }

        public void setDateEnd(int v) {
            this.dateEnd = v;
        }

        public void setDateStart(int v) {
            this.dateStart = v;
        }
    }
    @JsonField("corpId")
    private int corpId;
    @JsonField("ipccService")
    private IpccService ipccService;
    @JsonField("messageService")
    private ServiceState messageService;
    @JsonField("onlineService")
    private OnlineService onlineService;
    @JsonField("questionNaireService")
    private ServiceState questionNaireService;
    @JsonField("robotService")
    private RobotService robotService;
    @JsonField("shortMessageService")
    private ShortMessageService shortMessageService;
    @JsonField("worksheetService")
    private TimedService worksheetService;

    public int getCorpId() {
        return this.corpId;
    }

    /**
     * Returns the online service's type, or 0 when that service is absent, so 0 also stands for an
     * online service whose type is 0.
     */
    public int getPackagerType() {
        OnlineService onlineService = this.onlineService;
        return onlineService == null ? 0 : onlineService.getType();
    }

    /**
     * True only for a present service with state above 0; a state of 0 and a negative state both
     * count as not available.
     */
    public boolean hasIpccService() {
        ServiceState serviceState = this.ipccService;
        return serviceState != null && serviceState.getState() > 0;
    }

    /**
     * Same rule as hasIpccService, applied to the robot entry.
     */
    public boolean hasRobotService() {
        ServiceState serviceState = this.robotService;
        return serviceState != null && serviceState.getState() > 0;
    }

    public boolean hasShortMessageService() {
        return this.shortMessageService != null && this.shortMessageService.getState() > 0;
    }

    /**
     * The worksheet entry is a TimedService, but only its state decides the answer; dateStart and
     * dateEnd are not checked.
     */
    public boolean hasWorkSheetService() {
        ServiceState serviceState = this.worksheetService;
        return serviceState != null && serviceState.getState() > 0;
    }

    public void setCorpId(int v) {
        this.corpId = v;
    }
}
