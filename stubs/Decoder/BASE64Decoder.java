// Stand-in for the loose Decoder.BASE64Decoder jar (a copy of the JDK's old sun.misc decoder),
// not served by any registry: decodes Base64, line breaks and other white space ignored. Hands
// on to android.util.Base64, which API 19 has.
package Decoder;

import android.util.Base64;

import java.io.IOException;

public class BASE64Decoder {

    public byte[] decodeBuffer(String data) throws IOException {
        try {
            return Base64.decode(data.replaceAll("\\s", ""), Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
    }
}
