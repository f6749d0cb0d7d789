/*
 * Carries the email address that a confirmation step accepted; the no-arg constructor leaves it
 * null.
 */
package ch.evvarix.cloud.server.clientapi.v3.to;

public class EmailConfirmationResultV3 {

    private String confirmedEmail;
    
    public EmailConfirmationResultV3() {
    }

    public EmailConfirmationResultV3(String confirmedEmail) {
        this.confirmedEmail = confirmedEmail;
    }

    public String getConfirmedEmail() {
        return confirmedEmail;
    }
 
}
