/*
 * Generic operation message: an op name, such as one of the string constants below, plus an
 * optional payload of type T. The one-argument constructor passes null as the data, so getData
 * must be expected to return null.
 */
package ch.evvarix.cloud.server.clientapi.v3.to;

/**
 * A generic resource operation.
 */
public class ResourceOpV3<T> {

    public static final String OP_ADD = "ADD";
    public static final String OP_CREATE = "CREATE";
    public static final String OP_RESET = "RESET";
    /**
     * The op value that InstallSoftwareUpdateOperationV3 always passes.
     */
    public static final String OP_SW_UPDATE = "SWUPDATE";

    private String op;
    private T data;

    ResourceOpV3() {
    }

    public ResourceOpV3(String op) {
        this(op, null);
    }

    public ResourceOpV3(String op, T data) {
        this.op = op;
        this.data = data;
    }

    public T getData() {
        return data;
    }

    public String getOp() {
        return op;
    }
}
