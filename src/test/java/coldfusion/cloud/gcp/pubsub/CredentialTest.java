package coldfusion.cloud.gcp.pubsub;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import coldfusion.cloud.gcp.GCPCredential;
import coldfusion.cloud.gcp.config.AbstractGCPServiceConfig;
import coldfusion.cloud.gcp.pubsub.exception.PubSubException;
import coldfusion.cloud.gcp.pubsub.impl.PubSubServiceImpl;
import coldfusion.runtime.Struct;
import coldfusion.vfs.VFSFileFactory;

import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * The credential the host passes: a key file on disk or in the server's virtual file system.
 */
class CredentialTest {

    private final PubSubServiceImpl service = new PubSubServiceImpl();

    private PubSubClient clientFor(String keyFile) {
        GCPCredential credential = new GCPCredential();
        credential.setCredentialJSONFilePath(keyFile);
        // The config comes from an empty struct, so the key file path is the only thing that
        // differs between the clients built here.
        return (PubSubClient) service.getPubSubProducer().getServiceHandle(credential,
                (AbstractGCPServiceConfig) service.getPubSubConfig(new Struct()));
    }

    @Test
    void keyFileInTheVirtualFileSystemIsRead() throws Exception {
        String ramPath = "ram://credential-test/key.json";
        VFSFileFactory.write(ramPath, Files.readAllBytes(Path.of(StandInSupport.keyFile())));
        assertEquals("Success", clientFor(ramPath).listTopics().get("STATUS"));
    }

    @Test
    void missingKeyFileFails() {
        // The failure happens while the client is being obtained, before any call is made on it.
        PubSubException e = assertThrows(PubSubException.class, () -> clientFor("ram://credential-test/missing.json"));
        assertInstanceOf(FileNotFoundException.class, e.getCause());
        e = assertThrows(PubSubException.class, () -> clientFor("/no/such/dir/key.json"));
        assertInstanceOf(FileNotFoundException.class, e.getCause());
    }
}
