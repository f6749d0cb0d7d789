/*
 * Wraps one UserV3 as the result value, set once by the public constructor and exposed only
 * through a getter.
 */
package ch.evvarix.cloud.server.clientapi.v3.to;

public class AccountActivationResultV3 {
    private UserV3 activatedUser;


    AccountActivationResultV3() {
        super();
    }
    
    public AccountActivationResultV3( UserV3 activatedUser) {
        super();
        this.activatedUser = activatedUser;
    }
    
    public UserV3 getActivatedUser() {
        return activatedUser;
    }
    
}
