/*
 * Tests ClassUtil loading classes from the classpath, from a lone .class file or from a jar, and
 * its reflective calls and construction. copy writes a nested class's bytecode from the classpath
 * into the temporary directory for the file and jar cases.
 */
package com.fs.util.object;

import static org.junit.jupiter.api.Assertions.*;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClassUtilTest {
	public static class Base {
		private String greet(String s) {
			return "hi " + s;
		}
	}

	public static class Cp extends Base {
		String n;
		public Cp(String n) {
			this.n = n;
		}
	}

	public static class F {
		public static String up(String s) {
			return s.toUpperCase();
		}
	}

	public static class J {
		String n;
		public J(String n) {
			this.n = n;
		}
		public String name() {
			return n;
		}
	}

	static Path copy(Class<?> c, Path dir) throws Exception {
		Path p = dir.resolve(c.getSimpleName() + ".class");
		try (InputStream in = c.getResourceAsStream("/" + c.getName().replace('.', '/') + ".class")) {
			Files.copy(in, p);
		}
		return p;
	}

	@Test
	void loadsFromClasspathClassFileAndJar(@TempDir Path dir) throws Exception {
		ClassUtil cu = new ClassUtil();
		String pkg = "com.fs.util.object";
		// A null path loads through the classpath and returns the same Class object.
		assertSame(Cp.class, cu.loadClass(Cp.class.getName(), null));
		Path f = copy(F.class, dir);
		// The class is named by its nested simple name plus the package, read from the copied
		// file, and its static up runs.
		assertEquals("AB", cu.invokeStaticMethod("ClassUtilTest$F", pkg, f.toString(), "up", "ab"));
		// cu defined F in the previous step, so asking again with a nonexistent file still returns
		// cu's class.
		assertSame(cu, cu.loadClass(F.class.getName(), dir + "/none.class").getClassLoader());
		Path jar = dir.resolve("j.jar");
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar.toFile()))) {
			// The entry path mirrors the package, as a class lookup inside the jar expects.
			out.putNextEntry(new JarEntry(J.class.getName().replace('.', '/') + ".class"));
			Files.copy(copy(J.class, dir), out);
		}
		Object o = cu.newInstance("ClassUtilTest$J", pkg, jar.toString(), "z");
		assertSame(cu, o.getClass().getClassLoader());
		assertEquals("z", cu.invokeMethod(o, "name"));
		// An unknown class in a missing archive yields null rather than an exception.
		assertNull(cu.loadClass("x.Y", dir + "/y.zip"));
	}

	@Test
	void invokesAndInstantiates() throws Exception {
		ClassUtil cu = new ClassUtil();
		Cp cp = (Cp) cu.newInstance(Cp.class, "n");
		assertEquals("n", cp.n);
		// The private greet declared in the superclass Base is still found and invoked.
		assertEquals("hi x", cu.invokeMethod(cp, "greet", "x"));
		assertThrows(NoSuchMethodException.class, () -> cu.invokeMethod(cp, "nope"));
		assertThrows(NoSuchMethodException.class, () -> cu.invokeStaticMethod("ClassUtilTest$Cp", "com.fs.util.object", null, "nope"));
		// No constructor takes an int, so newInstance returns null instead of throwing.
		assertNull(cu.newInstance(Cp.class, 5));
	}
}
