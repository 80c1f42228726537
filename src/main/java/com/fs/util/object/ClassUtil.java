/*
 * Loads classes from a jar, a single class file or a ./bin tree, or through the parent loader, and
 * caches each loaded Class in the UnifiedCache region _JRADP_CLASSLOADER, keyed by full class
 * name. The reflective helpers build that key as classPath + "." + className and load through
 * loadClass. They then look for a method or constructor whose parameter types equal the runtime
 * classes of the arguments. freshClass drops a cache entry so that the class is read again. The
 * newInstance overloads report failures on stderr and return null instead of throwing.
 */
package com.fs.util.object;

import com.fs.util.cache.UnifiedCache;
import com.fs.util.character.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

public class ClassUtil extends ClassLoader {
	public ClassUtil() {
		// Delegating to the loader of this class lets the parent path resolve anything already on
		// the application class path.
		super(ClassUtil.class.getClassLoader());
	}

	public Class<?> loadClass(String classname, String Jarname)
			throws Exception {
		Class<?> clazz = (Class<?>) UnifiedCache.get("_JRADP_CLASSLOADER",
				classname);
		// A cached Class is returned before the jar name is looked at, so a name loaded earlier
		// from any source wins.
		if (clazz != null)
			return clazz;
		if (Jarname == null || Jarname.length() == 0) {
			clazz = super.loadClass(classname);
			UnifiedCache.set("_JRADP_CLASSLOADER", classname, clazz);
			return clazz;
		}
		InputStream input = null;
		JarFile Jarfile = null;
		try {
			// The extension checks ignore case; a name ending in neither .jar nor .class and not
			// equal to defaultclass returns null without caching.
			if (Jarname.toLowerCase().endsWith(".jar")) {
				Jarfile = new JarFile(Jarname);
				input = Jarfile.getInputStream(new ZipEntry(
						classname.replace('.', '/') + ".class"));
				if (input == null)
					throw new ClassNotFoundException(classname);
			} else if (Jarname.toLowerCase().endsWith(".class")) {
				input = new FileInputStream(Jarname);
			} else {
				if (Jarname.equalsIgnoreCase("defaultclass")) {
					input = new FileInputStream("./bin/"
							+ classname.replace('.', '/') + ".class");
				} else
					return null;
			}
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			int data = input.read();
			while (data != -1) {
				buffer.write(data);
				data = input.read();
			}
			byte[] classData = buffer.toByteArray();
			// A null name lets defineClass take the name from the bytes; if this loader has
			// already defined that name, the JVM raises LinkageError.
			clazz = defineClass(null, classData, 0, classData.length);
			UnifiedCache.set("_JRADP_CLASSLOADER", classname, clazz);
			return clazz;
		} finally {
			if (input != null)
				input.close();
			if (Jarfile != null) {
				Jarfile.close();
			}
		}
	}

	public void freshClass(String className, String classPath) {
		// The key must match the one loadClass uses: freshClass("Foo", "a.b") removes a.b.Foo.
		UnifiedCache.remove("_JRADP_CLASSLOADER", classPath + "." + className);
	}

	public Object invokeMethod(Object owner, String methodName, Object... args)
			throws Exception {
		Class<?>[] argsClass = new Class[args.length];

		for (int i = 0, j = args.length; i < j; i++) {
			// Parameter types are the exact runtime classes, so a parameter declared as int, an
			// interface or a supertype does not match, and a null argument throws
			// NullPointerException.
			argsClass[i] = args[i].getClass();
		}
		return invokeMethod(owner, methodName, argsClass, args);
	}

	public Object invokeMethod(Object owner, String methodName,
			Class<?>[] classes, Object... args) throws Exception {
		Method method = getMethod(owner, methodName, classes);
		if (method != null) {
			return method.invoke(owner, args);
		} else
			throw new NoSuchMethodException(owner.getClass().getName() + ":"
					+ methodName);
	}

	public Method getMethod(Object owner, String methodName, Class<?>[] classes)
			throws Exception {
		Class<?> clazz = owner.getClass();
		// The walk goes up from the runtime class and stops before Object, so methods declared
		// only on Object are never found; any lookup failure moves on to the superclass.
		while (clazz != Object.class) {
			try {
				Method method = clazz.getDeclaredMethod(methodName, classes);
				method.setAccessible(true);
				return method;
			} catch (Exception e) {
				clazz = clazz.getSuperclass();
			}
		}
		return null;
	}

	public Object invokeStaticMethod(String className, String classPath,
			String jarPath, String methodName, Object... args) throws Exception {
		Class<?> objClass = loadClass(classPath + "." + className, jarPath);

		Class<?>[] argsClass = new Class[args.length];

		for (int i = 0, j = args.length; i < j; i++) {
			argsClass[i] = args[i].getClass();
		}
		// 在装载的类及其父类中查找静态方法
		Method method = null;
		for (Class<?> clazz = objClass; method == null && clazz != null
				&& clazz != Object.class; clazz = clazz.getSuperclass()) {
			try {
				method = clazz.getDeclaredMethod(methodName, argsClass);
				method.setAccessible(true);
			} catch (Exception e) {
			}
		}
		if (method != null) {
			// With a null receiver, a non-static method found here makes invoke throw
			// NullPointerException.
			return method.invoke(null, args);
		} else
			throw new NoSuchMethodException(className + ":" + methodName);
	}

	public Object newInstance(String className, String classPath,
			String jarPath, Object... args) {
		try {
			Class<?> objClass = loadClass(classPath + "." + className, jarPath);
			Class<?>[] argsClass = new Class[args.length];

			for (int i = 0, j = args.length; i < j; i++) {
				argsClass[i] = args[i].getClass();
			}
			Constructor<?> cons = getConstructor(objClass, argsClass);
			// A null constructor, or a null class from loadClass, surfaces here as an exception
			// that the catch turns into a null result.
			return cons.newInstance(args);
		} catch (Exception e) {
			System.err.format("打开服务[%s]失败[%s]\n", className,
					StringUtil.ExceptionToString(e));
			e.printStackTrace();
			return null;
		}
	}

	public Object newInstance(String className, String classPath,
			String jarPath, Class<?>[] paramTypes, Object... args) {
		try {
			Class<?> objClass = loadClass(classPath + "." + className, jarPath);
			Constructor<?> cons = getConstructor(objClass, paramTypes);
			return cons.newInstance(args);
		} catch (Exception e) {
			System.err.format("打开服务[%s]失败[%s]\n", className,
					StringUtil.ExceptionToString(e));
			e.printStackTrace();
			return null;
		}
	}

	private Constructor<?> getConstructor(Class<?> clazz, Class<?>[] paramTypes) {
		// Only the given class is searched, and no match returns null.
		if (clazz != Object.class) {// 构造方法不继承，不查父类
			try {
				return clazz.getDeclaredConstructor(paramTypes);
			} catch (Exception e) {
			}
		}
		return null;
	}

	public Object newInstance(Class<?> objClass, Object... args) {
		try {
			Class<?>[] argsClass = new Class[args.length];

			for (int i = 0, j = args.length; i < j; i++) {
				argsClass[i] = args[i].getClass();
			}
			Constructor<?> cons = getConstructor(objClass, argsClass);
			return cons.newInstance(args);
		} catch (Exception e) {
			System.err.format("服务[%s]构建失败[%s]\n", objClass.getName(),
					StringUtil.ExceptionToString(e));
			return null;
		}
	}
}
