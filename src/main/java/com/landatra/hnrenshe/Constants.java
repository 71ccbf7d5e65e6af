/*
 * Holds the service endpoint strings; HTDS_URL takes the htds.url system property when it is set,
 * otherwise its built-in default.
 */
package com.landatra.hnrenshe;

public class Constants {
    public static final String HTDS_URL = System.getProperty("htds.url", "https://127.0.0.1:8081/htds/openapi/service");

    public static final String JB_MOBILE_URL = "http://203.0.113.1:8081/deploy";

    public static final String YLURL = "http://203.0.113.2:7081/ws/services/MainServlet";
    
}
