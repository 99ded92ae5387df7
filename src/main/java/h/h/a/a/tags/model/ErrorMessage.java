package h.h.a.a.tags.model;

import app.mail.client.core.ui.result.OperationResult;

/**
 * Bus message wrapping an operation result that describes an error.
 */
public class ErrorMessage extends BaseMessage {
    public OperationResult result;

    public ErrorMessage(OperationResult result) {
        this.result = result;
    }

    @Override
    public String toString() {
        // Dereferences result, so a null result throws here.
        return super.toString() + " : " + this.result.message;
    }
}
