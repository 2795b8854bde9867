/*
 * Base for the string holder; its static block builds a local about-text array from
 * AppStrings.appName when the class initialises.
 */
package unnamed;

public class BaseStrings
{
    static
    {
        String[] aboutLines = new String[] { AppStrings.appName, "Vendor 2011", "", "For more details,license and", "copyright information visit", "http://apps.vendor.example/apps", "", "Friends In Motion Chat", "%V" };
    }
    
    protected BaseStrings()
    {
    }
}
