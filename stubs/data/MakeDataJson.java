/*
 * Build aid, not part of the app: makes the bundled server list src/main/assets/data.json from the
 * plain list stubs/data/servers.json. The asset is the list encrypted the way crypto.DesCrypto
 * decrypts it: DES/CBC/PKCS5Padding, key = IV = the UTF-8 bytes of "12345678", Base64 text in
 * 76-character lines. Run from the project root: java stubs/data/MakeDataJson.java
 */
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class MakeDataJson {
    public static void main(String[] args) throws Exception {
        byte[] key = "12345678".getBytes(StandardCharsets.UTF_8);
        byte[] plain = Files.readAllBytes(Path.of("stubs/data/servers.json"));
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"), new IvParameterSpec(key));
        String text = Base64.getMimeEncoder(76, "\n".getBytes(StandardCharsets.US_ASCII))
                .encodeToString(cipher.doFinal(plain)) + "\n";
        Files.writeString(Path.of("src/main/assets/data.json"), text);
    }
}
