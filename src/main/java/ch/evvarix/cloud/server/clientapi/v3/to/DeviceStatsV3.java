/*
 * Aggregated device counts: a total plus three nested pairs of counts for connection (offline and
 * online), health (problem and ok) and transfer (incoming and outgoing). All values are set
 * through constructors and only read afterwards; nothing here checks that a pair adds up to
 * totalDevices.
 */
package ch.evvarix.cloud.server.clientapi.v3.to;

public class DeviceStatsV3 {

    private int totalDevices;
    private ConnectionStats connection;
    private HealthStats health;
    private TransferStats transfer;

    /**
     * Leaves totalDevices at zero and the three nested groups null.
     */
    protected DeviceStatsV3() {
    }

    public DeviceStatsV3(int totalDevices, ConnectionStats connection, HealthStats health, TransferStats transfer) {
        this.totalDevices = totalDevices;
        this.connection = connection;
        this.health = health;
        this.transfer = transfer;
    }

    public ConnectionStats getConnection() {
        return connection;
    }

    public HealthStats getHealth() {
        return health;
    }

    public int getTotalDevices() {
        return totalDevices;
    }

    public TransferStats getTransfer() {
        return transfer;
    }

    /**
     * The protected no-arg constructor leaves both counts at zero.
     */
    public static class TransferStats {

        private int incoming;
        private int outgoing;

        protected TransferStats() {
        }

        public TransferStats(int incoming, int outgoing) {
            this.incoming = incoming;
            this.outgoing = outgoing;
        }

        public int getIncoming() {
            return incoming;
        }

        public int getOutgoing() {
            return outgoing;
        }
    }

    public static class HealthStats {

        private int problem;
        private int ok;

        protected HealthStats() {
        }

        /**
         * Takes problem first, then ok, the reverse of the getter order; swapping the arguments
         * silently mixes the counts.
         */
        public HealthStats(int problem, int ok) {
            this.problem = problem;
            this.ok = ok;
        }

        public int getOk() {
            return ok;
        }

        public int getProblem() {
            return problem;
        }
    }

    public static class ConnectionStats {

        private int offline;
        private int online;

        protected ConnectionStats() {
        }

        /**
         * Takes offline before online, so new ConnectionStats(3, 7) means 3 offline and 7 online.
         */
        public ConnectionStats(int offline, int online) {
            this.offline = offline;
            this.online = online;
        }

        public int getOffline() {
            return offline;
        }

        public int getOnline() {
            return online;
        }
    }
}
