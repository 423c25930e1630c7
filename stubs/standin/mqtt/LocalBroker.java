// Stand-in host: runs the MQTT broker of the cloud (the served Moquette broker) on this machine only
// (127.0.0.1). Plain port 1883 is the one the gateway is told (PacketCodec), TLS port 8883 the one
// the app's clients use ("ssl://<brokerApi>:8883"). Any user name and password are accepted.
// The TLS key pair is made once with the JDK's keytool for 127.0.0.1/localhost, and the same file
// is set as the JVM's trust store, so the clients' default TLS trusts it.
package standin.mqtt;

import java.io.File;
import java.util.Properties;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

public class LocalBroker {
    public static final String HOST = "127.0.0.1";
    private static final String PASSWORD = "standin";
    private static Server server;

    public static synchronized void start(File dir) throws Exception {
        if (server != null)
            return;
        File jks = new File(dir, "broker.jks");
        if (!jks.exists()) {
            dir.mkdirs();
            Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-keystore", jks.getPath(), "-storetype", "JKS", "-storepass", PASSWORD, "-keypass", PASSWORD,
                    "-alias", "broker", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=localhost", "-ext", "SAN=ip:127.0.0.1,dns:localhost").inheritIO().start();
            if (p.waitFor() != 0)
                throw new IllegalStateException("keytool failed");
        }
        Properties props = new Properties();
        props.setProperty("host", HOST);
        props.setProperty("port", "1883");
        props.setProperty("ssl_port", "8883");
        props.setProperty("websocket_port", "disabled");
        props.setProperty("jks_path", jks.getAbsolutePath());
        props.setProperty("key_store_type", "jks");
        props.setProperty("key_store_password", PASSWORD);
        props.setProperty("key_manager_password", PASSWORD);
        props.setProperty("allow_anonymous", "true");
        props.setProperty("persistence_enabled", "false");
        props.setProperty("telemetry_enabled", "false");
        Server s = new Server();
        s.startServer(new MemoryConfig(props));
        server = s;
        System.setProperty("javax.net.ssl.trustStore", jks.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
    }

    public static synchronized void stop() {
        if (server != null)
            server.stopServer();
        server = null;
    }

    public static void main(String[] args) throws Exception {
        start(new File(args.length > 0 ? args[0] : "target/standin"));
    }
}
