/*
 * Each test first has writeStdlib lay out a small source tree under the temporary root, with an
 * empty run folder beside it. runMain then starts a parser main in its own JVM with run as the
 * working directory, and the test checks the JSON, XML or printed output that the main produced.
 * library.json is read from run/build/lib, while lib.xml is read from build/lib under the
 * temporary root. The XML test also packs that lib.xml into a jar inside run, so XML2Java can read
 * it back both as a process and through parseJar.
 */
package com.lanteren.xs.android.annotations.Parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lanteren.xs.android.annotations.Parser.Sampling.ItemFormatXML;
import com.lanteren.xs.android.annotations.Parser.Sampling.LibXML;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the parser mains as the README does, from a folder beside a "lanterenXSAndroidAppCore" tree
 * that holds a small stdlib: one flow node, one item format with an inherited property, Library.java
 * and a Kotlin file.
 */
public class ParserToolsTest {

    /**
     * Relative to the temporary root, so the tree sits beside the run folder instead of inside it.
     */
    private static final String STDLIB = "lanterenXSAndroidAppCore/src/main/java/com/lanteren/xs/android/stdlib/";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Working directory of every spawned main; it is created last, after the source tree.
     */
    private File run;

    @Before
    public void writeStdlib() throws Exception {
        // The escaped literal puts validation = "oneOf: [\"a\"]" into the file, a Java string
        // whose value, oneOf: ["a"], is what the tests expect back.
        write(STDLIB + "sampling/triggers/DemoTrigger.java", "package com.lanteren.xs.android.stdlib.sampling.triggers;\n"
                + "@FlowNodeAnnotation(name = \"Demo Trigger\", category = \"Demo\", weight = \"5\", visibility = Level.DEVELOPER)\n"
                + "public class DemoTrigger {\n"
                + "  @FlowNodePropertyAnnotation(name = \"Interval\", validation = \"oneOf: [\\\"a\\\"]\", visibility = Level.ALPHA)\n"
                + "  public Integer interval = 9;\n}\n");
        // DemoItem's own property is listed first and the one inherited from DemoBase second, as
        // the assertions on properties 0 and 1 check.
        write(STDLIB + "itemformats/DemoItem.java", "package com.lanteren.xs.android.stdlib.itemformats;\n"
                + "@ItemFormatAnnotation(name = \"Demo\", category = \"Scale\", weight = \"30\", visibility = Level.BETA)\n"
                + "public class DemoItem extends DemoBase {\n"
                + "  @ItemFormatPropertyAnnotation(name = \"Steps\", visibility = Level.DEVELOPER)\n  public int steps;\n}\n");
        write(STDLIB + "itemformats/DemoBase.java", "package com.lanteren.xs.android.stdlib.itemformats;\n"
                + "public abstract class DemoBase {\n"
                + "  @ItemFormatPropertyAnnotation(name = \"Save as\", visibility = Level.DEVELOPER)\n  public String variable;\n}\n");
        // minAppVersion is written as the string "7"; both outputs are expected to carry it as the
        // number 7.
        write(STDLIB + "Library.java", "package com.lanteren.xs.android.stdlib;\n"
                + "@LibraryAnnotation(minAppVersion = \"7\")\npublic class Library {}\n");
        // Carries no annotation; the exact output expected from XML2Java names only DemoTrigger
        // and DemoItem.
        write(STDLIB + "itemformats/Note.kt", "class Note(val text: String)\n");
        // The fullfeature source folder exists but stays empty, so everything the mains find comes
        // from the main folder.
        new File(tmp.getRoot(), "lanterenXSAndroidAppCore/src/fullfeature/java/com/lanteren/xs/android/stdlib").mkdirs();
        run = tmp.newFolder("run");
    }

    @Test
    public void java2SpecWritesTheLibraryAsJson() throws Exception {
        // Arguments are the library name and version, which come back as "demo-lib" and 3 in the
        // JSON.
        runMain(Java2Spec.class, "demo-lib", "3");

        JsonNode lib = new ObjectMapper().readTree(new File(run, "build/lib/library.json"));
        assertEquals("demo-lib", lib.get("name").asText());
        assertEquals(3, lib.get("version").asInt());
        assertEquals(7, lib.get("minAppVersion").asInt());
        JsonNode node = lib.get("flowNodes").get("flowNode").get(0);
        assertEquals("com.lanteren.xs.android.stdlib.sampling.triggers.DemoTrigger", node.get("type").asText());
        assertEquals("Trigger", node.get("flowNodeType").asText());
        assertEquals("Demo Trigger", node.get("label").asText());
        assertEquals("DEVELOPER", node.get("visibility").asText());
        // The annotation gives the weight as the string "5"; the JSON holds the number 5.
        assertEquals(5, node.get("weight").asInt());
        JsonNode property = node.get("properties").get(0);
        // The property's name is the field name, interval, and its type is the field's declared
        // type.
        assertEquals("interval", property.get("name").asText());
        assertEquals("Integer", property.get("type").asText());
        assertEquals("ALPHA", property.get("visibility").asText());
        assertEquals("oneOf: [\"a\"]", property.get("validation").asText());
        JsonNode item = lib.get("itemFormats").get("itemFormat").get(0);
        // An item format is named by its simple class name, DemoItem, not by its annotation's
        // name, "Demo".
        assertEquals("DemoItem", item.get("name").asText());
        assertEquals("steps", item.get("properties").get(0).get("name").asText());
        assertEquals("variable", item.get("properties").get(1).get("name").asText());
        // The label comes from the annotation's name, "Save as", while the name comes from the
        // field.
        assertEquals("Save as", item.get("properties").get(1).get("label").asText());
    }

    @Test
    public void java2XmlWritesLibXmlThatXml2JavaReadsFromTheJar() throws Exception {
        runMain(Java2XML.class, "demo-lib", "3");
        File xml = new File(tmp.getRoot(), "build/lib/lib.xml");
        // The jar is placed in run, the working directory from which XML2Java, started without
        // arguments, reads it.
        try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(run, "lanterenXS-Android-Lib-0.1.jar")))) {
            jar.putNextEntry(new JarEntry("lib.xml"));
            jar.write(Files.readAllBytes(xml.toPath()));
        }

        String out = runMain(XML2Java.class);
        // The output must match exactly: one "Name = " line per flow node, then one per item
        // format.
        assertEquals("Name = DemoTrigger\nName = DemoItem\n", out);

        // Also reads the same jar in this JVM so the parsed model can be checked field by field.
        LibXML lib = XML2Java.parseJar(new File(run, "lanterenXS-Android-Lib-0.1.jar").getPath());
        assertEquals(Integer.valueOf(7), lib.minAppVersion);
        assertEquals("Trigger", lib.flowNodes.flowNode.get(0).flowNodeType);
        assertEquals("oneOf: [\"a\"]", lib.flowNodes.flowNode.get(0).properties.get(0).validation);
        ItemFormatXML item = lib.itemFormats.itemFormat.get(0);
        assertEquals("BETA", item.visibility);
        assertEquals(2, item.properties.size());
        // The second property is the inherited String field, so its type is taken from the
        // superclass's declaration.
        assertEquals("String", item.properties.get(1).type);
    }

    @Test
    public void java2SpecKeepsEscapesInValidationAndSkipsCommentsBeforeThePackage() throws Exception {
        // Comments come before the package line here. The file's literal "pattern: \"\\d+\"" has
        // the value pattern: "\d+", which is what the assertion expects after the escapes are
        // resolved.
        write(STDLIB + "sampling/triggers/CountTrigger.java", "/* Licence: demo */\n// Counts things\n"
                + "package com.lanteren.xs.android.stdlib.sampling.triggers;\n"
                + "@FlowNodeAnnotation(name = \"Count Trigger\", category = \"Demo\", weight = \"5\", visibility = Level.DEVELOPER)\n"
                + "public class CountTrigger {\n"
                + "  @FlowNodePropertyAnnotation(name = \"Count\", validation = \"pattern: \\\"\\\\d+\\\"\", visibility = Level.ALPHA)\n"
                + "  public Integer count = 1;\n}\n");

        runMain(Java2Spec.class, "demo-lib", "3");

        // There are now two flow nodes and the test does not rely on their order, so it searches
        // by name and fails only if CountTrigger is not found.
        for (JsonNode node : new ObjectMapper().readTree(new File(run, "build/lib/library.json")).get("flowNodes").get("flowNode")) {
            if (node.get("name").asText().equals("CountTrigger")) {
                assertEquals("com.lanteren.xs.android.stdlib.sampling.triggers.CountTrigger", node.get("type").asText());
                assertEquals("pattern: \"\\d+\"", node.get("properties").get(0).get("validation").asText());
                return;
            }
        }
        fail("CountTrigger missing");
    }

    private void write(String path, String text) throws Exception {
        File file = new File(tmp.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Runs the main in its own JVM in the run folder and returns what it printed to stdout. */
    private String runMain(Class<?> main, String... args) throws Exception {
        // Four fixed slots: the java binary, -cp, this JVM's class path and the main class; the
        // arguments are copied in after them.
        String[] command = new String[4 + args.length];
        command[0] = System.getProperty("java.home") + "/bin/java";
        command[1] = "-cp";
        command[2] = System.getProperty("java.class.path");
        command[3] = main.getName();
        System.arraycopy(args, 0, command, 4, args.length);
        File err = new File(tmp.getRoot(), "stderr.txt");
        // stderr goes to a file, so the stdout pipe is the only one read. It is read to the end
        // before waitFor, so the child cannot block on a full pipe.
        Process process = new ProcessBuilder(command).directory(run).redirectError(err).start();
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // A nonzero exit fails the test with the child's stderr as the message.
        assertEquals(new String(Files.readAllBytes(err.toPath()), StandardCharsets.UTF_8), 0, process.waitFor());
        return out;
    }
}
