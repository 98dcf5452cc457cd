import java.io.DataInputStream;
import java.io.InputStream;

/**
 * Reads a table of shorts: a short row count, then for each row a short count and that many
 * shorts. A missing resource gives null.
 */
public final class DataReader {
    public static short[][] readShortTable(String path) {
        InputStream in = DataReader.class.getResourceAsStream(path);
        if (in == null) {
            return null;
        }
        short[][] rows = null;
        try {
            DataInputStream dis = new DataInputStream(in);
            rows = new short[dis.readShort()][];
            for (int i = 0; i < rows.length; i++) {
                rows[i] = new short[dis.readShort()];
                for (int j = 0; j < rows[i].length; j++) {
                    rows[i][j] = dis.readShort();
                }
            }
            dis.close();
        } catch (Exception ex) {
            System.out.println("read error:" + path);
            ex.printStackTrace();
        }
        return rows;
    }
}
