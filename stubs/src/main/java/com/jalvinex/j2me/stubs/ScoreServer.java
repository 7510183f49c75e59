/*
 * Stand-in for Dwindle's global score server (a game's server, not rebuilt here): it keeps the ten
 * best scores that it is sent, per game, in memory, and answers each new score with its place.
 *
 * GET /mobile/midp/highscore/NewScore.jsp?score=GAME|name|score|extra (URL-encoded) is answered
 * "OK|position|beforePos|beforeScore|beforeName": position 0 when the score did not make the list
 * (before is then its last entry), 1 for first (before is the entry itself), otherwise its place
 * with the entry just above. A request that it cannot read gets "ERROR|reason".
 *
 * Start: java -cp stubs/target/stubs-1.0.0.jar com.jalvinex.j2me.stubs.ScoreServer PORT
 */
package com.jalvinex.j2me.stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class ScoreServer implements HttpHandler {

    static final int LIST_SIZE = 10;

    /** Each game's list, best first; an entry is {name, score}. */
    private final Map<String, List<String[]>> lists = new HashMap<String, List<String[]>>();

    /** Starts a server on the loopback address; port 0 takes a free one. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/mobile/midp/highscore/NewScore.jsp", new ScoreServer());
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("Score server listening on 127.0.0.1:" + server.getAddress().getPort());
    }

    public void handle(HttpExchange exchange) throws IOException {
        byte[] reply = answer(exchange.getRequestURI().getRawQuery()).getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(200, reply.length);
        OutputStream body = exchange.getResponseBody();
        body.write(reply);
        body.close();
    }

    synchronized String answer(String query) throws UnsupportedEncodingException {
        if (query == null || !query.startsWith("score=")) {
            return "ERROR|no score";
        }
        String[] fields = URLDecoder.decode(query.substring("score=".length()), "UTF-8").split("\\|", -1);
        if (fields.length != 4) {
            return "ERROR|expected game|name|score|extra";
        }
        int score;
        try {
            score = Integer.parseInt(fields[2]);
        } catch (NumberFormatException e) {
            return "ERROR|score is not a number";
        }
        List<String[]> list = lists.get(fields[0]);
        if (list == null) {
            list = new ArrayList<String[]>();
            lists.put(fields[0], list);
        }
        int index = 0;
        while (index < list.size() && Integer.parseInt(list.get(index)[1]) >= score) {
            index++;
        }
        if (index >= LIST_SIZE) {
            return reply(0, LIST_SIZE, list.get(LIST_SIZE - 1));
        }
        String[] entry = {fields[1], Integer.toString(score)};
        list.add(index, entry);
        if (list.size() > LIST_SIZE) {
            list.remove(LIST_SIZE);
        }
        return index == 0 ? reply(1, 1, entry) : reply(index + 1, index, list.get(index - 1));
    }

    private static String reply(int position, int beforePos, String[] before) {
        return "OK|" + position + "|" + beforePos + "|" + before[1] + "|" + before[0];
    }
}
