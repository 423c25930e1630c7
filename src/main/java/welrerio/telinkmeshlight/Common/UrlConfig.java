/*
 * Keeps help-page address strings as statics; faqUrl starts as the constant defaultFaqUrl, and
 * every field except that constant can be reassigned at runtime.
 */
package welrerio.telinkmeshlight.Common;

public class UrlConfig {
    public final static String defaultFaqUrl = "faq.app.example:8087/faqIndex.html?webType=Android";
    public static String faqUrl = defaultFaqUrl;
    public static String customUrl = "";
    public static String resetUrl = "faq.app.example:8087/mesh/reset?webType=Android";
    public static String toRouterUrl = "faq.app.example:8087/mesh/toRouter?webType=Android";
    public static String permissionUrl = "faq.app.example:8087/mesh/permission?webType=Android";

}
