/*
 * Builds Apache HttpClient instances whose https connections run over the platform's default
 * SSLSocketFactory with a host name check, and builds GET requests that carry the OpenRosa version
 * header and an optional Authorization header. getXmlDocument combines the two: it parses the URL,
 * executes the request, accepts only status 200, and parses the body with kXML into a kDOM
 * Document. Every failure becomes a DocumentFetchResult with a message and a status code, which is
 * 0 when no HTTP response was received. Bodies of rejected responses are drained through
 * discardEntityBytes so the pooled connection can be reused.
 */
package org.raltalor.collect.android.utilities;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.kxml2.io.KXmlParser;
import org.kxml2.kdom.Document;
import org.xmlpull.v1.XmlPullParser;

/** HTTP helpers for OpenRosa servers: clients, GET requests with the OpenRosa headers, XML documents. */
public final class WebUtils {

    /**
     * The same header name is sent on every request built here and is looked for in the response
     * to mark a fetched document as coming from an OpenRosa server.
     */
    public static final String OPEN_ROSA_VERSION_HEADER = "X-OpenRosa-Version";
    public static final String OPEN_ROSA_VERSION = "1.0";

    /**
     * Only static members exist, so instances are never needed.
     */
    private WebUtils() {
    }

    /** A client with the given connect and read timeout (ms) for http and https. */
    public static HttpClient createHttpClient(int timeout) {
        // The pool picks a socket factory by the URI's scheme, so only http and https URLs can be
        // connected; each call creates a new pool owned by the returned client.
        PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager(
                RegistryBuilder.<ConnectionSocketFactory>create()
                        .register("http", PlainConnectionSocketFactory.getSocketFactory())
                        .register("https", new TlsSocketFactory())
                        .build());
        // One value bounds three separate waits: the TCP connect, leasing a connection from the
        // pool, and each socket read. With 30000, each may take up to 30 s, so a whole request can
        // take longer than that.
        RequestConfig config = RequestConfig.custom()
                .setConnectTimeout(timeout)
                .setConnectionRequestTimeout(timeout)
                .setSocketTimeout(timeout)
                .build();
        return HttpClients.custom()
                .setConnectionManager(connectionManager)
                .setDefaultRequestConfig(config)
                .build();
    }

    /**
     * An empty auth string skips the Authorization header through the check in the overload below.
     */
    public static HttpGet createOpenRosaHttpGet(URI uri) {
        return createOpenRosaHttpGet(uri, "");
    }

    /** A GET with the OpenRosa headers; auth, where not empty, is sent as the Authorization header. */
    public static HttpGet createOpenRosaHttpGet(URI uri, String auth) {
        HttpGet req = new HttpGet(uri);
        // setHeader replaces any header of that name, so the request carries exactly one version
        // header.
        req.setHeader(OPEN_ROSA_VERSION_HEADER, OPEN_ROSA_VERSION);
        // Null and "" both mean no credentials; any other value is sent verbatim, so the caller
        // passes the complete header value, scheme included.
        if (auth != null && !auth.isEmpty()) {
            req.setHeader("Authorization", auth);
        }
        return req;
    }

    /** Reads and drops what is left of the body, so the connection can be reused. */
    public static void discardEntityBytes(HttpResponse response) {
        // A response without a body, such as a 204, has a null entity and needs no draining.
        HttpEntity entity = response.getEntity();
        if (entity != null) {
            try {
                // consume reads the remaining content and closes the stream, which hands the
                // connection back to the pool.
                EntityUtils.consume(entity);
            } catch (IOException e) {
                // the connection is dropped instead
            }
        }
    }

    /** Fetches urlString and parses it as XML; errors come back as the result's errorMessage. */
    public static DocumentFetchResult getXmlDocument(String urlString, HttpContext localContext, HttpClient httpclient,
                                                     String auth) {
        URI uri;
        try {
            // URI.create throws IllegalArgumentException on bad syntax; status 0 tells the caller
            // that no request was sent.
            uri = URI.create(urlString);
        } catch (IllegalArgumentException e) {
            return new DocumentFetchResult("Invalid URL " + urlString + ": " + e.getMessage(), 0);
        }
        HttpResponse response;
        try {
            // IOException covers refused connections, timeouts and protocol errors; status 0 again
            // means no status line was received.
            response = httpclient.execute(createOpenRosaHttpGet(uri, auth), localContext);
        } catch (IOException e) {
            return new DocumentFetchResult("Error fetching " + urlString + ": " + e.getMessage(), 0);
        }
        int statusCode = response.getStatusLine().getStatusCode();
        // Only 200 counts as success, so a 204, or a redirect the client did not follow, ends here
        // with its reason phrase and code.
        if (statusCode != HttpStatus.SC_OK) {
            // The body is drained before returning so the connection is not left leased.
            discardEntityBytes(response);
            return new DocumentFetchResult("Error fetching " + urlString + ": "
                    + response.getStatusLine().getReasonPhrase() + " (" + statusCode + ")", statusCode);
        }
        HttpEntity entity = response.getEntity();
        // A 200 without a body is reported with its status so callers can tell it apart from
        // network failures.
        if (entity == null) {
            return new DocumentFetchResult("No content in the answer from " + urlString, statusCode);
        }
        // Only the header's presence is checked, not its value, and this happens before the body
        // is read.
        boolean isOpenRosaResponse = response.containsHeader(OPEN_ROSA_VERSION_HEADER);
        // Closing the content stream at the end of this block also releases the connection.
        try (InputStream is = entity.getContent()) {
            KXmlParser parser = new KXmlParser();
            // The body is always decoded as UTF-8, whatever charset the Content-Type or the XML
            // declaration names.
            parser.setInput(new InputStreamReader(is, StandardCharsets.UTF_8));
            // With namespace processing on, element names keep their namespace URI apart from the
            // prefix, so documents using different prefixes for one namespace parse alike.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            Document doc = new Document();
            doc.parse(parser);
            return new DocumentFetchResult(doc, isOpenRosaResponse);
        } catch (Exception e) {
            return new DocumentFetchResult("Parsing failed for " + urlString + ": " + e.getMessage(), statusCode);
        }
    }

    /** TLS over the platform's default socket factory, checking the host name as HttpsURLConnection does. */
    private static final class TlsSocketFactory implements LayeredConnectionSocketFactory {
        /**
         * A plain, unconnected socket is returned; TLS is layered on it in connectSocket only
         * after the TCP connect.
         */
        @Override
        public Socket createSocket(HttpContext context) throws IOException {
            return new Socket();
        }

        @Override
        public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
                                    InetSocketAddress localAddress, HttpContext context) throws IOException {
            // The pool may pass the socket made by createSocket or null, so both cases lead to a
            // usable socket.
            Socket sock = socket != null ? socket : createSocket(context);
            if (localAddress != null) {
                sock.bind(localAddress);
            }
            // connectTimeout bounds only the TCP connect; the TLS handshake comes after it.
            sock.connect(remoteAddress, connectTimeout);
            // The host name, not the resolved address, is passed on so it can be checked against
            // the server certificate.
            return createLayeredSocket(sock, host.getHostName(), remoteAddress.getPort(), context);
        }

        @Override
        public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
            // autoClose true makes closing the TLS socket close the underlying TCP socket as well.
            SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault())
                    .createSocket(socket, target, port, true);
            // The handshake runs here so the session and its certificates exist before the host
            // name check below.
            ssl.startHandshake();
            // On a mismatch the socket is closed and SSLException thrown, so the pool never
            // receives an unverified connection.
            if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(target, ssl.getSession())) {
                ssl.close();
                throw new SSLException("Host name " + target + " does not match the certificate");
            }
            return ssl;
        }
    }
}
