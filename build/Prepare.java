import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run by Maven in generate-sources (java Prepare.java BASEDIR BUILDDIR):
 * copies the files named in build-list/*.txt into BUILDDIR/build-src, puts the AARs' classes on the class
 * paths, rewrites the AARs' res for Debian's aapt v1, runs aapt to make the R classes and the resources apk,
 * and writes the test_config.properties that Robolectric reads.
 */
public class Prepare {
    static final String FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk";
    /** AARs whose res overrides others on a name clash (first -S wins): dependents first. */
    static final List<String> RES_ORDER = List.of("material", "appcompat", "appcompat-resources", "constraintlayout");
    static final Pattern PLUS_ID = Pattern.compile("@\\+id/([\\w.]+)");
    static final Pattern R_IMPORT = Pattern.compile("^import\\s+([\\w.]+)\\.R\\s*;?\\s*$", Pattern.MULTILINE);
    static final Pattern PACKAGE = Pattern.compile("^package\\s+([\\w.]+)", Pattern.MULTILINE);
    static final Pattern R_USE = Pattern.compile("(?<![\\w.])R\\.(layout|id|string|drawable|color|dimen|style|anim|attr|array|raw|mipmap|xml|styleable|integer|bool|menu|font|plurals|animator)\\b");

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]).toAbsolutePath(), out = Paths.get(args[1]).toAbsolutePath();
        Path src = out.resolve("build-src"), classes = out.resolve("classes"), testClasses = out.resolve("test-classes");
        Path gen = out.resolve("generated-sources/r"), resOut = out.resolve("res");
        for (Path p : List.of(src, gen, resOut)) delete(p);
        for (Path p : List.of(src, gen, resOut, classes, testClasses, out.resolve("tmp"))) Files.createDirectories(p);

        Set<String> rPackages = new TreeSet<>(copyListed(base, src));

        List<Path> aarRes = new ArrayList<>();
        List<Path> aars;
        try (Stream<Path> s = Files.list(out.resolve("aars"))) {
            aars = s.filter(p -> p.toString().endsWith(".aar")).sorted(Comparator.comparing(Prepare::resRank)).collect(Collectors.toList());
        }
        for (Path aar : aars) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            boolean test = isTestAar(aar);
            String pkg = unpackAar(aar, test ? testClasses : classes, resOut.resolve(name));
            if (Files.isDirectory(resOut.resolve(name).resolve("res"))) {
                aarRes.add(resOut.resolve(name).resolve("res"));
                if (pkg != null) rPackages.add(pkg);
            }
        }

        Path appRes = resOut.resolve("app/res");
        copyTree(base.resolve("src/main/res"), appRes);
        declareIds(appRes);
        rPackages.remove("com.qiyukf.desk");

        Path apk = out.resolve("resources.ap_");
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", FRAMEWORK_RES,
                "-A", assets(base, out).toString(), "-S", appRes.toString()));
        for (Path r : aarRes) { cmd.add("-S"); cmd.add(r.toString()); }
        if (!rPackages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", rPackages)); }
        cmd.addAll(List.of("-J", gen.toString(), "-F", apk.toString()));
        Process proc = new ProcessBuilder(cmd).inheritIO().start();
        if (proc.waitFor() != 0) throw new IllegalStateException("aapt failed: " + String.join(" ", cmd));

        Path config = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_resource_apk=" + apk + "\nandroid_merged_manifest="
                + base.resolve("src/main/AndroidManifest.xml") + "\nandroid_custom_package=com.qiyukf.desk\n");
    }

    /** Copies every listed file (or folder, with a trailing "/") into src; returns the packages whose R they read. */
    static Set<String> copyListed(Path base, Path src) throws IOException {
        Set<String> rPackages = new HashSet<>();
        List<Path> lists;
        try (Stream<Path> s = Files.list(base.resolve("build-list"))) {
            lists = s.filter(p -> p.toString().endsWith(".txt")).sorted().collect(Collectors.toList());
        }
        for (Path list : lists) {
            for (String line : Files.readAllLines(list)) {
                line = line.replaceAll("#.*", "").trim();
                if (line.isEmpty()) continue;
                Path from = base.resolve(line);
                if (!Files.exists(from)) throw new FileNotFoundException(list.getFileName() + ": " + line);
                List<Path> files;
                try (Stream<Path> s = Files.walk(from)) {
                    files = s.filter(p -> p.toString().endsWith(".java") || p.toString().endsWith(".kt")).collect(Collectors.toList());
                }
                for (Path f : files) {
                    String rel = base.relativize(f).toString().replace('\\', '/');
                    String under = rel.replaceFirst("^.*?(src/main/java|stubs/java)/", "");
                    Path to = src.resolve(under);
                    Files.createDirectories(to.getParent());
                    Files.copy(f, to, StandardCopyOption.REPLACE_EXISTING);
                    String text = Files.readString(f);
                    Matcher m = R_IMPORT.matcher(text);
                    boolean imported = false;
                    while (m.find()) { rPackages.add(m.group(1)); imported = true; }
                    Matcher p = PACKAGE.matcher(text);
                    if (!imported && p.find() && R_USE.matcher(text).find()) rPackages.add(p.group(1));
                }
            }
        }
        return rPackages;
    }

    static int resRank(Path aar) {
        String n = aar.getFileName().toString();
        for (int i = 0; i < RES_ORDER.size(); i++) if (n.startsWith(RES_ORDER.get(i) + "-1") || n.startsWith(RES_ORDER.get(i) + "-2")) return i;
        return RES_ORDER.size();
    }

    static boolean isTestAar(Path aar) throws IOException {
        try (ZipFile z = new ZipFile(aar.toFile())) {
            ZipEntry m = z.getEntry("AndroidManifest.xml");
            return m != null && new String(z.getInputStream(m).readAllBytes(), StandardCharsets.UTF_8).contains("androidx.test");
        }
    }

    /** Unzips classes.jar and libs/*.jar into classes, res/ into resDir (rewritten for aapt v1); returns the package. */
    static String unpackAar(Path aar, Path classes, Path resDir) throws IOException {
        String pkg = null;
        try (ZipFile z = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(z.entries())) {
                String n = e.getName();
                if (e.isDirectory()) continue;
                if (n.equals("classes.jar") || n.startsWith("libs/") && n.endsWith(".jar")) {
                    unzip(z.getInputStream(e), classes);
                } else if (n.startsWith("res/")) {
                    Path to = resDir.resolve(n);
                    Files.createDirectories(to.getParent());
                    byte[] data = z.getInputStream(e).readAllBytes();
                    if (n.endsWith(".xml")) data = rewrite(new String(data, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                    Files.write(to, data);
                } else if (n.equals("AndroidManifest.xml")) {
                    Matcher m = Pattern.compile("package=\"([\\w.]+)\"").matcher(new String(z.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8));
                    if (m.find()) pkg = m.group(1);
                }
            }
        }
        if (Files.isDirectory(resDir.resolve("res"))) declareIds(resDir.resolve("res"));
        return pkg;
    }

    static String rewrite(String xml) {
        xml = xml.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
        xml = xml.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
        Matcher m = Pattern.compile("<attr\\s[^>]*name=\"android:[^>]*>").matcher(xml);
        StringBuilder sb = new StringBuilder();
        while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(m.group().replaceAll("\\s+format=\"[^\"]*\"", "")));
        return m.appendTail(sb).toString();
    }

    /** aapt v1 has no forward id references: declares every @+id of a res tree in a values file. */
    static void declareIds(Path res) throws IOException {
        Set<String> ids = new TreeSet<>();
        try (Stream<Path> s = Files.walk(res)) {
            for (Path f : s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList())) {
                Matcher m = PLUS_ID.matcher(Files.readString(f));
                while (m.find()) ids.add(m.group(1));
            }
        }
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String id : ids) sb.append("  <item type=\"id\" name=\"").append(id).append("\"/>\n");
        Files.createDirectories(res.resolve("values"));
        Files.writeString(res.resolve("values/generated_ids.xml"), sb.append("</resources>\n"));
    }

    static Path assets(Path base, Path out) throws IOException {
        Path a = base.resolve("src/main/assets");
        if (Files.isDirectory(a)) return a;
        Files.createDirectories(out.resolve("empty-assets"));
        return out.resolve("empty-assets");
    }

    static void unzip(InputStream in, Path dir) throws IOException {
        ZipInputStream zin = new ZipInputStream(in);
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
            Path to = dir.resolve(e.getName());
            Files.createDirectories(to.getParent());
            Files.copy(zin, to, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static void copyTree(Path from, Path to) throws IOException {
        if (!Files.isDirectory(from)) return;
        try (Stream<Path> s = Files.walk(from)) {
            for (Path f : s.collect(Collectors.toList())) {
                Path t = to.resolve(from.relativize(f).toString());
                if (Files.isDirectory(f)) Files.createDirectories(t);
                else Files.copy(f, t, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void delete(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }
}
