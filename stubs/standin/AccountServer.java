/*
 * Stand-in for the account server, which can't be had here. It reads its accounts from a file
 * (accounts.txt beside it) and answers on this machine:
 * POST /config: response_code "1" with the account's server lists, days left, validity date and
 * ip_bundle; or response_code "0" with a message for an unknown user, a wrong password or an
 * expired account.
 * POST /reset: releases the devices that the account was used from and tells how many, for a
 * known user; an empty body for anyone else.
 * Run: java -cp target/classes standin.AccountServer [port] [accounts file]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AccountServer {

    private final Map<String, String[]> accounts = new HashMap<>();
    private final Map<String, Set<String>> devices = new HashMap<>();

    public static HttpServer start(int port, Path accountsFile) throws IOException {
        AccountServer accountServer = new AccountServer();
        for (String line : Files.readAllLines(accountsFile)) {
            String[] fields = line.split("\\|");
            if (!line.startsWith("#") && fields.length == 6)
                accountServer.accounts.put(fields[0], fields);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/config", exchange -> reply(exchange, accountServer.config(form(exchange))));
        server.createContext("/reset", exchange -> reply(exchange, accountServer.reset(form(exchange))));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        Path file = Paths.get(args.length > 1 ? args[1] : "stubs/standin/accounts.txt");
        start(port, file);
        System.out.println("Account server on http://localhost:" + port + "/config and /reset");
    }

    private synchronized String config(Map<String, String> form) {
        String[] account = accounts.get(form.get("username"));
        if (account == null)
            return refusal("Unknown user");
        if (!account[1].equals(form.get("password")))
            return refusal("Wrong password");
        long days = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(account[2]));
        if (days < 0)
            return refusal("Your account expired on " + account[2]);
        devices.computeIfAbsent(account[0], user -> new HashSet<>()).add(form.get("udid"));
        StringBuilder bundle = new StringBuilder();
        String[] entries = account[5].split(";");
        for (int i = 0; i < entries.length; i++) {
            String[] entry = entries[i].split("=", 2);
            bundle.append(i == 0 ? "" : ",").append("{\"ip\":").append(quote(entry[1]))
                    .append(",\"bundleName\":").append(quote(entry[0])).append(",\"ipName\":").append(quote(entry[0]))
                    .append(",\"note\":\"\",\"typeTxt\":\"\",\"priority\":\"").append(i + 1)
                    .append("\",\"config\":\"\",\"type\":0}");
        }
        return "{\"response_code\":\"1\",\"server_ip\":" + quote(account[3]) + ",\"server_ip_du\":" + quote(account[4])
                + ",\"expire_in_days\":\"" + days + "\",\"validity_date\":" + quote(account[2])
                + ",\"ip_bundle\":[" + bundle + "]}";
    }

    private synchronized String reset(Map<String, String> form) {
        String user = form.get("username");
        if (!accounts.containsKey(user))
            return "";
        Set<String> released = devices.remove(user);
        int count = released == null ? 0 : released.size();
        return "{\"response_code\":\"1\",\"message\":" + quote(count + " device(s) released for " + user) + "}";
    }

    private static String refusal(String message) {
        return "{\"response_code\":\"0\",\"message\":" + quote(message) + "}";
    }

    private static String quote(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2)
                form.put(URLDecoder.decode(keyValue[0], "UTF-8"), URLDecoder.decode(keyValue[1], "UTF-8"));
        }
        return form;
    }

    private static void reply(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
