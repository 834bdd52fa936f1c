/*
 * Runs as a single-file Java program with only static members. main walks its argument groups in
 * order. For each aar it unpacks classes.jar entry by entry into that group's directory. It then
 * passes the aar's manifest and R.txt, each read whole by read, to writeR, which writes one R.java
 * per package under the first argument. The ids map is shared by every aar in one run, so a given
 * type and name get the same id in every generated R.
 */
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Maven resolves .aar dependencies but cannot put them on a class path. For each aar this copies
 * the classes of its classes.jar into a classes directory and, from its R.txt, writes the R class
 * its code refers to (e.g. androidx.lifecycle.runtime.R.id.view_tree_lifecycle_owner). The aars'
 * own resources are not merged into the app's resource apk, so those R fields hold unique
 * placeholder ids: enough for view tags, not for looking up a library's layouts or strings.
 *
 * <p>Usage: java .mvn/Aar.java R_SOURCE_DIR CLASSES_DIR=AAR[:AAR...] [CLASSES_DIR=AAR[:AAR...]]...
 */
class Aar {
  /**
   * Keyed by "type/name". Values start at 0x7fe00000 and go up by one for each new key, in the
   * order keys are first met.
   */
  static final Map<String, Integer> ids = new HashMap<>();

  public static void main(String[] args) throws IOException {
    Path rDir = Path.of(args[0]);
    for (int i = 1; i < args.length; i++) {
      // Everything before the first '=' is the output directory. The rest is a list split on the
      // platform path separator, ':' on Unix and ';' on Windows.
      String out = args[i].substring(0, args[i].indexOf('='));
      for (String aar : args[i].substring(args[i].indexOf('=') + 1).split(File.pathSeparator)) {
        if (!aar.endsWith(".aar")) continue;
        try (ZipFile zip = new ZipFile(aar)) {
          ZipEntry classes = zip.getEntry("classes.jar");
          if (classes != null) {
            try (ZipInputStream in = new ZipInputStream(zip.getInputStream(classes))) {
              for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (e.isDirectory() || e.getName().equals("META-INF/MANIFEST.MF")) continue;
                Path p = Path.of(out, e.getName());
                Files.createDirectories(p.getParent());
                // Only the current entry is copied, because the stream reports end of data at each
                // entry's end. REPLACE_EXISTING lets a later aar overwrite a class at the same
                // path.
                Files.copy(in, p, StandardCopyOption.REPLACE_EXISTING);
              }
            }
          }
          ZipEntry rTxt = zip.getEntry("R.txt");
          if (rTxt != null && rTxt.getSize() != 0) {
            writeR(rDir, read(zip, "AndroidManifest.xml"), read(zip, "R.txt"));
          }
        }
      }
    }
  }

  static String read(ZipFile zip, String name) throws IOException {
    try (InputStream in = zip.getInputStream(zip.getEntry(name))) {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }

  static void writeR(Path rDir, String manifest, String rTxt) throws IOException {
    // Only the first package attribute counts. A manifest without one produces no R file.
    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
    if (!m.find()) return;
    String pkg = m.group(1);
    // A TreeMap sorts the nested classes by type name, so the output does not depend on hash
    // order. Lines within a type keep their R.txt order.
    Map<String, StringBuilder> types = new TreeMap<>();
    for (String line : rTxt.split("\n")) {
      // With a limit of 4, the value keeps its spaces: "int[] styleable Foo { 0x7f010001,
      // 0x7f010002 }" gives f[3] "{ 0x7f010001, 0x7f010002 }".
      String[] f = line.trim().split(" ", 4); // int|int[] type name value
      if (f.length < 4) continue;
      String value = f[3];
      // Plain int fields other than styleable get a generated id, while int[] arrays and styleable
      // indices keep their R.txt values. For example, the first key met gets 0x7fe00000 and the
      // next new key 0x7fe00001, because size() is read before the key is added.
      if (f[0].equals("int") && !f[1].equals("styleable")) {
        value = "0x" + Integer.toHexString(
            ids.computeIfAbsent(f[1] + "/" + f[2], k -> 0x7fe00000 + ids.size()));
      }
      types.computeIfAbsent(f[1], t -> new StringBuilder())
          .append("    public static ").append(f[0]).append(' ').append(f[2])
          .append(" = ").append(value).append(";\n");
    }
    StringBuilder src = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
    types.forEach((t, body) -> src.append("  public static final class ").append(t)
        .append(" {\n").append(body).append("  }\n"));
    Path file = rDir.resolve(pkg.replace('.', '/')).resolve("R.java");
    Files.createDirectories(file.getParent());
    Files.writeString(file, src.append("}\n"));
  }
}
