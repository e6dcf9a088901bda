package oracle.dbtools.raptor.cloud.auth;

import oracle.dbtools.raptor.utils.CancelExceptionType;

/**
 * An {@link AuthenticationFailedException} type that indicates that authentication was canceled.
 */
public final class AuthenticationCanceledException extends AuthenticationFailedException implements CancelExceptionType {

    private static final long serialVersionUID = 1L;


    /**
     * Always carries the fixed message "cancelled". Callers tell a cancel apart by its type or
     * isCanceled(), not by the message.
     */
    public AuthenticationCanceledException() {
        super("cancelled");
    }

    /*
     * (non-Javadoc)
     * 
     * @see oracle.dbtools.raptor.utils.CancelExceptionType#isCanceled()
     */
    public boolean isCanceled() {
        // Always true, so code that checks CancelExceptionType treats this failure as a user
        // cancel.
        return true;
    }
}
