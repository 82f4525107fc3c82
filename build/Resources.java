/*
 * Reads the given R.java into a type/name to id map, pins every resource that src/main/res defines
 * to its id in public.xml, runs aapt once per package, and checks the first package's generated
 * ids against the map. writePublic must finish before aapt runs, because aapt takes its output as
 * a resource directory. All paths except the two arguments are relative to the working directory.
 */
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Build step of the resource pipeline (run by Maven with the JDK's source launcher).
 * The given R.java is the R that the code compiles against, so every resource written under
 * src/main/res must get the id that R.java gives it:
 *  1. writes res-public/values/public.xml (in the build directory) pinning each resource that res defines to R.java's id;
 *  2. runs aapt: the apk Robolectric reads (with the assets), and the R classes of the other packages the code names;
 *  3. fails when an id that aapt made differs from R.java's.
 * Arguments: the framework-res.apk given to aapt as -I, and the build directory.
 */
public class Resources {
    static final Path RES = Paths.get("src/main/res");
    static final Path GIVEN_R = Paths.get("src/main/java/com/netease/sixteenhour/activity/R.java");
    static final Pattern FIELD = Pattern.compile("public static final int (\\w+)\\s*=\\s*(0x[0-9a-fA-F]+);");
    static final Pattern CLASS = Pattern.compile("public static final class (\\w+) \\{");
    /**
     * Group 1 is the tag, group 2 the type of an item tag and group 3 the name, which must appear
     * inside the opening tag.
     */
    static final Pattern VALUE = Pattern.compile(
            "<(string|color|dimen|style|attr|drawable|item type=\"(\\w+)\")[^>]*?\\bname=\"([^\"]+)\"");
    static final String[] PACKAGES = {"com.talterio.imagebrowse", "com.lee.pullrefresh"};

    public static void main(String[] args) throws Exception {
        Map<String, String> given = ids(new String(Files.readAllBytes(GIVEN_R), StandardCharsets.UTF_8));
        Path target = Paths.get(args[1]);
        writePublic(given, target.resolve("res-public"));
        Path gen = target.resolve("generated-sources/r");
        for (int i = 0; i < PACKAGES.length; i++) {
            // Every run compiles the same manifest and resource directories, and only the -J
            // directory and --custom-package change, so each package gets an R class with the same
            // ids.
            List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "--auto-add-overlay",
                    "-M", "src/main/AndroidManifest.xml", "-S", target.resolve("res-public").toString(), "-S", RES.toString(),
                    "-I", args[0], "-J", gen.resolve(PACKAGES[i].replace('.', '/')).toString(),
                    "--custom-package", PACKAGES[i]));
            // Only the first run packages resources.ap_ with the assets; the other runs only
            // generate R sources.
            if (i == 0) {
                cmd.addAll(List.of("-F", target.resolve("resources.ap_").toString(), "-A", "src/main/assets"));
            }
            Files.createDirectories(gen.resolve(PACKAGES[i].replace('.', '/')));
            Process p = new ProcessBuilder(cmd).inheritIO().start();
            if (p.waitFor() != 0) {
                throw new IllegalStateException("aapt failed");
            }
        }
        Path made = gen.resolve(PACKAGES[0].replace('.', '/')).resolve("R.java");
        Map<String, String> aapt = ids(new String(Files.readAllBytes(made), StandardCharsets.UTF_8));
        List<String> wrong = new ArrayList<>();
        // Only ids that aapt made are checked. A resource that aapt made and R.java lacks is
        // reported with "R.java: null", while a field found only in R.java is not reported.
        for (Map.Entry<String, String> e : aapt.entrySet()) {
            if (!e.getValue().equals(given.get(e.getKey()))) {
                wrong.add(e.getKey() + " " + e.getValue() + " (R.java: " + given.get(e.getKey()) + ")");
            }
        }
        if (!wrong.isEmpty()) {
            throw new IllegalStateException("ids differ from R.java: " + wrong);
        }
    }

    /** type/name to id, for every int field of an R source (styleable indexes left out). */
    static Map<String, String> ids(String source) {
        Map<String, String> out = new LinkedHashMap<>();
        // Each field takes the name of the last class declaration seen, since the ends of nested
        // classes are not tracked.
        String type = null;
        for (String line : source.split("\n")) {
            Matcher c = CLASS.matcher(line);
            if (c.find()) {
                type = c.group(1);
            }
            Matcher f = FIELD.matcher(line);
            if (f.find() && !"styleable".equals(type)) {
                // Hex digits are lowercased in both maps, so 0x7F020001 and 0x7f020001 compare
                // equal.
                out.put(type + "/" + f.group(1), f.group(2).toLowerCase());
            }
        }
        return out;
    }

    /**
     * Collects every type/name that res defines into a sorted set and writes a public entry for
     * each one that has an id in the given map. A resource without one gets aapt's numbering and
     * is then reported by the check in main.
     */
    static void writePublic(Map<String, String> given, Path publicDir) throws IOException {
        TreeSet<String> defined = new TreeSet<>();
        try (Stream<Path> files = Files.walk(RES)) {
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                // Qualifiers are dropped: drawable-hdpi gives drawable and values-v14 gives
                // values, so a resource found in several qualified directories is added once.
                String dir = f.getParent().getFileName().toString().split("-")[0];
                String name = f.getFileName().toString().replaceAll("\\..*$", "");
                if (!dir.equals("values")) {
                    defined.add(dir + "/" + name);
                    continue;
                }
                Matcher m = VALUE.matcher(new String(Files.readAllBytes(f), StandardCharsets.UTF_8));
                while (m.find()) {
                    // An item's type wins over its tag: an item tag with type id and name x gives
                    // id/x, and a color named red gives color/red.
                    defined.add((m.group(2) != null ? m.group(2) : m.group(1)) + "/" + m.group(3));
                }
            }
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String d : defined) {
            String type = d.substring(0, d.indexOf('/'));
            String name = d.substring(d.indexOf('/') + 1);
            // R field names use '_' where a resource name has '.', so style Theme.Dialog is looked
            // up as style/Theme_Dialog while the entry keeps the dotted name.
            String id = given.get(type + "/" + name.replace('.', '_'));
            if (id != null) {
                xml.append("    <public type=\"").append(type).append("\" name=\"").append(name)
                        .append("\" id=\"").append(id).append("\"/>\n");
            }
        }
        Path out = publicDir.resolve("values/public.xml");
        Files.createDirectories(out.getParent());
        Files.write(out, xml.append("</resources>\n").toString().getBytes(StandardCharsets.UTF_8));
    }
}
