/*
 * Tests PbSplit.splitProtoFiles by writing proto files under root/proto in a JUnit temporary
 * directory and reading the results back from root/temp. The tests cover splitting at the marker
 * comment, unsplit files, the clearing of stale output, and running through main against the class
 * path root.
 */
package com.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class PbSplitTest {

    /**
     * Shared header that every written part is expected to begin with, placed before the
     * java_outer_classname option.
     */
    private static final String HEAD = "syntax = \"proto2\";\npackage game;\nimport \"common_message.proto\";\n";

    @TempDir
    Path root;

    private void writeProto(String name, String content) throws IOException {
        Files.createDirectories(root.resolve("proto"));
        Files.write(root.resolve("proto").resolve(name), content.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Normalizes the platform line separator to \n so the same expected strings match on every
     * operating system.
     */
    private String part(String name) throws IOException {
        return new String(Files.readAllBytes(root.resolve("temp").resolve(name)), StandardCharsets.UTF_8)
                .replace(System.lineSeparator(), "\n");
    }

    @Test
    public void splitsAtEachMarker() throws IOException {
        writeProto("Login.proto", HEAD + "option java_outer_classname = \"LoginMsg\";\n"
                + "message A {\n}\n// @文件分割标志@\nmessage B {\n}\n// @文件分割标志@\nmessage C {\n}\n");
        PbSplit.splitProtoFiles(root.toString());

        String[] messages = {"A", "B", "C"};
        for (int i = 1; i <= 3; i++) {
            String part = part("Login" + i + ".proto");
            // Part i keeps the header and gets its 1-based index appended to both the file name
            // and the outer class name, e.g. Login2.proto with LoginMsg2.
            assertTrue(part.startsWith(HEAD + "option java_outer_classname = \"LoginMsg" + i + "\";"), part);
            for (String message : messages) {
                // Part i must hold exactly one message, messages[i-1]: for i = 2, B is present and
                // A and C are absent.
                assertEquals(message.equals(messages[i - 1]), part.contains("message " + message + " {"), part);
            }
            assertFalse(part.contains("@文件分割标志@"), part);
        }
        // The three parts must be the only entries in temp.
        assertEquals(3, root.resolve("temp").toFile().list().length);
    }

    @Test
    public void fileWithoutMarkerIsWrittenWhole() throws IOException {
        writeProto("Bag.proto", HEAD + "option java_outer_classname = \"BagMsg\";\nmessage A {\n}\nmessage B {\n}\n");
        PbSplit.splitProtoFiles(root.toString());

        // Without a marker, the content is expected unchanged under the original name with no
        // index.
        assertEquals(HEAD + "option java_outer_classname = \"BagMsg\";\nmessage A {\n}\nmessage B {\n}\n",
                part("Bag.proto"));
        assertEquals(1, root.resolve("temp").toFile().list().length);
    }

    @Test
    public void tempIsEmptiedAndProtoSubfolderSkipped() throws IOException {
        // Stale output, including a nested folder, must be removed before new parts are written.
        Files.createDirectories(root.resolve("temp/old"));
        Files.write(root.resolve("temp/old/x.proto"), new byte[0]);
        Files.write(root.resolve("temp/Stale1.proto"), new byte[0]);
        writeProto("Bag.proto", "message A {\n}\n");
        // A subfolder under proto must not produce any output.
        Files.createDirectories(root.resolve("proto/sub"));
        PbSplit.splitProtoFiles(root.toString());

        assertTrue(Files.isDirectory(root.resolve("temp")));
        assertEquals("[Bag.proto]", Arrays.toString(root.resolve("temp").toFile().list()));
    }

    @Test
    public void missingProtoFolderWritesNothing() {
        PbSplit.splitProtoFiles(root.toString());

        // Expects temp to exist even with no input; otherwise list() returns null and this line
        // throws.
        assertEquals(0, root.resolve("temp").toFile().list().length);
    }

    @Test
    public void mainSplitsProtoUnderClassPathRoot() throws Exception {
        Path classRoot = Path.of(PbSplit.class.getResource("/").toURI());
        // Earlier outputs are removed first, so the assertions cannot pass on leftovers from a
        // previous run.
        Files.deleteIfExists(classRoot.resolve("temp/Start1.proto"));
        Files.deleteIfExists(classRoot.resolve("temp/Start2.proto"));
        PbSplit.main(new String[0]);

        assertTrue(Files.isRegularFile(classRoot.resolve("temp/Start1.proto")));
        assertTrue(Files.isRegularFile(classRoot.resolve("temp/Start2.proto")));
    }
}
