package kd.bos.context;

/** Stand-in for the host platform (not part of the library): the signed-in user, which the caller sets. */
public class RequestContext {

    /**
     * One shared instance here; the platform's context is per request.
     */
    private static final RequestContext CONTEXT = new RequestContext();

    private long currUserId;

    public static RequestContext get() {
        return CONTEXT;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }
}
