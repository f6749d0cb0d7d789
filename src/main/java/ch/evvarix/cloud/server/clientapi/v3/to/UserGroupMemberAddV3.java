/*
 * Wraps the given member-add arguments as a resource operation named ADD; that class is the only
 * constructor.
 */
package ch.evvarix.cloud.server.clientapi.v3.to;

public class UserGroupMemberAddV3 extends ResourceOpV3<UserGroupMemberAddArgsV3> {
    public UserGroupMemberAddV3(UserGroupMemberAddArgsV3 data) {
        super("ADD", data);
    }
}
