package unnamed;

/**
 * The zlib stream of JZlib (com.jcraft:jzlib), under the name InflatingInputStream uses.
 */
public class ZStream extends com.jcraft.jzlib.ZStream {
}
