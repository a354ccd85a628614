package apphost;

import java.io.File;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import stubserver.StubServer;

/**
 * Robolectric as the programs' host, with the stand-in platform server running in the same JVM and the
 * JVM's proxy and trust-store settings pointing the app at it. The server's classes and this runner are shared
 * between the host and the sandbox, so a test reaches the one server and can look at its state.
 */
public class HostRunner extends RobolectricTestRunner {
    private static StubServer server;

    public HostRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        server();
    }

    /** The one stand-in server of this JVM, started on first use. */
    public static synchronized StubServer server() {
        if (server == null) {
            server = StubServer.start(0);
            StubServer.pointJvmAt(server.port(), new File("target/stub-server.jks").getAbsolutePath());
        }
        return server;
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("stubserver")
                .doNotAcquirePackage("apphost")
                .build();
    }
}
