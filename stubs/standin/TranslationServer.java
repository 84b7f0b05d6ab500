// Stand-in for the translation web service (a host that can't be had here), on loopback: it
// translates the text parameter from English into the language that the lang parameter names.
// Into French it goes word by word from the dictionary file it ships
// (stubs/standin/dictionary.txt), keeping a capital first letter; a word it does not know comes
// back as it is. English comes back unchanged. It answers as the service does:
// <Translation code="200" lang="..."><text>...</text></Translation>, or for a language it has no
// dictionary for, HTTP 501 with <Error code="501" message="..."/>.
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TranslationServer {
    /**
     * While set, to "host:port", https requests go there as plain HTTP.
     */
    public static final String ADDRESS_PROPERTY = "standin.https.address";
    /**
     * The language that the dictionary translates English into.
     */
    private static final String DICTIONARY_LANGUAGE = "fr";

    private final Map<String, String> dictionary_ = new HashMap<>();
    private HttpServer http_;

    public TranslationServer(File dictionary) throws IOException {
        for (String line : Files.readAllLines(dictionary.toPath(), StandardCharsets.UTF_8)) {
            if (line.contains("=") && !line.startsWith("#")) {
                dictionary_.put(line.split("=", 2)[0].trim(), line.split("=", 2)[1].trim());
            }
        }
    }

    /**
     * Starts the server and points https requests at it.
     */
    public void start() throws IOException {
        http_ = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http_.createContext("/", exchange -> {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                query.put(URLDecoder.decode(pair.split("=", 2)[0], "UTF-8"),
                        pair.contains("=") ? URLDecoder.decode(pair.split("=", 2)[1], "UTF-8") : "");
            }
            String text = query.get("text");
            String lang = query.get("lang");
            int code = "en".equals(lang) || DICTIONARY_LANGUAGE.equals(lang) ? 200 : 501;
            String reply = code != 200
                    ? "<Error code=\"501\" message=\"The specified translation direction is not"
                            + " supported\"/>"
                    : "<Translation code=\"200\" lang=\"en-" + lang + "\">" + (text == null ? ""
                            : "<text>" + DlnaMediaServer.escape(
                                    lang.equals("en") ? text : translate(text))
                                    + "</text>") + "</Translation>";
            byte[] body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + reply)
                    .getBytes(StandardCharsets.UTF_8);
            DlnaMediaServer.reply(exchange, code, "text/xml; charset=utf-8", body);
        });
        http_.start();
        route(InetAddress.getLoopbackAddress().getHostAddress() + ":" + http_.getAddress().getPort());
    }

    public void stop() {
        http_.stop(0);
    }

    private String translate(String text) {
        Matcher word = Pattern.compile("\\w+").matcher(text);
        StringBuffer result = new StringBuffer();
        while (word.find()) {
            String translation = dictionary_.get(word.group().toLowerCase(Locale.ROOT));
            if (translation == null) {
                translation = word.group();
            } else if (Character.isUpperCase(word.group().charAt(0))) {
                translation = Character.toUpperCase(translation.charAt(0)) + translation.substring(1);
            }
            word.appendReplacement(result, Matcher.quoteReplacement(translation));
        }
        return word.appendTail(result).toString();
    }

    /**
     * Sends https requests to the "host:port" given, as plain HTTP. The handler is installed
     * once for the JVM; it reads the address at each request.
     */
    public static void route(String address) {
        System.setProperty(ADDRESS_PROPERTY, address);
        try {
            URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null
                    : new URLStreamHandler() {
                        @Override
                        protected URLConnection openConnection(URL url) throws IOException {
                            URI target = URI.create("http://" + System.getProperty(ADDRESS_PROPERTY)
                                    + url.getFile());
                            return (HttpURLConnection) target.toURL().openConnection();
                        }
                    });
        } catch (Error alreadyInstalled) {
            // installed before in this JVM: it reads the new address
        }
    }
}
