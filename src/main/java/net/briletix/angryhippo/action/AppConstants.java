/*
 * Package-name constants; androidPackage is derived, giving "angryapp_android".
 */
package net.briletix.angryhippo.action;

public class AppConstants {
    public static String basePackage = "angryapp";
    public static String androidPackage = basePackage + "_" + "android";

}
