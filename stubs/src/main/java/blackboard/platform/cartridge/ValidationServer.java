// Stand-in for the host's cartridge validation server (a licence server for purchased content): a tiny HTTP
// server, started by hand, that refuses every request (PIN checks, download sessions, downloads, reports).
package blackboard.platform.cartridge;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

public class ValidationServer
{
    /** Usage: ValidationServer [port], default 80, the port the project's cartridge code reaches the server on. */
    public static void main(String[] args) throws IOException
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        start(port);
        System.out.println("Stand-in validation server on port " + port + ": refuses every request");
    }

    public static HttpServer start(int port) throws IOException
    {
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            System.out.println("Refused: " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
            exchange.sendResponseHeaders(403, -1);
            exchange.close();
        });
        server.start();
        return server;
    }
}
