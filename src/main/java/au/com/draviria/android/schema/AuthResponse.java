/*
 * Carries the sign-in result: the client with its phones and a feedback address, which the sign-in
 * handler copies into the shared session state.
 */
package au.com.draviria.android.schema;

import au.com.draviria.android.model.Client;

public class AuthResponse extends AbstractResponse {

    private static final long serialVersionUID = 1L;
    private Client client;
    private String feedbackEmail;

    public Client getClient() {
        return client;
    }

    public void setClient(Client client) {
        this.client = client;
    }

    public String getFeedbackEmail() {
        return feedbackEmail;
    }

    public void setFeedbackEmail(String feedbackEmail) {
        this.feedbackEmail = feedbackEmail;
    }

}
