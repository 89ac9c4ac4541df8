import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Build step: links the resources with Debian's aapt and gives them the ids of the hand-kept R.java.
 * aapt always makes attr the package's first type (0x7f01), so res/values/public.xml pins every
 * other type one higher; this lowers each type id by one again, in resources.arsc and in the
 * references of the compiled XML files, and moves the empty attr type last.
 * Usage: java ResourceApk.java MANIFEST RES_DIR FRAMEWORK_APK OUT_APK
 */
public class ResourceApk {
	public static void main(String[] args) throws Exception {
		Path out = Paths.get(args[3]);
		Path linked = out.resolveSibling("linked-" + out.getFileName());
		Files.createDirectories(out.getParent());
		Files.deleteIfExists(linked);
		Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", args[0], "-S", args[1],
				"-I", args[2], "-F", linked.toString()).inheritIO().start();
		// aapt can exit 0 without writing its output.
		if (aapt.waitFor() != 0 || !Files.exists(linked)) throw new IllegalStateException("aapt failed");
		try (ZipFile in = new ZipFile(linked.toFile());
				ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(out))) {
			for (ZipEntry e : Collections.list(in.entries())) {
				byte[] data = in.getInputStream(e).readAllBytes();
				ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
				if (e.getName().equals("resources.arsc")) table(b);
				else if (b.limit() > 8 && b.getShort(0) == 0x0003) xml(b);
				// Raw files stay stored, as MediaPlayer opens them as file descriptors.
				ZipEntry copy = new ZipEntry(e.getName());
				copy.setMethod(e.getMethod());
				if (e.getMethod() == ZipEntry.STORED) {
					CRC32 crc = new CRC32();
					crc.update(data);
					copy.setSize(data.length);
					copy.setCompressedSize(data.length);
					copy.setCrc(crc.getValue());
				}
				zip.putNextEntry(copy);
				zip.write(data);
				zip.closeEntry();
			}
		}
	}

	static int header(ByteBuffer b, int chunk) {
		return chunk + (b.getShort(chunk + 2) & 0xffff);
	}

	static int ref(int id) {
		return id >>> 24 == 0x7f ? id - 0x10000 : id;
	}

	/** A Res_value: references (1), attributes (2) and dynamic references (7) name an id. */
	static void value(ByteBuffer b, int at) {
		int type = b.get(at + 3);
		if (type == 1 || type == 2 || type == 7) b.putInt(at + 4, ref(b.getInt(at + 4)));
	}

	static void table(ByteBuffer b) {
		for (int at = header(b, 0); at < b.limit(); at += b.getInt(at + 4)) {
			if (b.getShort(at) != 0x0200) continue;
			int end = at + b.getInt(at + 4);
			// The type names are indexed by id - 1: attr, the first, goes last.
			int names = at + b.getInt(at + 268), types = b.getInt(names + 8), offsets = header(b, names);
			int attr = b.getInt(offsets);
			for (int i = 1; i < types; i++) b.putInt(offsets + 4 * (i - 1), b.getInt(offsets + 4 * i));
			b.putInt(offsets + 4 * (types - 1), attr);
			for (int chunk = header(b, at); chunk < end; chunk += b.getInt(chunk + 4)) {
				int kind = b.getShort(chunk);
				if (kind != 0x0201 && kind != 0x0202) continue;
				int id = b.get(chunk + 8);
				b.put(chunk + 8, (byte) (id == 1 ? types : id - 1));
				if (kind == 0x0201) entries(b, chunk);
			}
		}
	}

	static void entries(ByteBuffer b, int chunk) {
		int count = b.getInt(chunk + 12), start = chunk + b.getInt(chunk + 16);
		for (int i = 0; i < count; i++) {
			int offset = b.getInt(header(b, chunk) + 4 * i);
			if (offset == -1) continue;
			int entry = start + offset, body = entry + (b.getShort(entry) & 0xffff);
			if ((b.getShort(entry + 2) & 1) == 0) {
				value(b, body);
				continue;
			}
			// A bag: its parent, then each map's name and value.
			b.putInt(entry + 8, ref(b.getInt(entry + 8)));
			for (int m = 0; m < b.getInt(entry + 12); m++) {
				int map = body + 12 * m;
				b.putInt(map, ref(b.getInt(map)));
				value(b, map + 4);
			}
		}
	}

	static void xml(ByteBuffer b) {
		for (int at = header(b, 0); at < b.limit(); at += b.getInt(at + 4)) {
			if (b.getShort(at) != 0x0102) continue;
			int ext = header(b, at), attrs = ext + (b.getShort(ext + 8) & 0xffff);
			int size = b.getShort(ext + 10) & 0xffff, count = b.getShort(ext + 12) & 0xffff;
			for (int i = 0; i < count; i++) value(b, attrs + size * i + 12);
		}
	}
}
