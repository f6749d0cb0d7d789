/*
 * Holds the cloud user's profile, roles, tokens, and sync and login dates as plain mutable fields.
 * Roles are stored as one comma-separated string, and getRoleList and setRoleList convert between
 * it and a list.
 */
package ch.evvarix.nfcapp.cloud.impl;

import com.google.common.base.Joiner;

import android.text.TextUtils;

import ch.evvarix.cloud.server.clientapi.v3.to.UserV3;

import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;

public class CloudUser {

    private String id;

    private String firstName;

    private String lastName;

    private String email;

    private String roles;

    private String organization;

    private String phone;

    private Boolean accountActivated;

    private Date lastSync;

    private String accessToken;

    private String refreshToken;

    private Date lastLogin;

    public CloudUser() {
    }

    /**
     * Copies only id, email, names, roles and activation from the server object; organization,
     * phone, tokens and both dates stay null.
     */
    public CloudUser(UserV3 user) {
        this.setId(user.getId());
        this.setEmail(user.getEmail());
        this.setFirstName(user.getFirstName());
        this.setLastName(user.getLastName());
        this.setRoleList(user.getRoles());
        this.setAccountActivated(user.isAccountActivated());
    }

    public String getOrganization() {
        return this.organization;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getId() {
        return id;
    }

    public Date getLastSync() {
        // Returns a copy, so callers cannot change the stored date. Returns null when lastSync
        // has not been set.
        return lastSync == null ? null : new Date(lastSync.getTime());
    }

    public String getLastName() {
        return lastName;
    }

    /**
     * First and last name as the menus show the signed-in user; null when neither is known.
     */
    public String getDisplayName() {
        // skipNulls drops a missing name part: ("Ann", null) gives "Ann", ("Ann", "Lee") gives
        // "Ann Lee", and (null, null) gives the empty string, which is returned as null.
        String name = Joiner.on(' ').skipNulls().join(firstName, lastName);
        return name.isEmpty() ? null : name;
    }

    public String getPhone() {
        return this.phone;
    }

    /**
     * The raw comma-separated role list that the user has.
     */
    public String getRoles() {
        return roles;
    }

    /**
     * The list of user roles that this user has.
     */
    public List<String> getRoleList() {
        // Entries are trimmed: "admin, tech" gives ["admin", "tech"]; null or an empty string
        // gives an empty list rather than [""].
        return Strings.isNullOrEmpty(roles) ? Lists.newArrayList() : Splitter.on(",").trimResults().splitToList(roles);
    }

    /**
     * Whether the account is activated.
     */
    public Boolean isAccountActivated() {
        // Boxed: null when never set, which differs from false.
        return accountActivated;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public void setAccountActivated(Boolean accountActivated) {
        this.accountActivated = accountActivated;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLastSync(Date lastSync) {
        // Stores a copy, so later changes to the caller's Date do not reach this object; a null
        // argument throws NullPointerException, unlike the other setters.
        this.lastSync = new Date(lastSync.getTime());
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * The raw comma-separated role list for the user.
     */
    public void setRoles(String roles) {
        this.roles = roles;
    }

    /**
     * Role list for the user.
     */
    public void setRoleList(List<String> roles) {
        if (roles != null) {
            // A null list leaves the stored roles untouched; an empty list stores the empty
            // string, which getRoleList reads back as an empty list.
            this.roles = TextUtils.join(",", roles);
        }
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public Date getLastLogin() {
        return lastLogin;
    }

    public void setLastLogin(Date lastLogin) {
        // Unlike lastSync, lastLogin is stored and returned as the same Date object without
        // copying.
        this.lastLogin = lastLogin;
    }

    @Override
    public String toString() {
        // Prints only id, names and email; the tokens and other fields are left out.
        return "{" +
                "id='" + id + '\'' +
                ", lastName='" + lastName + '\'' +
                ", firstName='" + firstName + '\'' +
                ", email='" + email + '\'' +
                '}';
    }
}
