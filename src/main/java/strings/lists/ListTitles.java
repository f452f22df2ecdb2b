package strings.lists;

/**
 * Sample list titles. Public static and not final, like the other pools.
 */
public class ListTitles {
    public static String sampleListTitle = "Family";
}
