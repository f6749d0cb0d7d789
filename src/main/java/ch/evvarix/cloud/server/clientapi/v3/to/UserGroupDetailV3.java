/*
 * Adds nothing to UserGroupV3; it is a separate type with the same fields and accessors.
 */
package ch.evvarix.cloud.server.clientapi.v3.to;

public class UserGroupDetailV3 extends UserGroupV3 {
}
