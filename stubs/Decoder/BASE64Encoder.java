// Stand-in for the loose Decoder.BASE64Encoder jar (a copy of the JDK's old sun.misc encoder),
// not served by any registry: Base64 in lines of 76 characters, each full line of input (57
// bytes) ended by a line break. Hands on to android.util.Base64, which API 19 has.
package Decoder;

import android.util.Base64;

public class BASE64Encoder {

    public String encode(byte[] data) {
        String flat = Base64.encodeToString(data, Base64.NO_WRAP);
        StringBuilder out = new StringBuilder(flat.length() + flat.length() / 76 + 1);
        for (int i = 0; i < flat.length(); i += 76) {
            out.append(flat, i, Math.min(i + 76, flat.length()));
            if (i + 76 < flat.length() || data.length % 57 == 0) {
                out.append('\n');
            }
        }
        return out.toString();
    }
}
