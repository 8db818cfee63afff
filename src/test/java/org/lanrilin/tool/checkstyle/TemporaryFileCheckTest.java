package org.lanrilin.tool.checkstyle;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.puppycrawl.tools.checkstyle.AbstractAutomaticBean.OutputStreamOptions;
import com.puppycrawl.tools.checkstyle.Checker;
import com.puppycrawl.tools.checkstyle.ConfigurationLoader;
import com.puppycrawl.tools.checkstyle.DefaultLogger;
import com.puppycrawl.tools.checkstyle.PropertiesExpander;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TemporaryFileCheckTest
{
    /**
     * Keeps the line number and message from each report line, dropping the column and the
     * trailing " in a test." suffix; report lines without this shape are filtered out.
     */
    private static final Pattern ERROR = Pattern.compile("\\.java:(\\d+):\\d+: (.*) in a test\\.");

    @TempDir
    Path directory;

    /** Audits a method body, which starts on line 2, and returns "line: message" for each violation. */
    private List<String> audit(String... body) throws Exception
    {
        Path source = directory.resolve("Sample.java");
        Files.writeString(source, "import java.io.File; import java.nio.file.*; class Sample { void m(File d, Path p) {\n"
            + String.join("\n", body) + "\n}}\n");
        Checker checker = new Checker();
        checker.setModuleClassLoader(Checker.class.getClassLoader());
        checker.configure(ConfigurationLoader.loadConfiguration("checkstyle.xml",
            new PropertiesExpander(System.getProperties())));
        ByteArrayOutputStream report = new ByteArrayOutputStream();
        checker.addListener(new DefaultLogger(report, OutputStreamOptions.CLOSE));
        checker.process(List.of(source.toFile()));
        checker.destroy();
        // The report is parsed only after processing, once the logger has written every violation.
        return report.toString().lines().map(ERROR::matcher).filter(Matcher::find)
            .map(error -> error.group(1) + ": " + error.group(2)).toList();
    }

    @Test
    void reportsLiteralsNamingTheSystemTemporaryDirectory() throws Exception
    {
        String message = "Do not hardcode the system temporary directory";
        assertEquals(List.of("2: " + message, "3: " + message),
            audit("String a = \"/tmp\";", "String b = \"/var/tmp/x\";", "String c = \"/tmpfile\";",
                "String d = \"/home/tmp\";"));
    }

    @Test
    void reportsFileCreateTempFileWithoutDirectory() throws Exception
    {
        assertEquals(List.of("2: Do not call File.createTempFile() without an explicit parent directory"),
            audit("File.createTempFile(\"x\", \".y\");", "File.createTempFile(\"x\", \".y\", d);", "m(d, p);"));
    }

    @Test
    void reportsFilesCreateTempFileWithoutDirectory() throws Exception
    {
        assertEquals(List.of("2: Do not call Files.createTempFile() without a parent directory"),
            audit("Files.createTempFile(\"x\", \".y\");", "Files.createTempFile(p, \"x\", \".y\");"));
    }

    @Test
    void reportsFilesCreateTempDirectoryWithoutDirectory() throws Exception
    {
        assertEquals(List.of("2: Do not call Files.createTempDirectory() without a parent directory"),
            audit("Files.createTempDirectory(\"x\");", "Files.createTempDirectory(p, \"x\");"));
    }
}
