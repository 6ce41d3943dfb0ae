// Stand-in for the app's topics API server, which can't be had here. Not built into the app; run it as
// `java stubs/TopicsServer.java TOPIC...`: on localhost port 8080 it answers every request with
// {"topic_details":[{"syllabus_topic":TOPIC}, ...]}, the topics in the order given.
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class TopicsServer {

    public static void main(String[] args) throws Exception {
        StringBuilder json = new StringBuilder("{\"topic_details\":[");
        for (int i = 0; i < args.length; i++) {
            String topic = args[i].replace("\\", "\\\\").replace("\"", "\\\"");
            json.append(i > 0 ? "," : "").append("{\"syllabus_topic\":\"").append(topic).append("\"}");
        }
        byte[] body = json.append("]}").toString().getBytes(StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8080), 0);
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }
}
