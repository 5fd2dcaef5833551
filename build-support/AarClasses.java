import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Build step: Maven puts no AAR on a class path and has no 'aar' unarchiver, and the Android resource
 * packager is not part of Maven. Args: AAR_DIR JAR_DIR RES_DIR APP_MANIFEST APP_RES APP_ASSETS FRAMEWORK_APK OUT_APK GEN_DIR.
 * 1. For every AAR_DIR/NAME.aar writes JAR_DIR/NAME.jar (its classes.jar) and JAR_DIR/NAME--LIB.jar for each libs/LIB.jar.
 * 2. Unpacks each AAR's res/ to RES_DIR/NAME, rewriting the two aapt2-only forms that Debian's aapt (1) can't read.
 * 3. Runs aapt over the app's res/ and every library's res/: OUT_APK (resources.arsc + manifest, read by Robolectric)
 *    and R.java for the app and each library package in GEN_DIR, with real ids. The app's generated R is the
 *    twin of its own R.java: res/values/public.xml pins the same ids.
 * Run by maven-antrun-plugin with <java sourcefile=...> (JDK 11+ single-file launch).
 */
public class AarClasses {
    static final Pattern PKG = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"");

    public static void main(String[] args) throws Exception {
        Path in = Paths.get(args[0]), jars = Paths.get(args[1]), resOut = Paths.get(args[2]);
        Path manifest = Paths.get(args[3]), appRes = Paths.get(args[4]), assets = Paths.get(args[5]);
        Path framework = Paths.get(args[6]), apk = Paths.get(args[7]), gen = Paths.get(args[8]);
        Files.createDirectories(jars);
        List<Path> aars = new ArrayList<>();
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(in, "*.aar")) { ds.forEach(aars::add); }
        Collections.sort(aars);
        List<String> resDirs = new ArrayList<>();
        Set<String> pkgs = new TreeSet<>();
        for (Path aar : aars) {
            String base = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path res = resOut.resolve(base);
            boolean hasRes = false;
            boolean fresh = Files.exists(res.resolve(".done"))
                    && Files.getLastModifiedTime(res.resolve(".done")).compareTo(Files.getLastModifiedTime(aar)) >= 0;
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String n = e.getName();
                    if (e.isDirectory()) continue;
                    if (n.equals("AndroidManifest.xml")) {
                        Matcher m = PKG.matcher(read(zip, e));
                        if (m.find()) pkgs.add(m.group(1));
                        continue;
                    }
                    if (n.startsWith("res/")) {
                        hasRes = true;
                        if (fresh) continue;
                        Path target = res.resolve(n);
                        Files.createDirectories(target.getParent());
                        if (n.endsWith(".xml")) Files.writeString(target, rewrite(read(zip, e)));
                        else try (InputStream is = zip.getInputStream(e)) { Files.copy(is, target, StandardCopyOption.REPLACE_EXISTING); }
                        continue;
                    }
                    Path target;
                    if (n.equals("classes.jar")) target = jars.resolve(base + ".jar");
                    else if (n.startsWith("libs/") && n.endsWith(".jar") && n.indexOf('/', 5) < 0)
                        target = jars.resolve(base + "--" + n.substring(5));
                    else continue;
                    if (Files.exists(target)
                            && Files.getLastModifiedTime(target).compareTo(Files.getLastModifiedTime(aar)) >= 0) continue;
                    try (InputStream is = zip.getInputStream(e)) { Files.copy(is, target, StandardCopyOption.REPLACE_EXISTING); }
                }
            }
            if (hasRes) {
                if (!fresh) { Files.createDirectories(res); Files.writeString(res.resolve(".done"), ""); }
                resDirs.add(res.resolve("res").toString());
            }
        }
        String appPkg = null;
        Matcher m = PKG.matcher(Files.readString(manifest));
        if (m.find()) appPkg = m.group(1);
        pkgs.remove(appPkg);
        deleteTree(gen);
        Files.createDirectories(gen);
        Files.createDirectories(apk.getParent());
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
                "-M", manifest.toString(), "-I", framework.toString(), "-F", apk.toString(), "-J", gen.toString(),
                "-S", appRes.toString()));
        for (String r : resDirs) { cmd.add("-S"); cmd.add(r); }
        cmd.add("--extra-packages"); cmd.add(String.join(":", pkgs));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IOException("aapt failed");
        // assets go in by zip, not by aapt -A: aapt (1) refuses non-ASCII file names (the sticker labels)
        if (Files.isDirectory(assets)) try (FileSystem fs = FileSystems.newFileSystem(apk, (ClassLoader) null);
                                            var w = Files.walk(assets)) {
            for (Path f : (Iterable<Path>) w.filter(Files::isRegularFile)::iterator) {
                Path t = fs.getPath("assets", assets.relativize(f).toString());
                Files.createDirectories(t.getParent());
                Files.copy(f, t, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        System.out.println("AarClasses: " + aars.size() + " AARs, " + resDirs.size() + " res folders, R for " + pkgs.size() + " packages");
    }

    /** aapt2-only forms: {@code <id name=".."/>} and the API 31 attribute android:lStar. */
    static String rewrite(String xml) {
        return xml.replaceAll("<id\\s+name=", "<item type=\"id\" name=")
                  .replaceAll("<attr\\s+name=\"android:lStar\"\\s*/>", "")
                  .replaceAll("\\s+android:lStar=\"[^\"]*\"", "");
    }

    static String read(ZipFile zip, ZipEntry e) throws IOException {
        try (InputStream is = zip.getInputStream(e)) { return new String(is.readAllBytes(), StandardCharsets.UTF_8); }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (var w = Files.walk(p)) {
            for (Path x : (Iterable<Path>) w.sorted(Comparator.reverseOrder())::iterator) Files.delete(x);
        }
    }
}
