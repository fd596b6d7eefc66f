package net.briletix.angryhippo.action;

public class AppConstants extends TimedLogger {
    public static String basePackage = "angryapp";
    public static String androidPackage = basePackage + "_" + "android";

}
