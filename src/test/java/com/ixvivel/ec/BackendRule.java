/*
 * Wraps the local backend as a class rule, so each test class gets one server for all its tests,
 * with JVM-wide system properties pointing clients at it.
 */
package com.ixvivel.ec;

import org.junit.rules.ExternalResource;

import server.BackendServer;

/**
 * The backend stand-in for a test class: started on loopback with the OkGo stand-in's server.url and the
 * http proxy pointed at it, stopped after the class.
 */
public class BackendRule extends ExternalResource {

    public BackendServer server;

    @Override
    protected void before() throws Throwable {
        // Port 0 lets the server take a free port, which its URL then carries.
        server = new BackendServer().start(0);
        System.setProperty("server.url", server.url());
        System.setProperty("http.proxyHost", "127.0.0.1");
        // The greedy pattern strips everything up to the last colon, so a URL ending in :40123
        // gives the port 40123.
        System.setProperty("http.proxyPort", server.url().replaceAll(".*:", ""));
    }

    @Override
    protected void after() {
        server.stop();
    }
}
