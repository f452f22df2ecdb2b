package responses;

import com.calsato.android.database.Tag;

import java.util.List;

/**
 * Tags created or deleted on the server, as the server stored them.
 */
public class TagChangeResponse {
    public List<Tag> tags;
}
