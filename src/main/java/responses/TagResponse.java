package responses;

import com.calsato.android.database.Tag;

import java.util.List;

/**
 * One page of a tag sync: tags changed on the server by other installs since the last sync.
 */
public class TagResponse {
    public List<Tag> tags;
    /** Token of the next page, null on the last page. */
    public String nextPageToken;
    /** Server time of this sync; the next sync asks for changes after it. */
    public double syncTime;
}
