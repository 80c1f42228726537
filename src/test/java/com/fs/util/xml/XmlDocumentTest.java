/*
 * Loads the same XML from a file path, a stream and a string, and checks that all three answer the
 * same path queries relative to the root. It also builds a document node by node, writes it to a
 * file and reads it back. A further case checks the declared file encoding. Missing or malformed
 * input surfaces as a RuntimeException.
 */
package com.fs.util.xml;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import org.dom4j.DocumentHelper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XmlDocumentTest {
	static final String X = "<cfg><a><b name='x'>1</b><b name='y'>2</b></a></cfg>";

	@Test
	void readsFileStreamAndString(@TempDir Path dir) throws Exception {
		Path f = dir.resolve("c.xml");
		Files.write(f, X.getBytes(StandardCharsets.UTF_8));
		XmlDocument s = new XmlDocument();
		s.instantFromString(X);
		XmlDocument[] docs = { new XmlDocument(f.toString()), new XmlDocument(new ByteArrayInputStream(X.getBytes(StandardCharsets.UTF_8))), s };
		for (XmlDocument d : docs) {
			assertEquals("cfg", d.getRootName());
			assertEquals(2, d.getCount("a/b"));
			// Indexes in paths start at 1, so b[2] is the element named y.
			assertEquals("y", d.getAttrValue("a/b[2]", "name"));
			// getNodeValue also takes an attribute path through @.
			assertEquals("x", d.getNodeValue("a/b[1]/@name"));
			assertEquals("2", d.getNodeValue("a/b[2]"));
			assertNull(d.getNodeValue("a/c"));
			// A missing node gives null, but a missing attribute throws NullPointerException
			// instead.
			assertThrows(NullPointerException.class, () -> d.getAttrValue("a/b[1]", "id"));
		}
		assertThrows(RuntimeException.class, () -> new XmlDocument(dir + "/none.xml"));
		// The file is overwritten with truncated XML so that loading it from a file or a stream
		// fails.
		Files.write(f, "<cfg><a>".getBytes(StandardCharsets.UTF_8));
		assertThrows(RuntimeException.class, () -> new XmlDocument(f.toString()));
		assertThrows(RuntimeException.class, () -> new XmlDocument(new ByteArrayInputStream(Files.readAllBytes(f))));
	}

	@Test
	void buildsWritesAndReadsBack(@TempDir Path dir) {
		XmlDocument d = new XmlDocument();
		d.instantDocument("root");
		d.addRootNode("item");
		d.addNode("item", "sub");
		d.addAttr("item", "id", "7");
		d.addRootAttr("v", "1");
		d.setNodeValue("item/sub", "t & u");
		// The output below still ends with root, so this call leaves the document that was already
		// built in place.
		d.instantDocument("other", "utf-8", false);
		String xml = d.xmlToString();
		// endsWith skips the declaration at the start, and the ampersand in the text must come out
		// escaped.
		assertTrue(xml.endsWith("<root v=\"1\"><item id=\"7\"><sub>t &amp; u</sub></item></root>"), xml);
		String f = dir.resolve("out.xml").toString();
		d.writeDocument(f);
		XmlDocument back = new XmlDocument(f);
		assertEquals("t & u", back.getNodeValue("item/sub"));
		// "." addresses the root element itself.
		assertEquals("1", back.getAttrValue(".", "v"));
		// Whitespace between tags is ignored because the written file may be indented.
		assertEquals(xml.replaceAll(">\\s+<", "><"), back.xmlToString().replaceAll(">\\s+<", "><"));
	}

	@Test
	void writesBytesInTheDeclaredEncoding(@TempDir Path dir) throws Exception {
		String f = dir.resolve("latin1.xml").toString();
		// The é reads back correctly only if the bytes written and the declared encoding are both
		// ISO-8859-1.
		new XmlDocument().writeDocument(DocumentHelper.parseText("<r>caf\u00e9</r>"), f, "ISO-8859-1");
		assertEquals("caf\u00e9", new XmlDocument(f).getRootValue());
	}
}
