/*
 * Stand-in for the server that receives payment post-backs (PostBackPaymentAsyncTask). It listens on
 * 127.0.0.1 at the port that the manifest's com.itechviet.itech.POSTBACK_URL names (8765, or the first
 * argument), prints the fields of each post-back and answers 200.
 * Start it with: java stubs/postback/PostBackReceiver.java
 */

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class PostBackReceiver {

  public static void main(String[] args) throws IOException {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/postback", exchange -> {
      try (InputStream in = exchange.getRequestBody()) {
        String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        StringBuilder fields = new StringBuilder("Post-back:");
        for (String pair : body.split("&")) {
          String[] keyValue = pair.split("=", 2);
          fields.append(' ').append(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8)).append('=')
              .append(keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
        }
        System.out.println(fields);
      }
      exchange.sendResponseHeaders(200, -1);
      exchange.close();
    });
    server.start();
    System.out.println("Listening for post-backs on http://127.0.0.1:" + port + "/postback");
  }
}
