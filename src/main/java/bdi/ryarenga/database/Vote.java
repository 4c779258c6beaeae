/*
 * Holds two mutable strings, url_parent and url_vote, set through the constructor or the setters
 * and read back through the getters.
 */
package bdi.ryarenga.database;

public class Vote {
    private String url_parent;
    private String url_vote;

    public Vote(String url_parent, String url_vote) {
        this.url_parent = url_parent;
        this.url_vote = url_vote;
    }

    public String getUrl_parent() {
        return url_parent;
    }

    public void setUrl_parent(String url_parent) {
        this.url_parent = url_parent;
    }

    public String getUrl_vote() {
        return url_vote;
    }

    public void setUrl_vote(String url_vote) {
        this.url_vote = url_vote;
    }

    /**
     * Prints both values quoted, so values a and b give Vote{url_parent='a', url_vote='b'}.
     */
    @Override
    public String toString() {
        return "Vote{" +
                "url_parent='" + url_parent + '\'' +
                ", url_vote='" + url_vote + '\'' +
                '}';
    }
}
