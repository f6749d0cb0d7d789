/*
 * Declares UserGroupListFilterV3 with no fields, constructors or methods of its own.
 */
package ch.evvarix.cloud.server.clientapi.v3.to;

public class UserGroupListFilterV3 {
}
