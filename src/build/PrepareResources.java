/*
 * Turns a project's AAR dependencies into inputs that the old aapt tool and the classpath can use,
 * running as a plain program with the project and build directories as its two arguments. main
 * walks the AARs in sorted name order, unpacking each one, pouring its jars into one shared
 * classes directory and gathering every library's macro definitions into one map. Only after all
 * AARs are read does it rewrite each library's res/ into res-fixed, so a macro defined in one
 * library is resolved in another. The AAR steps, then extraAndroid's own aapt run, come before the
 * final aapt call; run stops the whole step on the first non-zero exit.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step run by Maven in generate-sources (single-file program: PrepareResources BASEDIR TARGET).
 * Unpacks the AARs that copy-dependencies put in TARGET/aars: their classes go into TARGET/classes,
 * their res/ is rewritten into a form Debian's aapt 1 accepts. Then aapt makes R for the app and
 * every library package (TARGET/generated-sources/r) and the resource package Robolectric loads
 * (TARGET/resources.ap_).
 */
public class PrepareResources {
    /**
     * Framework resources passed with -I to both aapt runs.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        // args[0] is the project base directory and args[1] the build output directory; fewer than
        // two arguments throws ArrayIndexOutOfBoundsException.
        Path base = Path.of(args[0]), target = Path.of(args[1]);
        Path classes = target.resolve("classes"), unpacked = target.resolve("aar");
        Files.createDirectories(classes);
        List<Path> resDirs = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        Map<String, String> macros = new LinkedHashMap<>();
        List<Path> aars;
        // Files.list fails if TARGET/aars does not exist; sorting fixes which AAR's class wins
        // when two jars hold the same entry, and which macro value wins when two libraries define
        // the same name.
        try (Stream<Path> s = Files.list(target.resolve("aars"))) {
            aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().toList();
        }
        for (Path aar : aars) {
            // Every ".aar" in the name is removed, e.g. "core-1.0.aar" unpacks into
            // TARGET/aar/core-1.0.
            Path dir = unpacked.resolve(aar.getFileName().toString().replace(".aar", ""));
            unzip(aar, dir);
            for (Path jar : jars(dir)) {
                unzip(jar, classes);
            }
            // The package is taken from the first package="..." text match, not from parsing the
            // XML.
            Matcher m = Pattern.compile("package=\"([^\"]+)\"")
                    .matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
            // An AAR with no matching package or no res/ still gets its classes unpacked, but adds
            // no -S directory and no extra R package.
            if (m.find() && Files.isDirectory(dir.resolve("res"))) {
                packages.add(m.group(1));
                resDirs.add(dir.resolve("res"));
                collectMacros(dir.resolve("res"), macros);
            }
        }
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-S", base.resolve("src/main/res").toString()));
        for (Path res : resDirs) {
            // res-fixed is written next to res inside the same unpacked AAR directory.
            Path fixed = res.resolveSibling("res-fixed");
            rewrite(res, fixed, macros);
            cmd.add("-S");
            cmd.add(fixed.toString());
        }
        Path gen = target.resolve("generated-sources/r");
        Files.createDirectories(gen);
        // extraAndroid runs its own aapt before this list is finished; the packages are joined
        // with ':', e.g. "a.b:c.d".
        cmd.addAll(List.of("-A", base.resolve("src/main/assets").toString(),
                "-I", FRAMEWORK, "-I", extraAndroid(target).toString(),
                "-J", gen.toString(), "-F", target.resolve("resources.ap_").toString(),
                "--extra-packages", String.join(":", packages)));
        run(cmd);
    }

    /** classes.jar and libs/*.jar of an unpacked AAR. */
    static List<Path> jars(Path dir) throws IOException {
        List<Path> jars = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
        if (Files.isDirectory(dir.resolve("libs"))) {
            try (Stream<Path> s = Files.list(dir.resolve("libs"))) {
                s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
            }
        }
        return jars;
    }

    static void unzip(Path zip, Path to) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Directory entries are skipped because createDirectories makes each file's parent
                // anyway; META-INF files are not copied.
                if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
                Path out = to.resolve(e.getName()).normalize();
                Files.createDirectories(out.getParent());
                // Copying from the ZipInputStream reads only the current entry.
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void collectMacros(Path res, Map<String, String> macros) throws IOException {
        // A macro body may not contain '<'; a name seen twice keeps the last value read.
        Pattern p = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>");
        for (Path f : xmlFiles(res)) {
            Matcher m = p.matcher(Files.readString(f));
            while (m.find()) macros.put(m.group(1), m.group(2));
        }
    }

    /** Copies a library's res/ with the mechanical rewrites aapt 1 needs; drops dirs above v29. */
    static void rewrite(Path res, Path fixed, Map<String, String> macros) throws IOException {
        for (Path f : allFiles(res)) {
            Path rel = res.relativize(f);
            // The first path segment is the resource directory: "values-v31" gives 31 and is
            // skipped, "drawable-v21" is kept, and "values" has no match and is kept.
            Matcher v = Pattern.compile("-v(\\d+)").matcher(rel.getName(0).toString());
            if (v.find() && Integer.parseInt(v.group(1)) > 29) continue;
            Path out = fixed.resolve(rel);
            Files.createDirectories(out.getParent());
            // Non-XML files are copied unchanged.
            if (!f.toString().endsWith(".xml")) {
                Files.copy(f, out, StandardCopyOption.REPLACE_EXISTING);
                continue;
            }
            String s = Files.readString(f);
            // Macro definitions are removed after their values were collected into macros.
            s = s.replaceAll("<macro name=\"[^\"]+\">[^<]*</macro>", "");
            for (Map.Entry<String, String> e : macros.entrySet()) {
                // A reference is replaced only where it ends an element's text or an attribute
                // value, e.g. "@macro/m_x\"" becomes the macro's value followed by '"'.
                s = s.replace("@macro/" + e.getKey() + "<", e.getValue() + "<")
                        .replace("@macro/" + e.getKey() + "\"", e.getValue() + "\"");
            }
            s = s.replaceAll("<id name=", "<item type=\"id\" name=").replace("</id>", "</item>");
            // Drops format from android: attributes in either attribute order, e.g. <attr
            // name="android:textColor" format="color"/> becomes <attr name="android:textColor"/>.
            s = s.replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1")
                    .replaceAll("<attr format=\"[^\"]*\"\\s+(name=\"android:)", "<attr $1");
            // A percentage dimension becomes a fraction item, e.g. <dimen name="w">50%</dimen>
            // becomes <item type="dimen" format="fraction" name="w">50%</item>.
            s = s.replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>",
                    "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
            // In layout and other non-values files, "@id/ references become "@+id/ so the id is
            // created where it is used.
            if (!rel.getName(0).toString().startsWith("values")) s = s.replace("\"@id/", "\"@+id/");
            Files.writeString(out, s, StandardCharsets.UTF_8);
        }
    }

    /** A small "android" package holding newer framework attributes the API 29 framework lacks. */
    static Path extraAndroid(Path target) throws Exception {
        Path dir = target.resolve("android-extra"), values = dir.resolve("res/values");
        Files.createDirectories(values);
        // Package "android" makes the attribute resolve as android:lStar.
        Files.writeString(dir.resolve("AndroidManifest.xml"),
                "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"android\"/>\n");
        Files.writeString(values.resolve("attrs.xml"),
                "<resources><attr name=\"lStar\" format=\"float\"/></resources>\n");
        // The public entry fixes the attribute's id to this value instead of letting aapt assign
        // one.
        Files.writeString(values.resolve("public.xml"),
                "<resources><public type=\"attr\" name=\"lStar\" id=\"0x01010647\"/></resources>\n");
        Path apk = dir.resolve("android-extra.apk");
        run(List.of("aapt", "package", "-f", "-x", "-M", dir.resolve("AndroidManifest.xml").toString(),
                "-S", dir.resolve("res").toString(), "-I", FRAMEWORK, "-F", apk.toString()));
        return apk;
    }

    static List<Path> xmlFiles(Path dir) throws IOException {
        return allFiles(dir).stream().filter(p -> p.toString().endsWith(".xml")).toList();
    }

    static List<Path> allFiles(Path dir) throws IOException {
        // Files.walk descends into subdirectories; the result is not sorted.
        try (Stream<Path> s = Files.walk(dir)) {
            return s.filter(Files::isRegularFile).toList();
        }
    }

    static void run(List<String> cmd) throws Exception {
        // inheritIO sends aapt's output to the build's console.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // A non-zero exit stops the build and reports the full command line.
        if (p.waitFor() != 0) throw new IllegalStateException("failed: " + String.join(" ", cmd));
    }
}
