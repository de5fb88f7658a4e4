/*
 * Holds one process-wide instance, chosen once when the class loads by trying a_2, b_2 and c_2 in
 * that order and falling back to a plain e_2. The base class supplies default hooks for TLS setup,
 * socket connection, logging and hostname checks, which do nothing or return neutral values. All
 * logging goes through one shared java.util.logging logger, and a(String) and a(String, Object)
 * use its level to decide whether a stack trace is captured. A reflective field reader walks the
 * class hierarchy and then any "delegate" field, and a(SSLSocketFactory) uses it to reach a trust
 * manager inside the JDK's SSL context.
 */
package okhttp3.a.g;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;

public class e_2 {

    /**
     * 获取平台对象
     *
     * @return e_2
     */
    public static e_2 b() {
        // Returns the instance fixed during class loading; the field is final, so every call gets
        // the same object.
        return a;
    }

    /**
     * 平台名称
     */
    public String c() {
        return "OkHttp";
    }

    /**
     * 获取TrustManager
     *
     * @param socketFactory
     * @return X509TrustManager
     */
    @SuppressWarnings("unchecked")
    public X509TrustManager a(SSLSocketFactory socketFactory) {
        try {
            // The JDK-internal class is looked up by name, so on a runtime without it the
            // ClassNotFoundException branch returns null instead of failing.
            Class<?> sslContextClass = Class.forName("sun.security.ssl.SSLContextImpl");
            // Reads the field named context from the factory or from its delegate; null means the
            // expected layout was not found, so no trust manager is returned.
            Object context = a(socketFactory, sslContextClass, "context");
            if (context == null) return null;
            return a(context, X509TrustManager.class, "trustManager");
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * By default the socket, hostname and protocol list are ignored.
     */
    public void a(SSLSocket sslSocket, String hostname,
                  List<Protocol> protocols) {
    }

    public void b(SSLSocket sslSocket) {
    }

    /**
     * By default no negotiated protocol is reported.
     */
    public String a(SSLSocket socket) {
        return null;
    }

    /**
     * Connects {@code socket} to {@code address} with the given connect timeout.
     */
    public void a(Socket socket, InetSocketAddress address,
                  int connectTimeout) throws IOException {
        socket.connect(address, connectTimeout);
    }

    /**
     * 日志,级别5记为WARNING,其余记为INFO
     *
     * @param level
     * @param message
     * @param t
     */
    public void a(int level, String message, Throwable t) {
        // Only level 5 maps to WARNING; every other number, higher ones included, is logged at
        // INFO.
        Level logLevel = (level == 5) ? Level.WARNING : Level.INFO;
        b.log(logLevel, message, t);
    }

    public boolean b(String hostname) {
        // By default every hostname is accepted.
        return true;
    }

    /**
     * 获取StackTrace,日志级别为FINE时才创建
     *
     * @param closer
     * @return Object
     */
    public Object a(String closer) {
        // Creating a Throwable records the caller's stack, so it is done only when FINE is
        // enabled; otherwise null is returned and a(String, Object) later appends the hint on how
        // to enable it.
        return b.isLoggable(Level.FINE) ? new Throwable(closer) : null;
    }

    /**
     * 以级别5记录日志,没有StackTrace时附加提示
     *
     * @param message
     * @param stackTrace
     */
    public void a(String message, Object stackTrace) {
        // A null trace means it was taken while FINE was off, so the message explains how to turn
        // FINE on.
        if (stackTrace == null) {
            message += " To see where this was allocated, set the OkHttpClient logger level to "
                    + "FINE: Logger.getLogger(OkHttpClient.class.getName()).setLevel(Level.FINE);";
        }
        // The cast expects the value from a(String), a Throwable or null; passing any other type
        // throws ClassCastException.
        a(5, message, (Throwable) stackTrace);
    }

    /**
     * 协议名称列表,跳过HTTP_1_0
     *
     * @param protocols
     * @return List<String>
     */
    public static List<String> a(List<Protocol> protocols) {
        // Capacity is sized to the whole input even though HTTP_1_0 entries are skipped; for
        // example, [HTTP_1_0, HTTP_1_1] yields a one-element list with HTTP_1_1's toString().
        List<String> names = new ArrayList<>(protocols.size());
        for (int i = 0, size = protocols.size(); i < size; i++) {
            Protocol protocol = protocols.get(i);
            if (protocol == Protocol.HTTP_1_0) continue;
            names.add(protocol.toString());
        }
        return names;
    }

    /**
     * @param trustManager
     * @return okhttp3.a.h.b_2
     */
    public okhttp3.a.h.b_2 a(X509TrustManager trustManager) {
        return new okhttp3.a.h.a_2(okhttp3.a.h.e_2.a(trustManager));
    }

    /**
     * Set by a() while the class initialises, so the probe order in a() decides what every caller
     * of b() receives.
     */
    private static final e_2 a = a();

    /**
     * Returns the first non-null result of a_2.a(), b_2.a() and c_2.a(), in that order; if all
     * three return null, a base e_2 with the default behaviour is used.
     */
    private static e_2 a() {
        e_2 platform = a_2.a();
        if (platform != null) return platform;

        platform = b_2.a();
        if (platform != null) return platform;

        platform = c_2.a();
        if (platform != null) return platform;

        return new e_2();
    }

    /**
     * For each protocol except HTTP_1_0, passes the name's char count to b(...) and then the name
     * to a(...), and returns what q() yields; HTTP_1_0 contributes nothing.
     */
    static byte[] b(List<Protocol> protocols) {
        e.c_2 result = new e.c_2();
        for (int i = 0, size = protocols.size(); i < size; i++) {
            Protocol protocol = protocols.get(i);
            if (protocol == Protocol.HTTP_1_0) continue;
            result.b(protocol.toString().length());
            result.a(protocol.toString());
        }
        return result.q();
    }

    static <T> T a(Object instance, Class<T> fieldType, String fieldName) {
        // Checks the fields declared by the instance's class and each superclass up to, but not
        // including, Object; the first class that declares fieldName decides the result.
        for (Class<?> c = instance.getClass(); c != Object.class; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                Object value = field.get(instance);
                // A field that exists but is null or of another type ends the search at once with
                // null; superclasses and the delegate are not tried.
                if (value == null || !fieldType.isInstance(value)) return null;
                return fieldType.cast(value);
            } catch (NoSuchFieldException ignored) {
            } catch (IllegalAccessException e) {
                // setAccessible(true) runs just before the read, so an access failure is treated
                // as impossible and surfaces as an AssertionError.
                throw new AssertionError();
            }
        }

        // Didn't find the field we wanted. As a last gasp attempt,
        // try to find the value on a delegate.
        if (!fieldName.equals("delegate")) {
            // The name guard keeps the delegate lookup itself from recursing; once a delegate is
            // found, the whole search repeats on it for the wanted field.
            Object delegate = a(instance, Object.class, "delegate");
            if (delegate != null) return a(delegate, fieldType, fieldName);
        }

        return null;
    }

    /**
     * Named after OkHttpClient so its level is set with the same Logger.getLogger call that the
     * leak hint quotes.
     */
    private static final Logger b = Logger.getLogger(OkHttpClient.class.getName());
}
