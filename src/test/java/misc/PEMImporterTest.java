package misc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Key;
import java.security.KeyStore;
import java.util.Base64;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PEMImporterTest {

    @Test
    void keyAndCertificateFromPemBecomeOneKeyEntry(@TempDir Path dir) throws Exception {
        char[] password = "KEYSTORE_PASSWORD".toCharArray();
        KeyStore jks = KeyStore.getInstance("JKS");
        jks.load(new FileInputStream("print.service.example.jks"), password);
        String alias = jks.aliases().nextElement();
        Key key = jks.getKey(alias, password);
        Base64.Encoder pem = Base64.getMimeEncoder(64, "\n".getBytes());
        Path keyFile = Files.writeString(dir.resolve("key.pem"),
                "-----BEGIN PRIVATE KEY-----\n" + pem.encodeToString(key.getEncoded()) + "\n-----END PRIVATE KEY-----\n");
        Path certFile = Files.writeString(dir.resolve("cert.pem"),
                "-----BEGIN CERTIFICATE-----\n" + pem.encodeToString(jks.getCertificate(alias).getEncoded()) + "\n-----END CERTIFICATE-----\n");

        KeyStore imported = PEMImporter.createKeyStore(keyFile.toFile(), certFile.toFile(), "secret");

        assertArrayEquals(key.getEncoded(), imported.getKey("key", "secret".toCharArray()).getEncoded());
        assertEquals(jks.getCertificate(alias), imported.getCertificateChain("key")[0]);
    }
}
