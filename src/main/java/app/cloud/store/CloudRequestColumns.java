package app.cloud.store;

import Q2.c_2;

import R2.o_2;

import T2.a_2;
import T2.b_2;

import ch.evvarix.nfcapp.cloud.CloudRequest;
import ch.evvarix.nfcapp.cloud.CloudRequestTable;
import ch.evvarix.nfcapp.cloud.impl.CloudUser;

import Y2.i_2;

public final class CloudRequestColumns {

    private CloudRequestColumns() {
        // no instantiation
    }

    public static class TypeColumn extends a_2<CloudRequest> {
        public TypeColumn(Class<CloudRequest> table) {
            super(table);
        }

        @Override
        public void b() {
            d(c_2.TEXT, "type");
        }
    }

    @SuppressWarnings("WeakerAccess")
    public static class ErrorInfoColumns extends a_2<CloudRequest> {
        public ErrorInfoColumns(Class<CloudRequest> table) {
            super(table);
        }

        @Override
        public void b() {
            d(c_2.INTEGER, "httpErrorCode");
            d(c_2.INTEGER, "retryCount");
            d(c_2.INTEGER, "sendTimestamp");
        }
    }

    public static class ErrorMessageColumn extends a_2<CloudRequest> {

        public ErrorMessageColumn(Class<CloudRequest> table) {
            super(table);
        }

        @Override
        public void b() {
            d(c_2.TEXT, "errorMessage");
        }
    }

    public static class CorrelationIdColumn extends a_2<CloudRequest> {

        public CorrelationIdColumn(Class<CloudRequest> table) {
            super(table);
        }

        @Override
        public void b() {
            d(c_2.TEXT, "correlationId");
        }
    }

    public static class DeviceDataMigration extends b_2 {
        @Override
        public void c(i_2 database) {
            o_2.b(CloudRequest.class)
                    .v(CloudRequestTable.typeProperty.a(CloudRequest.RequestType.DEVICE_DATA))
                    .g(database);
        }
    }

    public static class DeviceDataQuery extends b_2 {
        @Override
        public void c(i_2 database) {
            o_2.e(CloudRequest.class)
                    .a(CloudRequestTable.typeProperty.a(CloudRequest.RequestType.DEVICE_DATA))
                    .v(CloudRequestTable.typeProperty.f())
                    .g(database);
        }
    }

    public static class RolesColumn extends a_2<CloudUser> {
        public RolesColumn(Class<CloudUser> table) {
            super(table);
        }

        @Override
        public void b() {
            d(c_2.TEXT, "roles");
        }
    }

    public static class AccountActivatedColumn extends a_2<CloudUser> {
        public AccountActivatedColumn(Class<CloudUser> table) {
            super(table);
        }

        @Override
        public void b() {
            d(c_2.INTEGER, "isAccountActivated");
        }
    }
}
