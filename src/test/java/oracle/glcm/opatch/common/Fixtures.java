package oracle.glcm.opatch.common;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Builds patches, homes and zips for the tests from src/test/resources, and runs the tools. */
public final class Fixtures {

    /**
     * Text the sample singleton holds wherever a patch id or UPI goes. singleton() replaces every
     * occurrence, so bug numbers built from the id follow it.
     */
    public static final String SAMPLE_ID = "30000001";
    public static final String SAMPLE_UPI = "23000001";

    private Fixtures() {
    }

    /**
     * Resources must lie as plain files on disk. A resource inside a jar gives a URI that
     * Paths.get cannot open.
     */
    public static Path resource(String name) {
        try {
            return Paths.get(Fixtures.class.getResource("/" + name).toURI());
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String read(Path file) throws IOException {
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    }

    public static Path write(Path file, String text) throws IOException {
        // The file needs at least one parent directory in its path. An existing file is
        // overwritten.
        Files.createDirectories(file.getParent());
        return Files.write(file, text.getBytes(StandardCharsets.UTF_8));
    }

    /** Copies resource xml/{name} to dest. */
    public static Path copyXml(String name, Path dest) throws IOException {
        return write(dest, read(resource("xml/" + name)));
    }

    /**
     * The sample singleton patch (patches/singleton) as parent/{id}, with patch id {id},
     * UPI {upi} and bugs {id}01 and {id}02.
     */
    public static Path singleton(Path parent, String id, String upi) throws IOException {
        Path src = resource("patches/singleton");
        Path dest = parent.resolve(id);
        try (Stream<Path> files = Files.walk(src)) {
            // Only regular files are copied, and write creates their directories. The relative
            // path goes in as a string so it resolves against dest.
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                // Replacements run in this order, each on the result of the one before. With id
                // 30000005, the sample bug 3000000101 becomes 3000000501.
                write(dest.resolve(src.relativize(f).toString()),
                        read(f).replace(SAMPLE_ID, id).replace(SAMPLE_UPI, upi).replace("2900000", id + "0"));
            }
        }
        return dest;
    }

    /** The config directory of a patch: {patch}/etc/config/{file}. */
    public static Path config(Path patch, String file) {
        return patch.resolve("etc").resolve("config").resolve(file);
    }

    /**
     * A composite patch at parent/{dir}: singleton subpatches {subIds}, the last of which
     * is the top patch holding composite.xml that lists them in this order.
     */
    public static Path composite(Path parent, String dir, String... subIds) throws IOException {
        Path root = parent.resolve(dir);
        StringBuilder xml = new StringBuilder("<composite>\n  <series>S1</series>\n"
                + "  <replaces_series>S0</replaces_series>\n"
                + "  <replaces_upis><upi>11</upi><upi>12</upi></replaces_upis>\n");
        // Each subpatch gets "U" + its id as UPI, e.g. U30000012.
        for (String id : subIds) {
            singleton(root, id, "U" + id);
            xml.append("  <patch id=\"").append(id).append("\"/>\n");
        }
        // subIds must not be empty. Only the last subpatch gets composite.xml, which is what makes
        // it the top patch.
        write(config(root.resolve(subIds[subIds.length - 1]), "composite.xml"), xml.append("</composite>\n").toString());
        return root;
    }

    /** Zips every file under dir, with entry names relative to dir. */
    public static Path zip(Path dir, Path zipFile) throws IOException {
        // Resources close in reverse order, so the zip stream writes its central directory before
        // the file stream closes.
        try (OutputStream os = Files.newOutputStream(zipFile);
             ZipOutputStream zos = new ZipOutputStream(os);
             Stream<Path> files = Files.walk(dir)) {
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                // Entry names always use '/', whatever the platform separator. Directories get no
                // entries of their own.
                zos.putNextEntry(new ZipEntry(dir.relativize(f).toString().replace(File.separatorChar, '/')));
                Files.copy(f, zos);
                zos.closeEntry();
            }
        }
        return zipFile;
    }

    /** What a tool printed: stdout and stderr. */
    public static final class Run {
        public final String out;
        public final String err;

        Run(String out, String err) {
            this.out = out;
            this.err = err;
        }
    }

    /**
     * Runs a tool's main in a new JVM on the test classpath, as a user runs it:
     * jvmOptions (e.g. "-DORACLE_HOME=...") then the tool's arguments.
     */
    public static Run runTool(Class<?> main, List<String> jvmOptions, String... args)
            throws IOException, InterruptedException {
        List<String> cmd = new ArrayList<>();
        // The child runs on the same Java installation and classpath as the tests.
        cmd.add(Paths.get(System.getProperty("java.home"), "bin", "java").toString());
        cmd.addAll(jvmOptions);
        cmd.add("-cp");
        cmd.add(System.getProperty("java.class.path"));
        cmd.add(main.getName());
        cmd.addAll(List.of(args));
        // Output goes to files rather than pipes, so the child never blocks on a full pipe buffer
        // while we wait.
        Path out = Files.createTempFile("tool", ".out");
        Path err = Files.createTempFile("tool", ".err");
        Process p = new ProcessBuilder(cmd).redirectOutput(out.toFile()).redirectError(err.toFile()).start();
        // A tool gets 60 seconds. One still running after that is killed and the test fails.
        if (!p.waitFor(60, TimeUnit.SECONDS)) {
            p.destroyForcibly();
            throw new IllegalStateException(main.getName() + " did not finish");
        }
        return new Run(read(out), read(err));
    }
}
