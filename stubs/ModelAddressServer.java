// A small working replacement of the lessons' server, which cannot be had here.
// Start: java stubs/ModelAddressServer.java 8080 (JDK only); the program: -Dapi.url=http://localhost:8080/
// POST /<key>/register keeps each key's users in memory and refuses a login the key already has.
// POST /<key>/success prints each finished lesson.
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ModelAddressServer {
    static final Map<String, Set<String>> users = new HashMap<>();
    static final Pattern LOGIN = Pattern.compile("\"login\":\"((?:[^\"\\\\]|\\\\.)*)\"");

    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(Integer.parseInt(args.length > 0 ? args[0] : "8080")), 0);
        server.createContext("/", exchange -> {
            String[] path = exchange.getRequestURI().getPath().split("/");
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String answer = "{\"success\":1}";
            synchronized (users) {
                if (path[path.length - 1].equals("register")) {
                    Matcher login = LOGIN.matcher(body);
                    if (!users.computeIfAbsent(path[1], k -> new HashSet<>()).add(login.find() ? login.group(1) : "")) {
                        answer = "{\"success\":0,\"error\":\"Пользователь с таким именем уже есть\"}";
                    }
                } else {
                    System.out.println("key " + path[1] + ", finished: " + URLDecoder.decode(body, StandardCharsets.UTF_8));
                }
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        System.out.println("Listening on port " + server.getAddress().getPort());
    }
}
