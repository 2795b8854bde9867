/*
 * Holds one promotional entry's title, image URL and target URL, which SessionManager sets
 * directly through package-private fields.
 */
package unnamed;

public final class PromoLink
{
    String title;
    String imageUrl;
    String targetUrl;

    /**
     * Joins title, two spaces, target URL, a space and image URL; null fields print as null.
     */
    public final String toString()
    {
        return new StringBuffer()
                .append("")
                .append(title)
                .append(" ")
                .append(" ")
                .append(targetUrl)
                .append(" ")
                .append(imageUrl)
                .toString();
    }

}
