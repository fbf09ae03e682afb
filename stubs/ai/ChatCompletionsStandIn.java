/*
 * Stand-in for the OpenAI chat completions endpoint (POST /v1/chat/completions) that AIManager calls
 * to rework a document's remarks. No model: the answer is the user's remarks as sent (the text after
 * "Remarks: "), followed by the field the system message asked to consider ("Consider that X is Y")
 * as "(X: Y)"; usage counts the words of the messages and of the answer. A request without a bearer
 * key gets 401 with an OpenAI-style error object; a body without messages gets 400.
 * Plain HTTP on a loopback port.
 * Run alone: java ai.ChatCompletionsStandIn [port] (default 8445).
 */
package ai;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatCompletionsStandIn implements AutoCloseable {

    public static final String PATH = "/v1/chat/completions";
    private static final Pattern CONSIDER = Pattern.compile("Consider that (.+?) is (.*?) if needed in instruction");

    private final HttpServer server;
    private int served;

    /** Port 0 takes any free port. */
    public ChatCompletionsStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The address to give the app (system property openai.url). */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + PATH;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Bearer ") || auth.substring(7).trim().isEmpty()) {
            send(exchange, 401, error("You didn't provide an API key.", "invalid_request_error", "invalid_api_key"));
            return;
        }
        JsonArray messages;
        String model;
        try {
            JsonObject request = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            messages = request.getAsJsonArray("messages");
            model = request.has("model") ? request.get("model").getAsString() : "";
        } catch (RuntimeException e) {
            send(exchange, 400, error("We could not parse the JSON body of your request.", "invalid_request_error", null));
            return;
        }
        if (messages == null || messages.size() == 0) {
            send(exchange, 400, error("'messages' is a required property", "invalid_request_error", null));
            return;
        }
        String system = "", user = "";
        int promptTokens = 0;
        for (JsonElement element : messages) {
            JsonObject message = element.getAsJsonObject();
            String content = message.has("content") ? message.get("content").getAsString() : "";
            promptTokens += words(content);
            if ("system".equals(message.get("role").getAsString()))
                system = content;
            else if ("user".equals(message.get("role").getAsString()))
                user = content;
        }
        String answer = user.startsWith("Remarks: ") ? user.substring("Remarks: ".length()) : user;
        Matcher consider = CONSIDER.matcher(system);
        if (consider.find())
            answer += " (" + consider.group(1) + ": " + consider.group(2).trim() + ")";

        JsonObject messageOut = new JsonObject();
        messageOut.addProperty("role", "assistant");
        messageOut.addProperty("content", answer);
        JsonObject choice = new JsonObject();
        choice.addProperty("index", 0);
        choice.add("message", messageOut);
        choice.addProperty("finish_reason", "stop");
        JsonArray choices = new JsonArray();
        choices.add(choice);
        JsonObject usage = new JsonObject();
        usage.addProperty("prompt_tokens", promptTokens);
        usage.addProperty("completion_tokens", words(answer));
        usage.addProperty("total_tokens", promptTokens + words(answer));
        JsonObject response = new JsonObject();
        response.addProperty("id", "chatcmpl-standin-" + (++served));
        response.addProperty("object", "chat.completion");
        response.addProperty("created", System.currentTimeMillis() / 1000);
        response.addProperty("model", model);
        response.add("choices", choices);
        response.add("usage", usage);
        send(exchange, 200, response);
    }

    private static int words(String s) {
        String trimmed = s.trim();
        return trimmed.isEmpty() ? 0 : trimmed.split("\\s+").length;
    }

    private static JsonObject error(String message, String type, String code) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        error.addProperty("type", type);
        error.addProperty("code", code);
        JsonObject body = new JsonObject();
        body.add("error", error);
        return body;
    }

    private static void send(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws Exception {
        ChatCompletionsStandIn ai = new ChatCompletionsStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8445);
        System.out.println("Chat completions stand-in on " + ai.getUrl());
        Thread.currentThread().join();
    }
}
