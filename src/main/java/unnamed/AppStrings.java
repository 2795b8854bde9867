/*
 * Holds the application name and the about-screen text lines, one of which carries a %V
 * placeholder.
 */
package unnamed;

public final class AppStrings extends BaseStrings
{
    public static String appName = "Chat for Facebook Pro";

    public static final String[] aboutLines = new String[] { "Chat for Facebook Pro", "Version %V", "", "For Vendor copyright info, please visit ", "http://apps.vendor.example/apps" };

    protected AppStrings()
    {
    }
}
