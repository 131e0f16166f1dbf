/*
 * Answers on a loopback port from two TSV files: icons, the sponsored list, the chart page's
 * cookie and the chart's paged POSTs.
 */
package stub;

import com.github.kevinsawicki.http.HttpRequest;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/**
 * Stand-in for Google Play's web chart and the maker's sponsored-apps API: a loopback server that
 * answers from TSV files, with http-request's connections pointed at it by path. Chart rows:
 * package, title, developer, stars; sponsored rows: chart key, then those and the sponsor type.
 */
public class StubServer {

  /** The form of each chart POST, in order. */
  public final List<Map<String, String>> chartRequests = new CopyOnWriteArrayList<>();
  /** The status that the chart's POSTs and the sponsored API answer with. */
  public volatile int status = 200;

  private final List<String[]> mChart = new ArrayList<>();
  private final List<String[]> mSponsored = new ArrayList<>();
  private final HttpServer mServer;
  private final String mBase;

  public StubServer(String chartFile, String sponsoredFile) throws IOException {
    for (String line : Files.readAllLines(Paths.get(chartFile))) {
      mChart.add(line.split("\t"));
    }
    for (String line : Files.readAllLines(Paths.get(sponsoredFile))) {
      mSponsored.add(line.split("\t"));
    }
    mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    mServer.createContext("/", new HttpHandler() {
      @Override
      public void handle(HttpExchange exchange) throws IOException {
        try {
          answer(exchange);
        } catch (Exception e) {
          throw new IOException(e);
        }
      }
    });
    mServer.start();
    mBase = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + mServer.getAddress().getPort();

    HttpRequest.setConnectionFactory(new HttpRequest.ConnectionFactory() {
      @Override
      public HttpURLConnection create(URL url) throws IOException {
        // Every request goes to this server with only its path and query kept, whatever host the
        // app asked for.
        return (HttpURLConnection) new URL(mBase + url.getFile()).openConnection();
      }

      @Override
      public HttpURLConnection create(URL url, Proxy proxy) throws IOException {
        // The proxy is ignored here, unlike http-request's default factory, which opens the
        // connection through it.
        return create(url);
      }
    });
  }

  public void stop() {
    HttpRequest.setConnectionFactory(HttpRequest.ConnectionFactory.DEFAULT);
    mServer.stop(0);
  }

  private void answer(HttpExchange exchange) throws Exception {
    String path = exchange.getRequestURI().getPath();
    Map<String, String> form = new HashMap<>();
    for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
      String[] kv = pair.split("=", 2);
      if (kv.length == 2) {
        form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
      }
    }

    String body = "";
    if (path.startsWith("/icon/")) {
      // A solid square coloured from the package name
      BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
      int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.6f, 0.85f);
      for (int i = 0; i < 48 * 48; i++) {
        image.setRGB(i % 48, i / 48, rgb);
      }
      ByteArrayOutputStream png = new ByteArrayOutputStream();
      ImageIO.write(image, "png", png);
      send(exchange, 200, png.toByteArray());
      return;
    } else if (path.equals("/api/topchartapps/applist")) {
      JSONArray data = new JSONArray();
      for (String[] row : mSponsored) {
        if (row[0].equals(form.get("chart_key"))) {
          data.put(new JSONArray().put(row[1]).put(mBase + "/icon/" + row[1]).put(row[2]).put(row[3])
              .put(Double.parseDouble(row[4])).put(row[5]));
        }
      }
      body = new JSONObject().put("success", data.length() > 0).put("data", data).toString();
    } else if (exchange.getRequestMethod().equals("GET")) {
      exchange.getResponseHeaders().add("Set-Cookie", "PLAY_SESSION=" + Long.toHexString(System.nanoTime()));
    } else {
      chartRequests.add(form);
      int start = Integer.parseInt(form.getOrDefault("start", "0"));
      int end = Math.min(mChart.size(), start + Integer.parseInt(form.getOrDefault("num", "60")));
      for (String[] row : mChart.subList(Math.min(start, end), end)) {
        body += String.format(Locale.US, "<div class=\"card apps\" data-docid=\"%s\"><img class=\"cover-image\""
            + " alt=\"%s\" src=\"%s/icon/%1$s-rw\"><a class=\"subtitle\" title=\"%s\"></a>"
            + "<div class=\"current-rating\" style=\"width: %.1f%%;\"></div></div>",
            row[0], row[1], mBase, row[2], Double.parseDouble(row[3]) * 20);
      }
    }
    send(exchange, status, body.getBytes(StandardCharsets.UTF_8));
  }

  private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
    exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
    exchange.getResponseBody().write(body);
    exchange.close();
  }
}
