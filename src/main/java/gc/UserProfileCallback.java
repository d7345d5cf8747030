package gc;

/**
 * Hears whether the server took a user profile.
 */
public interface UserProfileCallback {

    void onSuccess();

    /**
     * @param code the server's code, or -1 when it could not be reached
     */
    void onFail(int code);
}
