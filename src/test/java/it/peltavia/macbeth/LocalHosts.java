package it.peltavia.macbeth;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The replacements of the app's servers for runs and tests: the restaurant's web server, a static
 * file server for stubs/web on 127.0.0.1 port 80 (stubs/hosts maps its names there), and the mail
 * server, GreenMail's SMTP on 127.0.0.1 at the port that mail.smtp.port names.
 */
public class LocalHosts {

    private static final Path WEB_ROOT = Paths.get("stubs", "web").toAbsolutePath();
    private static HttpServer webServer;
    /** How long the web server waits before it answers, as on a slow network. */
    public static volatile long delayMillis;

    public static synchronized void startWebServer() throws IOException {
        if (webServer != null) {
            return;
        }
        try {
            webServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        } catch (BindException alreadyServed) {
            return;
        }
        webServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    Thread.sleep(delayMillis);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                Path file = WEB_ROOT.resolve("." + exchange.getRequestURI().getPath()).normalize();
                if (file.startsWith(WEB_ROOT) && Files.isRegularFile(file)) {
                    byte[] body = Files.readAllBytes(file);
                    exchange.sendResponseHeaders(200, body.length);
                    exchange.getResponseBody().write(body);
                } else {
                    exchange.sendResponseHeaders(404, -1);
                }
                exchange.close();
            }
        });
        webServer.start();
    }

    public static GreenMail startMailServer() {
        GreenMail mailServer = new GreenMail(new ServerSetup(
                Integer.parseInt(System.getProperty("mail.smtp.port")), "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        mailServer.start();
        return mailServer;
    }
}
