/*
 * Reads a named resource from the jar whole, decodes it as UTF-8 and puts each index=text line
 * into the shared texts array, trimming both sides so a trailing carriage return is dropped.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The language texts, by index. A language file is UTF-8 text in the jar, one entry a line:
 * index=text.
 */
public final class TextTable
{
    /**
     * A load never clears it, so an index missing from the new file keeps the previous language's
     * text, and an index above 322 throws.
     */
    public static String[] texts = new String[323];

    public static void load(String name) throws IOException {
        InputStream in = TextTable.class.getResourceAsStream("/" + name);
        if(in == null)
            throw new IOException("missing " + name);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int b;
        while((b = in.read()) != -1)
            bytes.write(b);
        in.close();
        String all = new String(bytes.toByteArray(), "UTF-8");
        int start = 0;
        while(start < all.length()) {
            int end = all.indexOf('\n', start);
            if(end < 0)
                end = all.length();
            String line = all.substring(start, end);
            int eq = line.indexOf('=');
            if(eq > 0)
                texts[Integer.parseInt(line.substring(0, eq).trim())] = line.substring(eq + 1).trim();
            start = end + 1;
        }
    }
}
