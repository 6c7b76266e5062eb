// Stand-in for the university's search-index client (not served): the index's answer
package se.uu.its.search.client;

public class IndexReply {
    private final boolean replyOK;
    private final String message;

    public IndexReply(boolean replyOK, String message) {
        this.replyOK = replyOK;
        this.message = message;
    }

    public boolean isReplyOK() {
        return replyOK;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return (replyOK ? "OK: " : "Failed: ") + message;
    }
}
