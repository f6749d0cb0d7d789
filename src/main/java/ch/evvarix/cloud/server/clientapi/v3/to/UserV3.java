/*
 * Holds a user's id, e-mail, names, roles and activation flag. They are set through the public
 * constructor, or left as defaults by the package-private one, and read through getters.
 */
package ch.evvarix.cloud.server.clientapi.v3.to;

import java.util.ArrayList;
import java.util.List;

public class UserV3 {

    private String id;
    private String email;
    private String firstName;
    private String lastName;
    private List<String> roles = new ArrayList<>();
    /**
     * The flag is a boxed Boolean, so isAccountActivated can return null, e.g. after the
     * no-argument constructor.
     */
    private Boolean accountActivated;

    UserV3() {
        super();
    }

    public UserV3(String id, String email, String firstName, String lastName, List<String> roles, Boolean accountActivated) {
        super();
        this.id = id;
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
        // The given list replaces the default empty one as passed, so a null argument makes
        // getRoles return null.
        this.roles = roles;
        this.accountActivated = accountActivated;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public List<String> getRoles() {
        return roles;
    }

    public Boolean isAccountActivated() {
        return accountActivated;
    }
}
