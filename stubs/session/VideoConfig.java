package session;

/* Stand-in for the ID-verification (cert) SDK core, outside and not served: called members only. */
/** The video step's settings and the path of the last recorded video. */
public class VideoConfig {
    /** Text the user reads aloud while recording. */
    public String readText = "我已知晓并同意本次视频认证，本视频仅用于身份核验。";
    /** Scroll speed of the text, in dp per second. */
    public int scrollSpeed = 40;
    public String videoPath;

    public String getReadText() {
        return readText;
    }

    public int getScrollSpeed() {
        return scrollSpeed;
    }
}
