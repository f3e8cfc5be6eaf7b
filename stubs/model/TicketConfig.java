package model;

/* Stand-in for the ID-verification (cert) SDK core, outside and not served: called members only. */
/** The server's ticket for one verification, sent with the video. */
public class TicketConfig {
    public final String scene;
    public final String ticket;

    public TicketConfig(String scene, String ticket) {
        this.scene = scene;
        this.ticket = ticket;
    }
}
